package com.melsanix.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.ui.LoadingActivity;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.util.Preference;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import market.MarketServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app under Robolectric, and no more: it launches LoadingActivity the way the launcher
 * does, creates each activity of this app that the app starts (with the app's own intent), pauses the one below,
 * hands a finished activity's result back to its caller, and lets time run on the main looper. Robolectric's TabHost
 * hosts no content, so for a TabActivity it creates the current tab's activity and shows its window in tabcontent, as
 * the framework's LocalActivityManager does. BKService is created when the app binds it (robolectric.bindRealServices,
 * set in the pom). Intents for other apps are kept in {@link #external} for a test to play that app. The market
 * server is the stand-in in stubs/market, unless the system property market.root names another one.
 */
public class AppHost {
	private static MarketServer server;
	/** The Application of the test that the host last settled: each test has its own. */
	private static Application settled;

	/** An activity on the stack, with the intent that started it and whom to answer. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity caller;
		Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		String tab;
		boolean resumed;
	}

	public final List<Intent> external = new ArrayList<>();
	private final List<Screen> stack = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The market stand-in this JVM's tests run against. */
	public static MarketServer server() {
		marketRoot();
		return server;
	}

	/** Starts the app as on a second run (the guide was seen, as the app stores it) and waits for the home tab. */
	public static AppHost home() {
		Preference.setHelpFlag(app());
		AppHost host = launch(null);
		assertNotNull(host.waitFor(MainActivity.class, 30000));
		return host;
	}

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
		// The app builds its URLs once per process; an earlier test's process may have built them from another root.
		ReflectionHelpers.setStaticField(MarketURL.class, "bInited", false);
		return root;
	}

	/** Launches the app from the launcher, or with the given intent (a deep link). */
	public static AppHost launch(Intent intent) {
		settle();
		marketRoot();
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setComponent(new ComponentName(app, LoadingActivity.class));
		host.create(intent, -1, null);
		return host;
	}

	/**
	 * Work that an earlier test's app left under way (a request in an AsyncTask) answers into the next test's main
	 * looper, which a new process would never see: at a test's first launch the host lets it finish and drops what it
	 * posted.
	 */
	private static void settle() {
		if (app() == settled) {
			return;
		}
		settled = app();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The activity shown in the top TabActivity's current tab, or null. */
	public Activity tab() {
		Screen s = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		return s == null || s.tab == null ? null : s.tabs.get(s.tab).get();
	}

	/** Runs the main looper for a step of time and does what Android would do with what the app asked for. */
	public void step() {
		// Runs what falls due in the next 100 ms, at most a bounded number of tasks, so that a task that keeps posting
		// itself (a Gallery fling) can't hold the clock still; then the clock moves on.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + 100;
		for (int i = 0; i < 1000; i++) {
			Duration next = looper.getNextScheduledTaskTime();
			if (next.isZero() || next.toMillis() > end) {
				break;
			}
			looper.runOneTask();
		}
		if (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		}
		Application app = RuntimeEnvironment.getApplication();
		IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			ComponentName cn = started.intent.getComponent();
			if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
				Activity caller = tab() != null ? tab() : top();
				if (!stack.isEmpty()) {
					pause(stack.get(stack.size() - 1));
				}
				create(started.intent, started.requestCode, caller);
			} else {
				external.add(started.intent);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (s.controller.get().isFinishing()) {
				stack.remove(i);
				pause(s);
				s.controller.destroy();
				if (i > 0 && i == stack.size()) {
					Screen below = stack.get(i - 1);
					if (s.requestCode >= 0 && s.caller != null) {
						shadowOf(s.caller).receiveResult(s.intent, shadowOf(s.controller.get()).getResultCode(),
								shadowOf(s.controller.get()).getResultIntent());
					}
					if (!below.controller.get().isFinishing()) {
						below.controller.start().resume();
						below.resumed = true;
						if (below.tab != null) {
							below.tabs.get(below.tab).start().resume();
						}
					}
				}
			}
		}
		Screen s = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (s != null && s.controller.get() instanceof TabActivity) {
			showTab(s);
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

	/** Steps until an activity of this class is on top, or in the top tab, and returns it (null after the timeout). */
	public <T extends Activity> T waitFor(final Class<T> cls, long ms) {
		if (!until(() -> cls.isInstance(top()) || cls.isInstance(tab()), ms)) {
			return null;
		}
		return cls.cast(cls.isInstance(top()) ? top() : tab());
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

	private void pause(Screen s) {
		if (!s.resumed) {
			return;
		}
		s.resumed = false;
		if (s.tab != null) {
			s.tabs.get(s.tab).pause().stop();
		}
		s.controller.pause().stop();
	}

	/** Shows the current tab's activity in tabcontent, creating it on its first selection, as TabHost does. */
	private void showTab(Screen s) {
		String tag = ((TabActivity) s.controller.get()).getTabHost().getCurrentTabTag();
		ShadowTabHost tabHost = shadowOf(((TabActivity) s.controller.get()).getTabHost());
		if (tag == null || tag.equals(s.tab)) {
			return;
		}
		if (s.tab != null) {
			s.tabs.get(s.tab).pause();
		}
		ActivityController<? extends Activity> c = s.tabs.get(tag);
		if (c == null) {
			c = Robolectric.buildActivity(activityClass(shadowOf(tabHost.getSpecByTag(tag)).getContentAsIntent()),
					shadowOf(tabHost.getSpecByTag(tag)).getContentAsIntent());
			s.tabs.put(tag, c);
			c.create().start().postCreate(null);
		}
		c.resume();
		s.tab = tag;
		ViewGroup content = s.controller.get().findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(c.get().getWindow().getDecorView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void create(Intent intent, int requestCode, Activity caller) {
		Screen s = new Screen();
		s.controller = Robolectric.buildActivity(activityClass(intent), intent);
		s.intent = intent;
		s.requestCode = requestCode;
		s.caller = caller;
		stack.add(s);
		// As on a device, an activity that finishes in onCreate is not started or resumed.
		if (!s.controller.create().get().isFinishing()) {
			s.controller.start().postCreate(null).resume().visible();
			s.resumed = true;
		}
	}
}
