package com.melsanix.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketService;
import com.melsanix.main.ui.CategoryActivity;
import com.melsanix.main.ui.DiscoveryActivity;
import com.melsanix.main.ui.EvaluationDetailActivity;
import com.melsanix.main.ui.GoodLuckActivity;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules the browsing jobs rest on: the first-page list cache and its 12 h age, paging that ends on an empty page, and a
 * review the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest extends BrowseSteps {
	static final long THIRTEEN_HOURS = 13 * 3600 * 1000L;

	/** Changes the app's database behind its back. */
	static void sql(String statement) {
		Context ctx = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("com.zytx.homarket.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(statement);
		db.close();
	}

	/** Drags a finger up a list, from its last shown row to its top. */
	static void swipeUp(AdapterView<?> v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, from = v.getChildAt(v.getChildCount() - 1).getTop() + 5, to = 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, to, 0));
	}

	@Test
	public void firstPageIsServedFromCacheUntilTwelveHoursOld() throws Exception {
		start();
		Context ctx = RuntimeEnvironment.getApplication();
		MarketService ms = Singletons.getMarketService();
		// Lists through getList: a fresh page comes from the cache alone; a stale one is still served, and refreshed
		// behind the caller's back.
		assertEquals("Everyday tools", ms.getTopicCategoryList(6, 1, ctx).get(0).getTn());
		sql("UPDATE zytx_Topic SET Topic_tn = 'Old tools' WHERE Topic_tn = 'Everyday tools'");
		assertEquals("Old tools", ms.getTopicCategoryList(6, 1, ctx).get(0).getTn());
		host.until(() -> !"Old tools".equals(MarketDB.getTopic(5).get(0).getTn()), 1000);
		assertEquals("Old tools", MarketDB.getTopic(5).get(0).getTn());
		sql("UPDATE zytx_Topic SET time = time - " + THIRTEEN_HOURS);
		assertEquals("Old tools", ms.getTopicCategoryList(6, 1, ctx).get(0).getTn());
		see("Everyday tools", () -> MarketDB.getTopic(5).get(0).getTn());
		// A category's apps: a stale page is fetched again before it is served.
		assertEquals("Comic Reader", ms.getCategoryAppList(4, 1, ctx).get(0).getRn());
		sql("UPDATE zytx_applist SET app_rn = 'Old comics' WHERE type = 12 AND app_rn = 'Comic Reader'");
		assertEquals("Old comics", ms.getCategoryAppList(4, 1, ctx).get(0).getRn());
		sql("UPDATE zytx_applist SET time = time - " + THIRTEEN_HOURS + " WHERE type = 12");
		assertEquals("Comic Reader", ms.getCategoryAppList(4, 1, ctx).get(0).getRn());
	}

	@Test
	public void swipingPastTheLastPageAddsNothing() {
		// A swipe to the end asks for the next page; the empty page after the last ends the paging.
		start();
		DiscoveryActivity d = tab(R.id.classifytab, DiscoveryActivity.class);
		see("Everyday tools,Read on the go", () -> texts(shownPage(d), R.id.special_topic_name));
		AdapterView<?> topics = shownPage(d).findViewById(R.id.ApplicationList);
		for (int i = 0; i < 2; i++) {
			swipeUp(topics);
			host.until(() -> false, 1000);
		}
		assertEquals(2, topics.getCount());
		AdapterView<?> events = tab(R.id.discoverytab, GoodLuckActivity.class).findViewById(R.id.ApplicationList);
		see(4, () -> events.getCount());
		swipeUp(events);
		host.until(() -> false, 1000);
		assertEquals(4, events.getCount());
	}

	@Test
	public void reviewTheServerRefusesShowsErrorAndCloses() {
		Preference.setHelpFlag(RuntimeEnvironment.getApplication());
		host = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.melsanix.main/evaluation/99")));
		EvaluationDetailActivity e = opens(EvaluationDetailActivity.class);
		see(true, () -> e.isFinishing());
		assertEquals(e.getString(R.string.msg_getfailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryLinkTheListLacksOpensTheFirstAndSwitches() {
		Preference.setHelpFlag(RuntimeEnvironment.getApplication());
		host = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.melsanix.main/category/99")));
		CategoryActivity c = opens(CategoryActivity.class);
		View names = c.findViewById(R.id.categoryListRootID);
		AdapterView<?> grid = c.findViewById(R.id.categoryAppGridID);
		see("Chess Master,Go Stones", () -> texts(grid, R.id.success_app_name));
		text(names, "Reading").performClick();
		see("Comic Reader,News Now", () -> texts(grid, R.id.success_app_name));
	}
}
