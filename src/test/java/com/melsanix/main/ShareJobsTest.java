package com.melsanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.ui.ApplicationDetailActivity;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.ui.MoreActivity;
import com.melsanix.main.ui.ShareListActivity;
import com.melsanix.main.ui.SinaShareActivity;
import com.melsanix.main.ui.WXActivity;
import com.melsanix.main.util.Preference;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** J16: sharing an app to WeChat and to Sina Weibo, the stand-ins playing those apps, ends in share credit. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		installShareApps();
	}

	/** A second run, with stand-ins for WeChat and Sina Weibo installed. */
	static void installShareApps() throws Exception {
		Preference.setHelpFlag(RuntimeEnvironment.getApplication());
		install(WXAPIFactory.WX_PACKAGE, WXAPIFactory.ACTION_SEND_REQ);
		install("com.sina.weibo", null);
	}

	/** A stand-in app taking plain-text shares (WeChat also takes the SDK's requests, at the Moments API level). */
	private static void install(String pkg, String request) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.metaData = new Bundle();
		pi.applicationInfo.metaData.putInt(WXAPIFactory.META_SUPPORT_API, 0x21020001);
		pm.installPackage(pi);
		ComponentName cn = new ComponentName(pkg, pkg + ".Share");
		pm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("text/plain");
		pm.addIntentFilterForActivity(cn, f);
		if (request != null) {
			f = new IntentFilter(request);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(cn, f);
		}
	}

	/** Plays WeChat: takes the app's request (the first intent for another app) and answers it with errCode. */
	static Intent answerWeChat(AppHost host, int errCode) {
		Intent[] req = new Intent[1];
		assertTrue(host.until(() -> !host.external.isEmpty() && (req[0] = host.external.remove(0)) != null, 5000));
		assertEquals(WXAPIFactory.ACTION_SEND_REQ, req[0].getAction());
		Application app = RuntimeEnvironment.getApplication();
		app.startActivity(new Intent().setClassName(app, "com.melsanix.main.wxapi.WXEntryActivity")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
				.putExtra(WXAPIFactory.EXTRA_TRANSACTION, req[0].getStringExtra(WXAPIFactory.EXTRA_TRANSACTION)));
		return req[0];
	}

	/** Picks an entry of the share list: 0 WeChat Moments, 1 WeChat chat, 2 Sina Weibo. */
	static void pick(AppHost host, int position) {
		ShareListActivity list = host.waitFor(ShareListActivity.class, 5000);
		assertNotNull(list);
		GridView grid = list.findViewById(R.id.share_dialog_gv);
		assertEquals(3, grid.getCount());
		grid.performItemClick(null, position, position);
	}

	@Test
	public void appToWeChatEarnsShareCredit() {
		// With icons off the app's icon is not stored: the request goes without a thumbnail.
		Preference.saveScreenshotStart(app, 0, MyToll.ICON);
		BrowseSteps.freshImages();
		AppHost host = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.melsanix.main/app/1")));
		GameDetailActivity detail = host.waitFor(GameDetailActivity.class, 30000);
		assertNotNull(detail);
		assertTrue(host.until(() -> detail.findViewById(R.id.left_one_layout).hasOnClickListeners(), 10000));
		int before = CreditMgr.getTotalScores();
		detail.findViewById(R.id.left_one_layout).performClick();
		pick(host, 1);
		assertNotNull(host.waitFor(WXActivity.class, 5000));
		// WeChat gets the request (sent from WXActivity's background task) and answers that it was sent.
		Intent req = answerWeChat(host, 0);
		assertEquals(0, req.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertTrue(req.getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL).contains("aid=1"));
		assertTrue(host.until(() -> CreditMgr.getTotalScores() == before + 3, 10000));
		assertTrue(host.until(() -> host.top() == detail, 5000));
		boolean sent = false;
		for (Intent b : shadowOf(app).getBroadcastIntents())
			sent |= "com.melsanix.main.share_resp".equals(b.getAction()) && b.getBooleanExtra("result", false);
		assertTrue(sent);
		assertEquals("Share Chess Master: +3 points", ShadowToast.getTextOfLatestToast());
	}

	/** Launches and opens the More tab (host.tab()). */
	static AppHost openMore() {
		AppHost host = AppHost.launch(null);
		HomeActivity home = host.waitFor(HomeActivity.class, 30000);
		assertNotNull(home);
		home.findViewById(R.id.moretab).performClick();
		assertNotNull(host.waitFor(MoreActivity.class, 5000));
		return host;
	}

	/** Picks Sina Weibo in the share list and sends the post. */
	static void toWeibo(AppHost host) {
		pick(host, 2);
		SinaShareActivity weibo = host.waitFor(SinaShareActivity.class, 5000);
		assertNotNull(weibo);
		weibo.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void appToWeiboEarnsShareCredit() {
		AppHost host = AppHost.launch(null);
		// The home feed's first app, Torch, is an application: its detail is ApplicationDetailActivity.
		MainActivity main = host.waitFor(MainActivity.class, 30000);
		assertNotNull(main);
		assertTrue(host.until(() -> main.getWindow().getDecorView().findViewWithTag(0) != null, 10000));
		main.getWindow().getDecorView().findViewWithTag(0).performClick();
		ApplicationDetailActivity detail = host.waitFor(ApplicationDetailActivity.class, 10000);
		assertNotNull(detail);
		assertTrue(host.until(() -> detail.findViewById(R.id.leftbtn_layout).hasOnClickListeners(), 10000));
		int before = CreditMgr.getTotalScores();
		detail.findViewById(R.id.leftbtn_layout).performClick();
		toWeibo(host);
		assertTrue(host.until(() -> CreditMgr.getTotalScores() == before + 3, 10000));
		assertTrue(host.top() == detail);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.share_success)));
		assertEquals("Share Torch: +3 points", ShadowToast.getTextOfLatestToast());
	}
}
