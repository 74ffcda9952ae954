/*
 * Two Robolectric tests drive the download jobs through the app's screens, reaching them from the
 * More tab after home(). Each test runs inside a Gate, which holds DownloadManage's worker tasks
 * until the test hands out permits, so a download can be caught at a known point. Progress is
 * checked through the .apk.ho part file and the finished .apk under Constants.PATH_APK, through
 * the intents the app hands to other apps (host.external) and through recorded broadcasts. menu
 * drives the download manager's row popup, and credited looks for a credit broadcast.
 */
package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.DownloadSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.melsanix.main.ui.AppPromotionsActivity;
import com.melsanix.main.ui.ApplicationDetailActivity;
import com.melsanix.main.ui.DownloadManagementActivity;
import com.melsanix.main.ui.InferLoveActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download jobs: an app's download from its page, and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/** J12: from Torch's page: download, pause, resume, cancel (the part file goes), download again, install, open. */
	@Test
	public void downloadsInstallsAndOpensAnApp() throws Exception {
		// The Gate starts with no permits, so nothing downloads until let or open; closing it
		// releases all tasks and restores the old pool.
		try (Gate gate = new Gate()) {
			AppHost host = home();
			more(host).findViewById(R.id.more_application_recommend).performClick();
			AppPromotionsActivity promotions = host.waitFor(AppPromotionsActivity.class, 5000);
			ListView list = promotions.findViewById(R.id.ApplicationList);
			assertTrue(host.until(() -> list.getAdapter() != null && row(list, "Torch") != null, 10000));
			row(list, "Torch").findViewById(R.id.app_detail).performClick();
			ApplicationDetailActivity page = host.waitFor(ApplicationDetailActivity.class, 5000);
			assertTrue(host.until(() -> "Torch".equals(text(page, R.id.app_title)), 10000));
			assertEquals(str(R.string.downloadbtn_txt_download), text(page, R.id.downloadbtn));

			page.findViewById(R.id.downloadbtn_layout).performClick();
			// One permit lets a single worker task run; the test waits for the part file to reach
			// 8192 bytes before using the pause button.
			gate.let(1);
			assertTrue(host.until(() -> tmp("Torch").length() == 8192, 10000));
			assertEquals(str(R.string.app_detail_pause_btn), text(page, R.id.leftbtn_layout1));
			// The left button toggles between pause and resume, as its label shows; the right
			// button cancels, and cancelling removes the part file.
			page.findViewById(R.id.leftbtn_layout).performClick();
			assertEquals(str(R.string.app_detail_download_btn), text(page, R.id.leftbtn_layout1));
			page.findViewById(R.id.leftbtn_layout).performClick();
			assertEquals(str(R.string.app_detail_pause_btn), text(page, R.id.leftbtn_layout1));
			page.findViewById(R.id.rightbtn_layout).performClick();
			assertFalse(tmp("Torch").exists());
			assertEquals(str(R.string.downloadbtn_txt_download), text(page, R.id.downloadbtn));

			page.findViewById(R.id.downloadbtn_layout).performClick();
			// open releases 10000 permits, so every later task runs without waiting on the test.
			gate.open();
			assertTrue(host.until(() -> installer(host, apk("Torch")) != null, 10000));
			assertFalse(tmp("Torch").exists());
			assertArrayEquals(served("/apk/6.apk"), bytes(apk("Torch")));
			// The finished download broadcasts a credit change of 5 points.
			assertTrue(host.until(() -> credited(5), 10000));

			// Installing version 7 and telling the receiver turns the download button into the run
			// button.
			installed("com.example.torch", 7);
			assertTrue(host.until(() -> str(R.string.downloadbtn_txt_run).equals(text(page, R.id.downloadbtn)), 5000));
			page.findViewById(R.id.downloadbtn_layout).performClick();
			// The step lets the click's posted work finish, so the last external intent is the
			// launch of the installed app.
			host.step();
			Intent open = host.external.get(host.external.size() - 1);
			assertEquals("com.example.torch", open.getComponent().getPackageName());
			assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
		}
	}

	/**
	 * J13: More -> download manager: empty at first, its button opens "guess you like"; then a finished, a running and
	 * a paused download (started from rows of the recommended list) in their sections, and the row menu cancels (the
	 * part file goes), deletes and opens the app's page.
	 */
	@Test
	public void managesDownloads() throws Exception {
		try (Gate gate = new Gate()) {
			AppHost host = home();
			more(host).findViewById(R.id.more_download_manage).performClick();
			DownloadManagementActivity empty = host.waitFor(DownloadManagementActivity.class, 5000);
			assertTrue(empty.findViewById(R.id.dm_is_empty).isShown());
			empty.findViewById(R.id.dm_is_empty_btn).performClick();
			// Both screens are closed so that the later More taps open new ones.
			host.waitFor(InferLoveActivity.class, 5000).finish();
			empty.finish();

			more(host).findViewById(R.id.more_application_recommend).performClick();
			ListView list = host.waitFor(AppPromotionsActivity.class, 5000).findViewById(R.id.ApplicationList);
			assertTrue(host.until(() -> list.getAdapter() != null && row(list, "Comic Reader") != null, 10000));
			row(list, "Torch").findViewById(R.id.right_layout).performClick();
			// Three permits cover Torch's length request and its two ranges, so Torch finishes and
			// reaches the installer.
			gate.let(3);
			assertTrue(host.until(() -> installer(host, apk("Torch")) != null, 10000));
			row(list, "Sudoku Daily").findViewById(R.id.right_layout).performClick();
			// One permit covers only Sudoku's length request, so Sudoku stays in the running
			// section with its part file present.
			gate.let(1);
			assertTrue(host.until(() -> tmp("Sudoku Daily").exists(), 10000));
			// Comic Reader gets no permit: its row shows 0%, and a second tap pauses it, showing
			// the continue label.
			row(list, "Comic Reader").findViewById(R.id.right_layout).performClick();
			assertTrue(host.until(() -> "0%".equals(text(row(list, "Comic Reader"), R.id.downloadText)), 5000));
			row(list, "Comic Reader").findViewById(R.id.right_layout).performClick();
			assertTrue(host.until(() -> str(R.string.continue_download).equals(text(row(list, "Comic Reader"), R.id.downloadText)), 5000));
			host.top().finish();

			more(host).findViewById(R.id.more_download_manage).performClick();
			DownloadManagementActivity dm = host.waitFor(DownloadManagementActivity.class, 5000);
			assertFalse(dm.findViewById(R.id.dm_is_empty).isShown());
			ListView done = dm.findViewById(R.id.listView_downloaded), running = dm.findViewById(R.id.listView_downloading);
			ListView paused = dm.findViewById(R.id.listView_downloadpause);
			assertNotNull(row(done, "Torch"));
			assertNotNull(row(running, "Sudoku Daily"));
			assertNotNull(row(paused, "Comic Reader"));

			// Cancelling the only running download deletes its part file and hides the running
			// section.
			menu(host, running, "Sudoku Daily", R.id.app_detail_more_menu_btn1, R.string.cancel);
			assertFalse(tmp("Sudoku Daily").exists());
			assertFalse(dm.findViewById(R.id.parent_downloading).isShown());
			menu(host, done, "Torch", R.id.app_detail_more_menu_btn1, R.string.remove);
			assertFalse(dm.findViewById(R.id.parent_downloaded).isShown());
			menu(host, paused, "Comic Reader", R.id.app_detail_more_menu_btn2, R.string.check_app);
			ApplicationDetailActivity page = host.waitFor(ApplicationDetailActivity.class, 5000);
			assertTrue(host.until(() -> "Comic Reader".equals(text(page, R.id.app_title)), 10000));
		}
	}

	/** Taps a row of the download manager and then a button of the menu it pops up. */
	private static void menu(AppHost host, ListView list, String title, int button, int label) {
		// Stepping first lets the list show the latest state before its row is looked up; the item
		// id passed is 0.
		host.step();
		View row = row(list, title);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The popup is the app's latest popup window; the button must show the expected label
		// before it is clicked.
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertNotNull(find(menu.findViewById(button), str(label)));
		menu.findViewById(button).performClick();
		host.step();
	}

	/** A credit change of this many points was broadcast. */
	static boolean credited(int points) {
		// Every recorded broadcast is checked. A missing score extra reads as 0, so credited(0)
		// would also match a broadcast without that extra.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("melsanix_creditchanged_action".equals(i.getAction()) && i.getIntExtra("melsanix_creditchanged_score", 0) == points) {
				return true;
			}
		}
		return false;
	}
}
