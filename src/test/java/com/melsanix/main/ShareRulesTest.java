/*
 * Shares from the More tab three times: a WeChat share whose answer is a user cancel, then two
 * Sina Weibo shares on the same day. Only the first Weibo share adds 3 points, and after a
 * two-second wait the test counts the points and exactly three new toasts.
 */
package com.melsanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.ui.HomeActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share credit from the More tab: a share cancelled in WeChat earns nothing, nor does a second market share on a day. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {
	@Test
	public void cancelledOrRepeatedShareEarnsNothing() throws Exception {
		ShareJobsTest.installShareApps();
		AppHost host = ShareJobsTest.openMore();
		// The score and toast count are taken before any share, so the later checks are relative
		// to them.
		int before = CreditMgr.getTotalScores(), toasts = ShadowToast.shownToastCount();
		host.tab().findViewById(R.id.more_shared).performClick();
		ShareJobsTest.pick(host, 0);
		// Entry 0 of the list sends the request with scene 1.
		assertEquals(1, ShareJobsTest.answerWeChat(host, BaseResp.ErrCode.ERR_USER_CANCEL)
				.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertTrue(host.until(() -> host.top() instanceof HomeActivity, 5000));
		// The same condition holds on both passes, since the total is still before + 3 after the
		// second share.
		for (int i = 0; i < 2; i++) {
			host.tab().findViewById(R.id.more_shared).performClick();
			ShareJobsTest.toWeibo(host);
			assertTrue(host.until(() -> CreditMgr.getTotalScores() == before + 3 && host.top() instanceof HomeActivity, 10000));
		}
		// Two more seconds of running give a late credit time to show before the totals are
		// checked.
		host.until(() -> false, 2000);
		assertEquals(before + 3, CreditMgr.getTotalScores());
		assertEquals(toasts + 3, ShadowToast.shownToastCount()); // shared, +3 points, shared
	}
}
