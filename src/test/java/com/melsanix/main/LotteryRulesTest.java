/*
 * Drives the lottery screen through LotteryJobsTest's helpers and checks its guards. A tap with no
 * active network shows a toast and spends nothing. A draw without a prize spends the 10 starting
 * points, so the next tap is refused. A draw whose request meets a closed port stops the wheel and
 * keeps the points. The prize list refuses a claim in two ways. Each test starts from openLottery,
 * which leaves the user with 10 points, and LotteryJobsTest.hide is called after every test.
 */
package com.melsanix.main;

import static com.melsanix.main.LotteryJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.ui.ExpiryActivity;
import com.melsanix.main.ui.MainLotteryActivity;
import com.melsanix.main.ui.UsermassageActivity;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lottery's guards: offline, no prize, not enough points, a failed draw request, and the claim checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LotteryJobsTest.ShownSurfaceView.class)
public class LotteryRulesTest {
	/**
	 * JUnit runs this after every test, also after a failed assertion, so the next test starts
	 * from what hide leaves.
	 */
	@After
	public void hideWheel() {
		LotteryJobsTest.hide();
	}

	@Test
	public void drawNeedsNetworkAndPoints() {
		AppHost host = LotteryJobsTest.openLottery();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after the offline tap.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is what the app reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		LotteryJobsTest.tapStart(host);
		assertEquals(str(R.string.QuickStart_lottery_result_failed_date_title), ShadowToast.getTextOfLatestToast());
		// The refused draw took no points: the 10 from openLottery remain.
		assertEquals(10, CreditMgr.getTotalScores());
		// The saved info goes back rather than a newly built one, so the draw below runs on the
		// same connection as before.
		shadowOf(cm).setActiveNetworkInfo(online);
		// A draw without a prize stops the wheel with no result dialog, and leaves no points for another.
		LotteryJobsTest.nextDraw(47, 100);
		LotteryJobsTest.tapStart(host);
		// until polls stopped with a 10-second limit and returns false if the wheel never stops.
		assertTrue(host.until(() -> LotteryJobsTest.stopped(host), 10000));
		// The one draw took all 10 points.
		assertEquals(0, CreditMgr.getTotalScores());
		LotteryJobsTest.tapStart(host);
		// With 0 points the tap is refused with a toast and no new screen opens.
		assertEquals(str(R.string.QuickStart_lottery_result_failed_main_title), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof MainLotteryActivity);
	}

	/** The draw request cannot reach the server: the wheel stops without a prize and the points stay. */
	@Test
	public void failedDrawStopsTheWheel() throws Exception {
		AppHost host = LotteryJobsTest.openLottery();
		// The real draw address is saved so the finally block can restore it for the later tests.
		String draw = MarketURL.URL_LOTTERY_DRAW;
		// Port 0 asks the system for a free port; closing the socket at the end of the try leaves
		// nothing listening there, so the draw request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			MarketURL.URL_LOTTERY_DRAW = "http://127.0.0.1:" + closed.getLocalPort() + "/getprize.jsp?";
		}
		try {
			LotteryJobsTest.tapStart(host);
			assertTrue(host.until(() -> LotteryJobsTest.stopped(host), 10000));
		} finally {
			MarketURL.URL_LOTTERY_DRAW = draw;
		}
		// The failed request took no points.
		assertEquals(10, CreditMgr.getTotalScores());
		assertTrue(host.top() instanceof MainLotteryActivity);
	}

	@Test
	public void claimNeedsPointsAndPhone() {
		AppHost host = LotteryJobsTest.openLottery();
		ExpiryActivity prizes = LotteryJobsTest.myPrizes(host);
		// row picks an entry of the prize list; this one's claim button brings an alert with
		// dlg_msgtext instead of a new screen.
		LotteryJobsTest.row(host, prizes, 0, 0).findViewById(R.id.btnExpiry).performClick();
		// step lets the alert dialog be shown before it is read.
		host.step();
		assertEquals(str(R.string.dlg_msgtext), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(host.top() == prizes);
		LotteryJobsTest.row(host, prizes, 0, 2).findViewById(R.id.btnExpiry).performClick();
		// Another entry's claim button opens the contact form; waitFor allows up to 5 seconds.
		UsermassageActivity form = host.waitFor(UsermassageActivity.class, 5000);
		// Confirming the form as it was opened shows the phone error and keeps the form on top.
		form.findViewById(R.id.exchangeticket_button_ok).performClick();
		// A condition that is never true makes until just run the app for one second, giving
		// background work time to act.
		host.until(() -> false, 1000);
		assertEquals(View.VISIBLE, form.findViewById(R.id.Tel_error).getVisibility());
		assertTrue(host.top() == form);
		// The refused claim took no points.
		assertEquals(10, CreditMgr.getTotalScores());
	}
}
