package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.AppHost.home;
import static com.melsanix.main.AccountSteps.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketService;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.ui.UserInfoManageActivity;
import com.melsanix.main.ui.UserInfoSetingActivity;
import com.melsanix.main.usermgr.UserMgr;
import com.melsanix.main.util.Singletons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: the session guards, the password kept as MD5, the profile's error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/** Without a session the favourites, profile and password calls give nothing and fail quietly. */
	@Test
	public void callsNeedASession() throws Exception {
		UserMgr.getInstance().setCurUserSession(null);
		MarketService ms = Singletons.getMarketService();
		App chess = new App();
		chess.setAid(1);
		assertFalse(ms.UserCheckLoginStatus(app()));
		assertFalse(ms.AppCollectAdd(chess, app()));
		assertFalse(ms.AppCollectCheckitem(chess, app()));
		assertFalse(ms.AppCollectRemove(chess, app()));
		assertNull(ms.AppCollectGetList(app()));
		assertNull(ms.UserGetInfo(app()));
		assertNull(ms.UserGetLoginAccount(app()));
		assertFalse(ms.UserUpdateInfo(new UserInfo(), app()));
		assertFalse(ms.UserChangePwd(md5("123456"), md5("newpass1"), app()));
	}

	/** A changed password is stored as its MD5 and sent as it is: the next start logs the same account in again. */
	@Test
	public void changedPasswordLogsInAtNextStart() throws Exception {
		home();
		String account = session().getAccount();
		String initial = MarketDB.UserGetAccountInfo(account).getPass();
		assertTrue(Singletons.getMarketService().UserChangePwd(md5(initial), md5("newpass1"), app()));
		UserMgr.getInstance().setCurUserSession(null);
		home();
		assertEquals(account, session().getAccount());
	}

	/** A refused token closes the profile with the app's message; an edit made offline stays local until synchronised. */
	@Test
	public void profileErrorPaths() {
		AppHost host = home();
		UserSession us = session();
		String token = us.getToken();
		UserSession expired = new Gson().fromJson("{'token':'expired'}", UserSession.class);
		expired.setAccount(us.getAccount());
		UserMgr.getInstance().setCurUserSession(expired);
		userIcon(host);
		assertTrue(toast(host, R.string.user_info_load_fail));
		assertNotNull(host.waitFor(MainActivity.class, 5000));
		UserMgr.getInstance().setCurUserSession(us);
		userIcon(host);
		UserInfoManageActivity profile = host.waitFor(UserInfoManageActivity.class, 5000);
		assertTrue(host.until(() -> text(profile, R.id.userinfomanage_name).endsWith(us.getAccount()), 5000));
		network(false);
		profile.findViewById(R.id.userinfomanage_nickname).performClick();
		UserInfoSetingActivity editor = host.waitFor(UserInfoSetingActivity.class, 5000);
		type(editor, R.id.filldata, "Offline Ann");
		press(editor, R.string.lb_save);
		assertTrue(toast(host, R.string.network_offline));
		assertEquals("Offline Ann", MarketDB.getUserInfo(us.getAccount()).getNn());
		assertEquals(us.getAccount(), ask("getuserinfo", "{'token':'" + token + "'}").get("nn").getAsString());
		network(true);
		profile.findViewById(R.id.bt_synchronization).performClick();
		assertTrue(host.until(() -> "Offline Ann".equals(ask("getuserinfo", "{'token':'" + token + "'}").get("nn").getAsString()), 5000));
	}
}
