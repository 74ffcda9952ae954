package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.DownloadSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import com.melsanix.main.ui.AppUpdateActivity;
import com.melsanix.main.ui.MoreActivity;
import com.melsanix.main.ui.VersionsUpdate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update jobs: updates for the installed apps, and the market's own new version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	private static NotificationManager notes() {
		return app().getSystemService(NotificationManager.class);
	}

	/**
	 * J26: with Chess Master 1.0 and Torch 3.1 on the phone, the check at start posts notification 0, which opens the
	 * stored list; More -> app updates asks again, lists Chess Master 1.2 only, and its row downloads the update.
	 */
	@Test
	public void updatesInstalledApps() throws Exception {
		install("com.example.chess", 1);
		install("com.example.torch", 7);
		AppHost host = home();
		MoreActivity more = more(host);
		assertTrue(host.until(() -> shadowOf(notes()).getNotification(0) != null, 10000));
		tap(host, 0);
		assertTrue(updates(host).getBooleanExtra("fromNotify", false));
		host.top().finish();

		host.waitFor(MoreActivity.class, 5000);
		more.findViewById(R.id.more_games_update).performClick();
		Intent asked = updates(host);
		assertFalse(asked.getBooleanExtra("fromNotify", true));
		ListView list = host.top().findViewById(R.id.appUpdateListID);
		View chess = row(list, "Chess Master");
		assertEquals(str(R.string.version) + "1.2", text(chess, R.id.version_new));
		chess.findViewById(R.id.right_layout).performClick();
		assertTrue(host.until(() -> installer(host, apk("Chess Master")) != null, 10000));
	}

	/** Waits for the update list with one row, Chess Master's, and returns the intent that opened it. */
	private static Intent updates(AppHost host) {
		AppUpdateActivity screen = host.waitFor(AppUpdateActivity.class, 5000);
		ListView list = screen.findViewById(R.id.appUpdateListID);
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		assertNotNull(row(list, "Chess Master"));
		return screen.getIntent();
	}

	/**
	 * J27: the check at start stores the new version, so More shows the hint, and posts notification 1; "version
	 * update" in More posts it again; it opens VersionsUpdate, whose button downloads the new market APK in the
	 * background and hands it to the installer.
	 */
	@Test
	public void updatesTheMarket() throws Exception {
		AppHost host = home();
		assertTrue(host.until(() -> shadowOf(notes()).getNotification(1) != null, 10000));
		MoreActivity more = more(host);
		assertEquals(str(R.string.hint_has_new_version), text(more, R.id.more_version_update_hint));
		notes().cancelAll();
		more.findViewById(R.id.more_version_update).performClick();
		assertTrue(host.until(() -> shadowOf(notes()).getNotification(1) != null, 10000));
		tap(host, 1);
		VersionsUpdate offer = host.waitFor(VersionsUpdate.class, 5000);
		assertEquals("1.1", text(offer, R.id.PackageVersion));
		host.step();
		offer.findViewById(R.id.download_ok).performClick();
		assertTrue(host.until(() -> installer(host, apk("Market")) != null, 10000));
		assertArrayEquals(served("/apk/market-2.apk"), bytes(apk("Market")));
		Notification done = shadowOf(notes()).getNotification(1);
		assertEquals(Uri.fromFile(apk("Market")), shadowOf(done.contentIntent).getSavedIntent().getData());
	}

	/** Taps a notification: Android starts the intent it holds. */
	private static void tap(AppHost host, int id) {
		Intent i = shadowOf(shadowOf(notes()).getNotification(id).contentIntent).getSavedIntent();
		app().startActivity(new Intent(i).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.step();
	}
}
