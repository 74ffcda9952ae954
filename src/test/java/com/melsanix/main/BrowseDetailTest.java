package com.melsanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.ui.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 app details (and issue 4: icons and screenshots show once downloaded) and J36 full-screen screenshots. */
@RunWith(RobolectricTestRunner.class)
public class BrowseDetailTest extends BrowseSteps {

	/** Opens the detail screen of an app recommended on the home page. */
	<T extends Activity> T detail(String app, Class<T> cls) {
		View apps = host.tab().findViewById(R.id.app_owv);
		see(true, () -> text(apps, app) != null);
		picture(apps, app).performClick();
		return opens(cls);
	}

	@Test
	public void detailsShowIconScreenshotsAndRecommendedApps() {
		start();
		// Torch is an application (classifyType 1), Chess Master a game.
		ApplicationDetailActivity a = detail("Torch", ApplicationDetailActivity.class);
		see("Torch", () -> texts(a, R.id.app_title));
		see(true, () -> shows(a.findViewById(R.id.app_picture), root + "/img/app/6.png"));
		see(true, () -> shows(shot(a.findViewById(R.id.snapshotGridView), 0), root + "/img/snap/6-1.png"));
		// The details are kept for the next visit.
		assertTrue(MarketDB.AppisInAppDetailDB(6));
		back(MainActivity.class);
		GameDetailActivity g = detail("Chess Master", GameDetailActivity.class);
		see("Chess Master", () -> texts(g, R.id.appdetail_name));
		see(true, () -> shows(g.findViewById(R.id.appdetail_icon), root + "/img/app/1.png"));
		AdapterView<?> recommended = g.findViewById(R.id.appdetail_promotions_listview);
		see(4, () -> recommended.getChildCount());
		String other = texts(recommended.getChildAt(0), R.id.name);
		tap(recommended, other);
		see(other, () -> host.top() != g ? texts(host.top(), R.id.appdetail_name) : "");
		assertTrue(g.isFinishing());
	}

	@Test
	public void screenshotOpensFullScreen() {
		start();
		GameDetailActivity g = detail("Chess Master", GameDetailActivity.class);
		AdapterView<?> shots = g.findViewById(R.id.snapshot_gridview);
		see(true, () -> shows(shot(shots, 1), root + "/img/snap/1-2.png"));
		assertEquals(3, ((GridView) shots).getNumColumns());
		// Robolectric's Gallery.setSelection calls the selection listener at once (before the screen has its dots) and
		// selects nothing; a device selects on layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			shots.performItemClick(shots.getChildAt(1), 1, 1);
			Gallery gallery = opens(ShowScreenshotsActivity.class).findViewById(R.id.Suggestions);
			assertEquals(3, gallery.getCount());
			see(1, () -> gallery.getSelectedItemPosition());
			see(true, () -> shows(gallery.getSelectedView(), root + "/img/snap/1-2.png"));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}
}
