/*
 * Launches the app through AppHost and checks its start: automatic sign-up, then login with the
 * stored account and the points each earns, the first-run guide's pages and dots, deep links into
 * the app's own host, the exit dialog, and the splash background fetched once. Its static helpers
 * are shared with other tests. home() leaves the app on the More tab and keeps the home tab in
 * main. svc() reads the screens' download service, net() switches the network and broadcasts the
 * change, and texts() collects what a view shows.
 */
package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.ui.ActivitiesEventDetailActivity;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.CategoryActivity;
import com.melsanix.main.ui.EvaluationDetailActivity;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.ui.HelpLeadActivity;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.LoadingActivity;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.ui.SpecialTopicAppActivity;
import com.melsanix.main.ui.UserInfoManageActivity;
import com.melsanix.main.usermgr.UserMgr;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start's jobs: automatic registration and login, the first-run guide, deep links, exit, splash background. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Set by each home() call to the home tab's MainActivity, so a test can still reach it after
	 * the More tab has taken over.
	 */
	static MainActivity main;

	/**
	 * A second run (the guide was seen) up to the home tab, then on to the More tab: the home carousel's
	 * timer flings a Gallery, whose fling never ends while Robolectric's clock stands still.
	 */
	static AppHost home() {
		AppHost host = AppHost.home();
		main = (MainActivity) host.tab();
		host.top().findViewById(R.id.moretab).performClick();
		// step lets the tab switch finish before the host is returned.
		host.step();
		return host;
	}

	/** The download service the screens use (BaseActivity.downloadService). */
	static TJServiceInterface svc() throws Exception {
		// downloadService is a static field read by reflection, hence f.get(null).
		Field f = BaseActivity.class.getDeclaredField("downloadService");
		f.setAccessible(true);
		return (TJServiceInterface) f.get(null);
	}

	/** Switches the active network (-1: none) and lets the system announce it to the running app. */
	static void net(AppHost host, int type) {
		// A negative type means no network, which the ConnectivityManager shadow reports as null
		// active info; any other type gets a connected NetworkInfo.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// Setting the info alone tells no one; the CONNECTIVITY_ACTION broadcast is what the app's
		// receivers react to.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With a null host the broadcast is only sent and nothing is stepped.
		if (host != null) {
			host.step();
		}
	}

	/** All text shown under a view, web pages by their address. */
	static String texts(View v) {
		// A TextView ends the recursion with its text and a newline, keeping the texts of
		// neighbouring views apart.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		if (v instanceof WebView) {
			return shadowOf((WebView) v).getLastLoadedUrl() + "\n";
		}
		StringBuilder s = new StringBuilder();
		// The loop condition also tests for ViewGroup, so any other view yields an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	@Test
	public void autoLoginRegistersThenLogsInWithStoredAccount() {
		AppHost host = home();
		// The newest stored login account is the one in the current session, set by the automatic
		// registration.
		String account = MarketDB.UserGetLastestLoginAccount().getAccount();
		assertEquals(account, UserMgr.getInstance().getCurUserSession().getAccount());
		// Sign-up earns 10 points.
		assertEquals(10, CreditMgr.getTotalScores());
		assertTrue(ShadowToast.showedToast("Register: +10 points"));
		assertEquals("Hello, " + account, ((TextView) main.findViewById(R.id.home_user)).getText().toString());
		// The sign-up points light the user icon's badge; opening the profile clears it.
		ImageView user = main.findViewById(R.id.main_user);
		Drawable lit = user.getDrawable();
		user.performClick();
		assertNotNull(host.waitFor(UserInfoManageActivity.class, 5000));
		// A different Drawable object on the icon shows the badge was cleared.
		assertNotSame(lit, user.getDrawable());

		// With the session cleared, going home again logs in with the stored account instead of
		// registering a new one.
		UserMgr.getInstance().setCurUserSession(null);
		home();
		assertEquals(account, UserMgr.getInstance().getCurUserSession().getAccount());
		assertEquals(account, MarketDB.UserGetLastestLoginAccount().getAccount());
		// 10 from sign-up plus 2 for the daily login gives 12.
		assertEquals(12, CreditMgr.getTotalScores());
		assertTrue(ShadowToast.showedToast("Daily login: +2 points"));
	}

	@Test
	public void guidePagesScrollWithDotsThenStartOpensHome() {
		AppHost host = AppHost.launch(null);
		HelpLeadActivity guide = host.waitFor(HelpLeadActivity.class, 30000);
		View pages = guide.findViewById(R.id.ScrollLayout);
		ViewGroup dots = guide.findViewById(R.id.llayout);
		// The first dot is disabled while its page is shown.
		assertFalse(dots.getChildAt(0).isEnabled());
		long t = SystemClock.uptimeMillis();
		// One swipe from x 300 to x 20 at y 200: DOWN, two MOVEs and UP, 20 ms apart, dragging the
		// pages left by 280 pixels.
		int[] xs = { 300, 200, 100, 20 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 200, 0));
		}
		// the pages move as the screen is redrawn
		Canvas screen = new Canvas(Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing the whole tree on each pass drives the scroll; the pages have settled when
		// scrollX equals one page width.
		assertTrue(host.until(() -> {
			pages.getRootView().draw(screen);
			return pages.getScrollX() == pages.getWidth();
		}, 5000));
		// Now the first dot is enabled and the second disabled, so the second page is current.
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		guide.findViewById(R.id.startBtn).performClick();
		assertNotNull(host.waitFor(HomeActivity.class, 10000));
		// Pressing start stores the guide flag, so later runs skip the guide.
		assertTrue(Preference.getHelpFlag(app()));
	}

	@Test
	public void deepLinksOpenTheirScreens() {
		// Each row holds the link path, the screen it should open and a text that screen must
		// show; the act link is matched by the address its WebView loaded.
		Object[][] links = { { "app/1", GameDetailActivity.class, "Chess Master" },
				{ "topic/1", SpecialTopicAppActivity.class, "Torch" }, { "category/3", CategoryActivity.class, "Torch" },
				{ "evaluation/3", EvaluationDetailActivity.class, "Sudoku Daily" },
				{ "act/1", ActivitiesEventDetailActivity.class, "/act/1.html" } };
		for (Object[] link : links) {
			AppHost host = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.melsanix.main/" + link[0])));
			@SuppressWarnings("unchecked")
			Activity a = host.waitFor((Class<? extends Activity>) link[1], 30000);
			assertNotNull((String) link[0], a);
			assertTrue((String) link[0], host.until(() -> texts(a.getWindow().getDecorView()).contains((String) link[2]), 10000));
			// Finishing the screen and stepping leaves no activity, so the next launch starts
			// clean.
			a.finish();
			host.step();
			assertNull(host.top());
		}
		// A link without a number, or to no known screen, starts as the launcher does.
		Preference.setHelpFlag(app());
		// With the guide flag set beforehand, the launcher's path ends at HomeActivity rather than
		// the guide.
		for (String link : new String[] { "app/abc", "foo/1" }) {
			AppHost host = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.melsanix.main/" + link)));
			assertNotNull(link, host.waitFor(HomeActivity.class, 30000));
			host.top().finish();
			host.step();
		}
	}

	@Test
	public void backAsksBeforeExit() {
		AppHost host = home();
		Activity more = host.tab();
		// Back on the More tab opens a dialog and leaves the activity running.
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(more.isFinishing());
		// Only the positive button finishes the activity; until allows two seconds for the finish
		// to happen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(more::isFinishing, 2000));
	}

	@Test
	public void splashBackgroundUpdatesOnceAndShowsNextLaunch() throws Exception {
		// The first home run fetches the splash background; until waits for its address to be
		// stored.
		assertTrue(home().until(() -> Preference.getBGURL(app()) != null, 10000));
		// The stored code is 2, and asking the market service with that code reports no newer
		// background, so the update happens once.
		assertEquals(2, Preference.getBGCode(app()));
		assertFalse(Singletons.getMarketService().checkBGUpdate(Preference.getBGCode(app()), app()).hasUpdate());
		// The next launch's first screen is the splash, whose background is now the downloaded
		// bitmap, 240 pixels wide.
		LoadingActivity splash = (LoadingActivity) AppHost.launch(null).top();
		BitmapDrawable bg = (BitmapDrawable) splash.findViewById(R.id.loading_layout).getBackground();
		assertEquals(240, bg.getBitmap().getWidth());
	}
}
