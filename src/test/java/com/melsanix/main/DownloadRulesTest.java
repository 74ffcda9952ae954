package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.DownloadSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.melsanix.main.downloadmgr.DownloadManage;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.ThreadDownloadInfo;
import com.melsanix.main.ui.AppUpdateActivity;
import com.melsanix.main.ui.InferLoveActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules the download and update jobs rest on: failures and retries, a restart mid-download, the APK's clean-up, an empty update list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	/**
	 * A failed length request (no such APK) pauses the download with a toast; a failed range (its part file gone) is not
	 * retried offline: the download pauses and cannot be resumed; online it is retried and the download completes.
	 */
	@Test
	public void failuresPauseOrRetry() throws Exception {
		try (Gate gate = new Gate()) {
			AppHost host = home();
			more(host);
			TJServiceInterface service = service(host);
			App gone = catalogue(99, "Gone", "com.example.gone");
			service.srvNewDownloadTask(gone);
			gate.let(1);
			assertTrue(host.until(() -> ShadowToast.showedToast(str(R.string.download_fail)), 10000));
			assertEquals(5, service.srvGetDownloadTaskCurrentStatus(gone));

			ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
			NetworkInfo online = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			App sudoku = catalogue(4, "Sudoku Daily", "com.example.sudoku");
			service.srvNewDownloadTask(sudoku);
			gate.let(1);
			assertTrue(host.until(() -> tmp("Sudoku Daily").delete(), 10000));
			gate.let(2);
			assertTrue(host.until(() -> service.srvGetDownloadTaskCurrentStatus(sudoku) == 5, 10000));
			assertFalse(service.srvResumeDownloadTask(sudoku));
			assertTrue(ShadowToast.showedToast(str(R.string.download_check_nets)));

			shadowOf(cm).setActiveNetworkInfo(online);
			service.srvNewDownloadTask(catalogue(6, "Torch", "com.example.torch"));
			gate.let(1);
			assertTrue(host.until(() -> tmp("Torch").delete(), 10000));
			gate.open();
			assertTrue(host.until(() -> installer(host, apk("Torch")) != null, 10000));
			assertArrayEquals(served("/apk/6.apk"), bytes(apk("Torch")));
		}
	}

	/**
	 * A download cut off by the end of the process, one of its ranges done, is listed as paused by the next process's
	 * download manager (from MarketDB's app and range tables) and resumes to the whole APK.
	 */
	@Test
	public void downloadSurvivesRestart() throws Exception {
		try (Gate first = new Gate()) {
			AppHost host = home();
			more(host);
			TJServiceInterface old = service(host);
			App torch = catalogue(6, "Torch", "com.example.torch");
			old.srvNewDownloadTask(torch);
			try {
				first.let(2);
				Map<Integer, ThreadDownloadInfo> ranges = new HashMap<>();
				assertTrue(host.until(() -> {
					MarketDB.GetRecordFromMutiThreadDownloadTable(6, ranges);
					return ranges.size() == 2 && ranges.get(1).ThreadProgress + ranges.get(2).ThreadProgress == 4096;
				}, 10000));
				first.shutdownNow();
				try (Gate second = new Gate()) {
					second.open();
					DownloadManage next = new DownloadManage(app());
					List<App> paused = next.dmGetDownloadTaskPauseApps();
					assertEquals("Torch", paused.get(0).getRn());
					next.dmResumeDownloadTask(paused.get(0), null);
					assertTrue(host.until(() -> installer(host, apk("Torch")) != null, 10000));
					assertArrayEquals(served("/apk/6.apk"), bytes(apk("Torch")));
				}
			} finally {
				old.srvPauseDownloadTask(torch); // stops the first manager's refresh timer, which would outlive the test
			}
		}
	}

	/** Fails: BKService.deleteApkFile deletes only the .apk.ho part file, whatever its flag, so the APK stays. */
	@Test
	public void apkGoesOnceInstalledOrDeleted() throws Exception {
		AppHost host = home();
		more(host);
		TJServiceInterface service = service(host);
		service.srvNewDownloadTask(catalogue(6, "Torch", "com.example.torch"));
		assertTrue(host.until(() -> installer(host, apk("Torch")) != null, 10000));
		installed("com.example.torch", 7);
		host.step();
		assertFalse(apk("Torch").exists());
		App sudoku = catalogue(4, "Sudoku Daily", "com.example.sudoku");
		service.srvNewDownloadTask(sudoku);
		assertTrue(host.until(() -> installer(host, apk("Sudoku Daily")) != null, 10000));
		service.SrvRemoveDownloadedTask(sudoku);
		assertFalse(apk("Sudoku Daily").exists());
	}

	/** With nothing to update, the update list shows its empty panel, whose button opens "guess you like". */
	@Test
	public void noUpdatesShowsEmptyPanel() {
		AppHost host = home();
		more(host).findViewById(R.id.more_games_update).performClick();
		AppUpdateActivity updates = host.waitFor(AppUpdateActivity.class, 5000);
		assertTrue(host.until(() -> updates.findViewById(R.id.updateEmptyID).isShown(), 10000));
		updates.findViewById(R.id.updateEmptyID).performClick();
		assertNotNull(host.waitFor(InferLoveActivity.class, 5000));
	}
}
