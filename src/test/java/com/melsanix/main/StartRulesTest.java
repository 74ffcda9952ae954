/*
 * Checks what the start and its URLs do when something goes wrong. With no network, the home
 * screen still opens, with no session, no stored account and a network-error toast. A stored
 * account with a wrong password leaves no session but stays the latest login. A feed address that
 * answers with an error still lets the home screen open. Market URLs carry the phone fields, and
 * getWebUrl adds the network type only when there is one.
 */
package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.StartJobsTest.home;
import static com.melsanix.main.StartJobsTest.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.pojo.UserAction;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.service.BKService;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.usermgr.UserMgr;
import com.melsanix.main.util.Preference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under the start and the service: failed logins and feeds, offline starts, URLs, usage periods. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
	@Test
	public void offlineStartGoesOnAsGuest() {
		net(null, -1);
		// A session is set first, so the null check below shows that the offline start clears it.
		UserMgr.getInstance().setCurUserSession(new UserSession());
		Preference.setHelpFlag(app());
		AppHost host = AppHost.launch(null);
		assertNotNull(host.waitFor(HomeActivity.class, 30000));
		assertNull(UserMgr.getInstance().getCurUserSession());
		assertNull(MarketDB.UserGetLastestLoginAccount());
		// until polls for up to 5000 ms, because the toast may come after HomeActivity is already
		// up.
		assertTrue(host.until(() -> ShadowToast.showedToast(app().getString(R.string.network_error)), 5000));
	}

	@Test
	public void refusedStoredAccountGoesOnAsGuest() {
		// Built only for its side effect, before the static MarketDB calls below.
		new MarketDB(app());
		UserAccount stale = new UserAccount();
		stale.setAccount("u1");
		// The stored password is wrong, so the login at start is refused.
		stale.setFinalPassword("not-the-password");
		MarketDB.UserInsert(stale);
		UserMgr.getInstance().setCurUserSession(null);
		home();
		assertNull(UserMgr.getInstance().getCurUserSession());
		// The refused account is still returned as the latest login, though no session was made.
		assertEquals("u1", MarketDB.UserGetLastestLoginAccount().getAccount());
	}

	@Test
	public void homeFeedErrorStillLeavesTheSplash() {
		AppHost.marketRoot();
		MarketURL.init(app());
		// The URL fields are static and shared with later tests, so the real feed address is saved
		// here and put back in finally.
		String feed = MarketURL.URL_MAIN_FAVOR_WEEKLY;
		// an address the market answers with ret "1"
		MarketURL.URL_MAIN_FAVOR_WEEKLY = MarketURL.URL_EVALUATION_DETAIL + "&csid=0";
		try {
			Preference.setHelpFlag(app());
			assertNotNull(AppHost.launch(null).waitFor(HomeActivity.class, 8000));
		} finally {
			MarketURL.URL_MAIN_FAVOR_WEEKLY = feed;
		}
	}

	@Test
	public void urlsCarryThePhoneInfoAndTheNetworkType() {
		String root = AppHost.marketRoot();
		MarketURL.init(app());
		String url = MarketURL.URL_USER_REGITER;
		// The URL is passed as the message, so a failure shows what was built.
		assertTrue(url, url.startsWith(root + "/userreg.jsp?tmp=sampleuser&imsi="));
		assertTrue(url, url.contains("&mid=default") && url.contains("&pver=1&"));
		net(null, ConnectivityManager.TYPE_WIFI);
		// For example, with wifi the result is url followed by "&nettype=wifi"; with -1 the URL
		// comes back unchanged.
		assertEquals(url + "&nettype=wifi", MarketURL.getWebUrl(url, app()));
		net(null, ConnectivityManager.TYPE_MOBILE);
		assertEquals(url + "&nettype=mobile", MarketURL.getWebUrl(url, app()));
		net(null, -1);
		assertEquals(url, MarketURL.getWebUrl(url, app()));
	}
}
