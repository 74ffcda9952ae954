/*
 * Checks the background download service and its receivers inside Robolectric: downloads paused
 * and resumed by network changes, promotion notifications, the upload of install records with the
 * daily refresh, package replace and remove events, and the boot broadcast. Most tests start from
 * StartJobsTest.home() and reach the service through svc(), the field the screens share. The
 * static helpers build App records, read a task's status, find a notification by its ticker text
 * and look for a pending update. BKService.lastAppUpdateTime is set directly, so a test chooses
 * whether the daily refresh runs when the network comes up.
 */
package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.StartJobsTest.home;
import static com.melsanix.main.StartJobsTest.net;
import static com.melsanix.main.StartJobsTest.svc;
import static com.melsanix.main.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.JSonParser;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.service.BKService;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.util.Constants;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The background jobs: the service and the network, promotions, usage statistics, package events, boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	/**
	 * Sets only aid, rn, apkp and rurl; every other field of the App keeps its default.
	 */
	static App game(int aid, String rn, String apkp, String rurl) {
		App a = new App();
		a.setAid(aid);
		a.setRn(rn);
		a.setApkp(apkp);
		a.setRurl(rurl);
		return a;
	}

	/**
	 * The tests compare this status number with 1 and 5.
	 */
	static int status(TJServiceInterface svc, int aid) {
		return svc.srvGetDownloadTaskInfo(aid).getStatus();
	}

	static ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The ticker is compared as a string, so a notification without a ticker compares as "null";
	 * the first match is returned, or null when none matches.
	 */
	static Notification notice(String ticker) {
		for (Notification n : notices().getAllNotifications()) {
			if (ticker.equals(String.valueOf(n.tickerText))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void downloadsPauseOfflineAndResumeOnceOnWifi() throws Exception {
		AppHost market = home();
		TJServiceInterface svc = svc();
		// the daily refresh (with its promotions) is done
		BKService.lastAppUpdateTime = System.currentTimeMillis();
		// a download host that takes requests and never answers, so the downloads stay under way
		ServerSocket host = new ServerSocket(0);
		// A copy-on-write list lets the accept thread add sockets while the test thread reads its
		// size and walks it in the finally block.
		List<Socket> requests = new CopyOnWriteArrayList<>();
		// The accept loop ends only when host.close() makes accept throw.
		new Thread(() -> {
			try {
				for (;;) {
					requests.add(host.accept());
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		String url = "http://127.0.0.1:" + host.getLocalPort() + "/a.apk?";
		try {
			// Two downloads start: a game task with aid 1 and a market update, whose task the
			// assertions read under aid 0.
			svc.srvNewDownloadTask(game(1, "Chess Master", "com.example.chess", url));
			UpdateInfo update = new UpdateInfo();
			update.setRn("Market");
			update.setBkurl(url);
			svc.srvMarketUpdate(app(), update);
			// Both requests reaching the socket shows both downloads are under way before the
			// network changes.
			assertTrue(market.until(() -> requests.size() == 2, 5000));

			// -1 drops the network, and both tasks then report 5.
			net(market, -1);
			assertEquals(5, status(svc, 1));
			assertEquals(5, status(svc, 0));
			// On mobile data a notification with id 3 is posted and the game task stays at 5.
			net(market, ConnectivityManager.TYPE_MOBILE);
			assertNotNull(notices().getNotification(3));
			assertEquals(5, status(svc, 1));
			// Wifi sets both tasks back to 1, and within a second each has opened a new
			// connection: four accepted sockets in all.
			net(market, ConnectivityManager.TYPE_WIFI);
			assertEquals(1, status(svc, 1));
			assertEquals(1, status(svc, 0));
			market.until(() -> false, 1000);
			assertEquals(4, requests.size());
		} finally {
			// Closing the server and every accepted socket ends the open connections; the waits
			// let both tasks reach 5 and the app go quiet before the next test.
			host.close();
			for (Socket s : requests) {
				s.close();
			}
			market.until(() -> status(svc, 0) == 5 && status(svc, 1) == 5, 5000);
			market.until(() -> false, 300);
		}
	}

	@Test
	public void promotionsArriveAsNotificationsThatOpenTheApp() throws Exception {
		AppHost host = home();
		// no daily refresh yet
		BKService.lastAppUpdateTime = 0;
		// With lastAppUpdateTime at 0, connecting on wifi runs the refresh that posts both
		// promotions.
		net(host, ConnectivityManager.TYPE_WIFI);
		assertTrue(host.until(() -> notice("New: Torch 3.1") != null, 10000));
		assertNotNull(notice("Try Sudoku Daily"));
		// Sending the notification's PendingIntent acts as a tap on it and opens the promoted
		// app's detail screen.
		notice("New: Torch 3.1").contentIntent.send();
		GameDetailActivity detail = host.waitFor(GameDetailActivity.class, 10000);
		// texts gathers every text under the window, so the check holds once the detail has loaded
		// the app's name.
		assertTrue(host.until(() -> texts(detail.getWindow().getDecorView()).contains("Torch"), 10000));
	}

	/** The market's download count of an app. */
	static int downloads(int aid) {
		// Any failure to fetch or parse becomes an AssertionError, an unchecked error, so the
		// lambdas given to until can call this.
		try {
			String json = JSonParser.getContent(MarketURL.URL_APP + "&aid=" + aid, app());
			// The count is dcount of the first element in the res array.
			return new JSONObject(json).getJSONArray("res").getJSONObject(0).getInt("dcount");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void installsAreUploadedWithTheDailyRefresh() throws Exception {
		AppHost host = home();
		// The count is read before the download, so the later check looks for exactly one more.
		int before = downloads(5);
		svc().srvNewDownloadTask(game(5, "Word Maze", "com.example.wordmaze", MarketURL.SERVICE_ROOT + "/apk/5.apk?aid=5"));
		// The download leaves a user-action record under newTimeString_userAction.
		assertTrue(host.until(() -> !MarketDB.getUserAction(UserActionRecord.newTimeString_userAction).isEmpty(), 10000));
		// This broadcast starts the refresh, which uploads the records: the market's count rises
		// by one and the local records are emptied.
		app().sendBroadcast(new Intent("bkfishBKService_market_update"));
		assertTrue(host.until(() -> downloads(5) == before + 1, 10000));
		assertTrue(host.until(() -> MarketDB.getUserAction(UserActionRecord.newTimeString_userAction).isEmpty(), 5000));
	}

	static boolean updatePending(String apkp) {
		// Linear scan of the stored update list; true on the first entry for this package.
		for (UpdateInfo u : MarketDB.getAppUpdateInfoList()) {
			if (apkp.equals(u.getApkp())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void packageEventsUpdateInstalledAppsAndPendingUpdates() throws Exception {
		// A package at versionCode 1 is installed before the app starts, so the service lists it
		// as installed and an update for it becomes pending.
		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.example.chess";
		chess.versionCode = 1;
		chess.applicationInfo = new ApplicationInfo();
		chess.applicationInfo.packageName = chess.packageName;
		chess.applicationInfo.sourceDir = "/data/app/chess.apk";
		shadowOf(app().getPackageManager()).installPackage(chess);
		AppHost host = home();
		TJServiceInterface svc = svc();
		assertNotNull(svc.srvGetAppFromInstalledList(chess.packageName));
		assertTrue(host.until(() -> updatePending(chess.packageName), 10000));

		// Robolectric registers MarketReceiver without its "package" data scheme, so Android's delivery is played here
		new MarketReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + chess.packageName)));
		// After the replaced event, no update is pending for the package.
		assertTrue(host.until(() -> !updatePending(chess.packageName), 5000));
		// The package manager drops the package before the removal event is delivered.
		shadowOf(app().getPackageManager()).deletePackage(chess.packageName);
		new MarketReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + chess.packageName)));
		assertTrue(host.until(() -> svc.srvGetAppFromInstalledList(chess.packageName) == null, 5000));
	}

	@Test
	public void bootStartsTheServiceWhichKeepsApksInTheAppsFolder() {
		AppHost.marketRoot();
		// initFlags is cleared and PATH_APK made relative before boot; the check at the end shows
		// where the created service puts apks.
		Constants.initFlags = false;
		Constants.PATH_APK = "files";
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the boot broadcast to its receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(BKService.class.getName(), started.getComponent().getClassName());
		// Building the service from the started intent and calling create runs its onCreate.
		Robolectric.buildService(BKService.class, started).create();
		// An App built after create must have its save path under the app's files folder or
		// external storage.
		String apk = game(9, "Comic Reader", "com.example.comics", "").getSavePath();
		assertTrue(apk, apk.startsWith(app().getFilesDir().getAbsolutePath())
				|| apk.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));
	}
}
