package com.melsanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.ui.ApplicationDetailActivity;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.Preference;
import java.io.File;
import java.util.function.Supplier;
import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the browsing tests do as the user: start the app, switch tabs, read and tap rows, press Back. */
abstract class BrowseSteps {
	AppHost host;
	HomeActivity home;
	MainActivity main;
	/** The market stand-in's root, for the image URLs it hands out. */
	String root;

	/**
	 * A second run of the app up to the home tabs. Loader guards that the app keeps in statics are cleared first, as
	 * a new process would have them.
	 */
	void start() {
		ApplicationDetailActivity.isLoading = false;
		GameDetailActivity.isLoading = false;
		ReflectionHelpers.setStaticField(GameDetailActivity.class, "asyncLoadRecommendApps", null);
		Preference.setHelpFlag(RuntimeEnvironment.getApplication());
		root = AppHost.marketRoot();
		host = AppHost.launch(null);
		home = host.waitFor(HomeActivity.class, 20000);
		main = host.waitFor(MainActivity.class, 10000);
		assertNotNull(main);
	}

	/** Forgets every downloaded image, as a fresh install would. */
	static void freshImages() {
		((LruCache<?, ?>) ReflectionHelpers.getStaticField(ImageUtil.class, "memCache")).evictAll();
		FileUtils.deleteQuietly(new File(Constants.DELETE_APK, "image"));
		FileUtils.deleteQuietly(new File(RuntimeEnvironment.getApplication().getCacheDir(), "image"));
	}

	/** Clicks a view of the bottom bar and waits for the tab's screen. */
	<T extends Activity> T tab(int bar, Class<T> cls) {
		home.findViewById(bar).performClick();
		return opens(cls);
	}

	/** Waits for the app to show a screen of this class. */
	<T extends Activity> T opens(Class<T> cls) {
		T a = host.waitFor(cls, 5000);
		assertNotNull(cls.getSimpleName() + " not shown", a);
		return a;
	}

	/** Presses a key on the screen a (down and up). */
	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Presses Back on the top screen and waits for the one below. */
	<T extends Activity> T back(Class<T> below) {
		key(host.top(), KeyEvent.KEYCODE_BACK);
		return opens(below);
	}

	/** Waits until the supplier gives want, then asserts it. */
	void see(Object want, Supplier<Object> got) {
		host.until(() -> want.equals(got.get()), 8000);
		assertEquals(want, got.get());
	}

	/** The data of the last intent the app sent to another app for ACTION_VIEW. */
	String viewed() {
		for (int i = host.external.size() - 1; i >= 0; i--)
			if (Intent.ACTION_VIEW.equals(host.external.get(i).getAction()))
				return host.external.get(i).getDataString();
		return null;
	}

	/** The texts of the shown text views with this id under root, in layout order, joined by commas. */
	static String texts(View root, int id) {
		StringBuilder b = new StringBuilder();
		collect(root, id, b);
		return b.toString();
	}

	private static void collect(View v, int id, StringBuilder b) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() == id && v instanceof TextView)
			b.append(b.length() > 0 ? "," : "").append(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), id, b);
	}

	/** The texts of the shown text views with this id on a screen. */
	static String texts(Activity a, int id) {
		return texts(a.getWindow().getDecorView(), id);
	}

	/** The shown text view under root with this text, or null. */
	static TextView text(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		TextView t = null;
		for (int i = 0; t == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			t = text(((ViewGroup) root).getChildAt(i), text);
		return t;
	}

	/** The row of a list (its child view) that shows text. */
	static View row(AdapterView<?> list, String text) {
		View v = text(list, text);
		assertNotNull(text + " not shown", v);
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/** Taps the row showing text, as a list does for a tap. */
	static void tap(AdapterView<?> list, String text) {
		View r = row(list, text);
		int pos = list.getPositionForView(r);
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
	}

	/** The picture of a home recommendation (recommend_item) named text; it takes the taps. */
	static View picture(View table, String text) {
		return ((View) text(table, text).getParent()).findViewById(R.id.itemicon);
	}

	/** The page of the screen's ViewPager that is on screen, or null while it scrolls. */
	static View shownPage(Activity a) {
		ViewGroup pager = a.findViewById(R.id.friend_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		return null;
	}

	/** The picture of the screenshot at pos in a detail screen's grid (AppPicsAdapter), or null before layout. */
	static View shot(AdapterView<?> grid, int pos) {
		ViewGroup cell = (ViewGroup) grid.getChildAt(pos);
		return cell == null ? null : cell.getChildAt(0);
	}

	/** True once the image view shows the picture the app downloaded and cached from url. */
	static boolean shows(View v, String url) {
		Drawable cached = ImageUtil.getAppIconFromLocal(url);
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		return cached != null && d instanceof BitmapDrawable
				&& ((BitmapDrawable) d).getBitmap() == ((BitmapDrawable) cached).getBitmap();
	}
}
