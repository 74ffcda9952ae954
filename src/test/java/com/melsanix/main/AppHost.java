package com.melsanix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.ui.LoadingActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import market.MarketServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Plays Android's part for the app under Robolectric, and no more: it launches LoadingActivity the way the launcher
 * does, creates each activity of this app that the app starts (with the app's own intent), pauses the one below,
 * hands a finished activity's result back to its caller, and lets time run on the main looper. BKService is created
 * when the app binds it (robolectric.bindRealServices, set in the pom). Intents for other apps are kept in
 * {@link #external} for a test to play that app. The market server is the stand-in in stubs/market, unless the
 * system property market.root names another one.
 */
public class AppHost {
	private static MarketServer server;

	public final List<Intent> external = new ArrayList<>();
	public final List<Activity> screens = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	/** Points the app at the market server before its first MarketURL.init. */
	public static String marketRoot() {
		String root = System.getProperty("market.root");
		if (root == null) {
			if (server == null) {
				server = MarketServer.start(0);
			}
			root = server.root();
		}
		MarketURL.SERVICE_ROOT = root;
		return root;
	}

	/** Launches the app from the launcher, or with the given intent (a deep link). */
	public static AppHost launch(Intent intent) {
		marketRoot();
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setComponent(new ComponentName(app, LoadingActivity.class));
		host.create(intent, -1);
		return host;
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	/** Runs the main looper for a step of time and does what Android would do with what the app asked for. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		IntentForResult started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ComponentName cn = started.intent.getComponent();
			if (cn != null && cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				Activity caller = top();
				if (caller != null && !caller.isFinishing()) {
					controllers.get(screens.size() - 1).pause().stop();
				}
				create(started.intent, started.requestCode);
			} else {
				external.add(started.intent);
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i);
			if (a.isFinishing()) {
				Intent intent = intents.remove(i);
				int requestCode = requestCodes.remove(i);
				controllers.remove(i).pause().stop().destroy();
				screens.remove(i);
				if (i > 0 && i == screens.size()) {
					Activity caller = screens.get(i - 1);
					if (requestCode >= 0) {
						shadowOf(caller).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					if (!caller.isFinishing()) {
						controllers.get(i - 1).start().resume();
					}
				}
			}
		}
	}

	/** Steps until the condition holds; false after the timeout (real milliseconds). */
	public boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Steps until an activity of this class is on top, and returns it (null after the timeout). */
	public <T extends Activity> T waitFor(final Class<T> cls, long ms) {
		return until(() -> cls.isInstance(top()), ms) ? cls.cast(top()) : null;
	}

	/** Saves a picture of the activity's window under target/screens (drawn with Robolectric's native graphics). */
	public static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@SuppressWarnings("unchecked")
	private void create(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			controllers.add(c);
			intents.add(intent);
			requestCodes.add(requestCode);
			screens.add(c.get());
			// As on a device, an activity that finishes in onCreate is not started or resumed.
			if (!c.create().get().isFinishing()) {
				c.start().postCreate(null).resume().visible();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
