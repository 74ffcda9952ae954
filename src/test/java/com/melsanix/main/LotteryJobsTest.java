package com.melsanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.ui.ExpiryActivity;
import com.melsanix.main.ui.GoodLuckActivity;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.LotteryResultDialog;
import com.melsanix.main.ui.MainLotteryActivity;
import com.melsanix.main.ui.ShareListActivity;
import com.melsanix.main.ui.UsermassageActivity;
import com.melsanix.main.ui.widget.LotteryView;
import com.melsanix.main.util.Preference;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J22-J25: the lottery from the events tab: draw (tap or shake), the result dialog, my prizes, claiming and redeeming.
 * A new account has 10 points, the price of the stand-in's first ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LotteryJobsTest.ShownSurfaceView.class)
public class LotteryJobsTest {
	static SurfaceHolder shown;

	/** A shown SurfaceView's holder gives a canvas (Robolectric's gives none, so the wheel would never turn). */
	@Implements(SurfaceView.class)
	public static class ShownSurfaceView extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** The surface goes with the screen; its drawing thread must not outlive the test. */
	@After
	public void hideWheel() {
		hide();
	}

	static void hide() {
		if (shown != null)
			for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) shown).getCallbacks())
				c.surfaceDestroyed(shown);
		shown = null;
	}

	/** Launches, opens the lottery (host.top()) from the events tab and shows its wheel once the tickets have loaded. */
	static AppHost openLottery() {
		Preference.setHelpFlag(RuntimeEnvironment.getApplication());
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AppHost host = AppHost.launch(null);
		HomeActivity home = host.waitFor(HomeActivity.class, 30000);
		assertNotNull(home);
		home.findViewById(R.id.discoverytab).performClick();
		GoodLuckActivity events = host.waitFor(GoodLuckActivity.class, 5000);
		ListView list = events.findViewById(R.id.ApplicationList);
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		list.performItemClick(null, 0, 0);
		MainLotteryActivity lottery = host.waitFor(MainLotteryActivity.class, 5000);
		ViewGroup wheel = lottery.findViewById(R.id.id_lottery_view_layout);
		assertTrue(host.until(() -> wheel.getChildCount() > 0 && wheel.getChildAt(0).getWidth() > 0, 10000));
		LotteryView view = (LotteryView) wheel.getChildAt(0);
		// Frame delays of 10-30 ms instead of 100-500 ms, so that a spin takes a moment.
		ReflectionHelpers.setField(view, "MaxSpan", 30);
		ReflectionHelpers.setField(view, "span", 30);
		ReflectionHelpers.setField(view, "MinSpan", 10);
		ReflectionHelpers.setField(view, "changeSpan", 10);
		shown = view.getHolder();
		for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) shown).getCallbacks())
			c.surfaceCreated(shown);
		return host;
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Makes the stand-in's next draw of ticket 1 (weights: 10 50 points, 30 5 points, 5 phone credit, 2 T-shirt, 53 none) land in [lo, hi). */
	static void nextDraw(int lo, int hi) {
		Random r = ReflectionHelpers.getField(AppHost.server(), "random");
		for (long seed = 0;; seed++) {
			int pick = new Random(seed).nextInt(100);
			if (pick >= lo && pick < hi) {
				r.setSeed(seed);
				return;
			}
		}
	}

	static LotteryView wheel(AppHost host) {
		return (LotteryView) ((ViewGroup) host.top().findViewById(R.id.id_lottery_view_layout)).getChildAt(0);
	}

	/** Taps the start cell, and lets the activity take the tap. */
	static void tapStart(AppHost host) {
		View v = wheel(host);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		host.step();
	}

	static boolean stopped(AppHost host) {
		return !ReflectionHelpers.<Boolean>getField(wheel(host), "Running");
	}

	static void shake() {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {25, 0, 9.8f}).build());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Row i of page p (0 points shop, 1 my wins) of my prizes, once loaded. */
	static View row(AppHost host, ExpiryActivity prizes, int p, int i) {
		ListView list = page(prizes, p).findViewById(R.id.ApplicationList);
		assertTrue(host.until(() -> list.getAdapter() != null && list.getChildCount() > i, 10000));
		return list.getChildAt(i);
	}

	static View page(ExpiryActivity prizes, int p) {
		return ReflectionHelpers.<List<View>>getField(prizes, "viewList").get(p);
	}

	/** Opens my prizes from the lottery screen: the points shop of its ticket. */
	static ExpiryActivity myPrizes(AppHost host) {
		host.top().findViewById(R.id.id_lottey_experity_button).performClick();
		ExpiryActivity prizes = host.waitFor(ExpiryActivity.class, 5000);
		assertNotNull(prizes);
		return prizes;
	}

	/** Sends the phone-only claim form. */
	static void sendPhone(AppHost host) {
		UsermassageActivity form = host.waitFor(UsermassageActivity.class, 5000);
		assertNotNull(form);
		((TextView) form.findViewById(R.id.telphone)).setText("13800000000");
		form.findViewById(R.id.exchangeticket_button_ok).performClick();
	}

	@Test
	public void tapDrawsAPrize() {
		AppHost host = openLottery();
		assertEquals("Spend points to spin", text(host.top().getWindow().getDecorView(), R.id.id_lottery_text).substring(0, 20));
		assertEquals(10, CreditMgr.getTotalScores());
		nextDraw(45, 47);
		tapStart(host);
		LotteryResultDialog result = host.waitFor(LotteryResultDialog.class, 10000);
		assertNotNull(result);
		assertEquals("Market T-shirt", text(result.getWindow().getDecorView(), R.id.lottery_prizeinfo_tips));
		assertEquals(0, CreditMgr.getTotalScores());
	}

	/** J23, and the claim of J25: the result dialog's share and claim, then the claim form. */
	@Test
	public void shakeWinsAndClaimsAPrize() {
		AppHost host = openLottery();
		nextDraw(40, 45);
		shake();
		LotteryResultDialog result = host.waitFor(LotteryResultDialog.class, 10000);
		assertNotNull(result);
		View d = result.getWindow().getDecorView();
		assertEquals("10 phone credit", text(d, R.id.lottery_prizeinfo_tips));
		d.findViewById(R.id.lottery_share).performClick();
		assertNotNull(host.waitFor(ShareListActivity.class, 5000));
		host.top().finish();
		assertTrue(host.until(() -> host.top() == result, 5000));
		d.findViewById(R.id.lottery_expiry).performClick();
		ExpiryActivity prizes = host.waitFor(ExpiryActivity.class, 5000);
		assertNotNull(prizes);
		View row = row(host, prizes, 1, 0);
		assertEquals("10 phone credit", text(row, R.id.expiry_name));
		assertEquals(str(R.string.unclaimed_lottery), text(row, R.id.expiry_state));
		row.findViewById(R.id.expiry_button).performClick();
		sendPhone(host);
		assertTrue(host.until(() -> host.top() == prizes, 10000));
		assertTrue(ShadowToast.showedToast(str(R.string.text_CLAIMPRIZE_SUCCESS)));
		assertTrue(host.until(() -> str(R.string.already_claim_prizes).equals(text(row(host, prizes, 1, 0), R.id.expiry_state)), 10000));
	}

	/** J24 (issue 7): the points shop's second page follows its first on scrolling; the wins page starts empty. */
	@Test
	public void myPrizesPageOnAndSwitch() {
		AppHost host = openLottery();
		ExpiryActivity prizes = myPrizes(host);
		ListView shop = page(prizes, 0).findViewById(R.id.ApplicationList);
		assertEquals("10 phone credit", text(row(host, prizes, 0, 0), R.id.wimning_name));
		assertEquals(10, shop.getAdapter().getCount());
		// The user drags the list up to its end and lets go.
		long t = SystemClock.uptimeMillis();
		float x = shop.getWidth() / 2f, y = shop.getHeight() - 5;
		shop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			shop.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		shop.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 1200, 0));
		assertTrue(host.until(() -> shop.getAdapter().getCount() == 11, 10000));
		shop.setSelection(10);
		assertTrue(host.until(() -> shop.getLastVisiblePosition() == 10, 5000));
		assertEquals("Backpack", text(shop.getChildAt(shop.getChildCount() - 1), R.id.wimning_name));
		prizes.findViewById(R.id.label2).performClick();
		View empty = page(prizes, 1).findViewById(R.id.isempty_layout);
		assertTrue(host.until(() -> empty.getVisibility() == View.VISIBLE, 10000));
	}

	/** J25: a shop prize bought with the account's points. */
	@Test
	public void redeemWithPoints() {
		AppHost host = openLottery();
		ExpiryActivity prizes = myPrizes(host);
		View row = row(host, prizes, 0, 2);
		assertEquals("5 phone credit", text(row, R.id.wimning_name));
		assertEquals("9", text(row, R.id.wimning_left));
		row.findViewById(R.id.btnExpiry).performClick();
		sendPhone(host);
		// A submitted claim can't be sent again.
		assertFalse(host.top().findViewById(R.id.exchangeticket_button_ok).isEnabled());
		assertTrue(host.until(() -> host.top() == prizes, 10000));
		assertEquals(0, CreditMgr.getTotalScores());
		assertTrue(ShadowToast.showedToast(str(R.string.text_CLAIMPRIZE_SUCCESS)));
		assertTrue(host.until(() -> "8".equals(text(row(host, prizes, 0, 2), R.id.wimning_left)), 10000));
	}
}
