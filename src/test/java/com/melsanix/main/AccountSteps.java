package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.usermgr.UserMgr;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: a second-run start to the home tab, the network switch, a user's taps and typing. */
class AccountSteps {
	private static NetworkInfo online;

	static void network(boolean on) {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		if (!on) {
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	static UserSession session() {
		return UserMgr.getInstance().getCurUserSession();
	}

	/** Opens the profile (or the login screen) with the home screen's user icon. */
	static void userIcon(AppHost host) {
		host.waitFor(MainActivity.class, 5000).findViewById(R.id.main_user).performClick();
	}

	/** The back key. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static String str(int id) {
		return app().getString(id);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view showing this label (buttons wired by android:onClick have no id). */
	static void press(Activity a, int label) {
		View v = find(a.getWindow().getDecorView(), str(label));
		assertNotNull(str(label), v);
		v.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Steps until a toast with this text (or string id) has been shown. */
	static boolean toast(AppHost host, Object text) {
		String s = text instanceof Integer ? str((Integer) text) : (String) text;
		return host.until(() -> ShadowToast.showedToast(s), 20000);
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	/** Asks the stand-in directly with a JSON body, as another phone would. */
	static JsonObject ask(String jsp, String json) {
		try {
			return post(jsp, json);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JsonObject post(String jsp, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.marketRoot() + "/" + jsp + ".jsp").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}
}
