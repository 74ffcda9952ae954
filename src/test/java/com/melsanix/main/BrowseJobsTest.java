/*
 * Follows the browsing journeys from the home tabs: each test starts the app, moves to a tab or
 * opens a screen, checks that the lists fill with the names the market server returns, and checks
 * that a tap opens the expected activity. AppHost creates the activities the app starts only while
 * it steps the main looper, so each check runs against whatever the host has opened by then. Each
 * test walks a chain of screens in order, and later steps expect the screen opened before them to
 * be on top. Where a test must show that nothing happens, host.until with a condition that never
 * holds runs the looper for a fixed stretch of real time and returns false.
 */
package com.melsanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Browsing jobs J5-J10, J28, J29, J31-J33: from the home tabs to each list and the screen an item opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends BrowseSteps {

	@Test
	public void homeShowsAdsAndRecommendationsAndOpensThem() {
		start();
		AdapterView<?> gallery = main.findViewById(R.id.home_gallery);
		// The home gallery holds five ads.
		see(5, () -> gallery.getCount());
		see("Everyday tools,Read on the go,Board games,Puzzles,Lucky wheel,Spring chess cup",
				() -> texts(main.findViewById(R.id.topic_owv), R.id.itemname));
		assertEquals("Torch,Chess Master,Sudoku Daily,Tile Slide", texts(main.findViewById(R.id.app_owv), R.id.itemname));
		// The first ad links to a game, so it opens the game detail screen rather than the
		// application one.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		GameDetailActivity game = opens(GameDetailActivity.class);
		see("Chess Master", () -> texts(game, R.id.appdetail_name));
		back(MainActivity.class);
		// Topic tiles are found by their label and clicked through their picture.
		picture(main.findViewById(R.id.topic_owv), "Read on the go").performClick();
		SpecialTopicAppActivity topic = opens(SpecialTopicAppActivity.class);
		see("Comic Reader,News Now", () -> texts(topic.findViewById(R.id.ApplicationList), R.id.title));
	}

	@Test
	public void topicOpensItsApps() {
		start();
		DiscoveryActivity d = tab(R.id.classifytab, DiscoveryActivity.class);
		see("Everyday tools,Read on the go", () -> texts(shownPage(d), R.id.special_topic_name));
		// A row is chosen by its shown text, so the order of topics on the page does not matter
		// here.
		tap(shownPage(d).findViewById(R.id.ApplicationList), "Everyday tools");
		SpecialTopicAppActivity t = opens(SpecialTopicAppActivity.class);
		assertEquals("Everyday tools", texts(t.findViewById(R.id.t_life), R.id.t_life));
		see("Torch,Unit Converter,File Box", () -> texts(t.findViewById(R.id.ApplicationList), R.id.title));
	}

	@Test
	public void reviewOpensFromReviewsPage() {
		start();
		DiscoveryActivity d = tab(R.id.classifytab, DiscoveryActivity.class);
		d.findViewById(R.id.discovery_app).performClick();
		see("Sudoku Daily,Torch,Chess Master", () -> texts(shownPage(d), R.id.evaluation_name));
		tap(shownPage(d).findViewById(R.id.ApplicationList), "Torch");
		EvaluationDetailActivity e = opens(EvaluationDetailActivity.class);
		WebView review = e.findViewById(R.id.evaluation_detail_app_webview);
		// The review body reaches the WebView through loadDataWithBaseURL, not as a URL, so the
		// check reads the HTML data last handed to it.
		see(true, () -> shadowOf(review).getLastLoadDataWithBaseURL() != null
				&& shadowOf(review).getLastLoadDataWithBaseURL().data.contains("The strobe mode is a nice extra"));
		assertEquals("Torch", texts(e, R.id.evaluation_detail_app_title));
	}

	@Test
	public void categoryShowsItsAppGrid() {
		start();
		CategoryActivity c = tab(R.id.searchtab, CategoryActivity.class);
		View names = c.findViewById(R.id.categoryListRootID);
		AdapterView<?> grid = c.findViewById(R.id.categoryAppGridID);
		see("Board games,Puzzles,Tools,Reading", () -> texts(names, R.id.labelID));
		see("Chess Master,Go Stones", () -> texts(grid, R.id.success_app_name));
		// Picking a category refills the same grid instead of opening a new screen.
		text(names, "Reading").performClick();
		see("Comic Reader,News Now", () -> texts(grid, R.id.success_app_name));
		tap(grid, "Comic Reader");
		ApplicationDetailActivity comic = opens(ApplicationDetailActivity.class);
		see("Comic Reader", () -> texts(comic, R.id.app_title));
		// All three screenshots stand in one row.
		see(3, () -> ((GridView) comic.findViewById(R.id.snapshotGridView)).getNumColumns());
		back(CategoryActivity.class);
		// A category linked from the home page opens alone, on that category; Back leaves at once.
		tab(R.id.maintab, MainActivity.class);
		// The same category screen, opened from a home tile, goes straight to the Puzzles category
		// rather than the first one.
		picture(main.findViewById(R.id.topic_owv), "Puzzles").performClick();
		AdapterView<?> grid2 = opens(CategoryActivity.class).findViewById(R.id.categoryAppGridID);
		see("Sudoku Daily,Tile Slide,Word Maze", () -> texts(grid2, R.id.success_app_name));
		back(MainActivity.class);
	}

	@Test
	public void eventOpensItsPageAndLotteryEntryOpensLottery() {
		start();
		GoodLuckActivity g = tab(R.id.discoverytab, GoodLuckActivity.class);
		AdapterView<?> events = g.findViewById(R.id.ApplicationList);
		see("Lucky wheel,Spring chess cup,Sudoku week,Reading marathon", () -> texts(events, R.id.topPoster));
		tap(events, "Spring chess cup");
		WebView page = opens(ActivitiesEventDetailActivity.class).findViewById(R.id.ActivitiesDetailWebview);
		see(root + "/act/1.html", () -> shadowOf(page).getLastLoadedUrl());
		back(GoodLuckActivity.class);
		tap(events, "Lucky wheel");
		opens(MainLotteryActivity.class);
	}

	@Test
	public void searchByKeywordCloudAndByTypedWord() {
		start();
		// Tapping the search field on the category tab opens the separate search screen.
		tab(R.id.searchtab, CategoryActivity.class).findViewById(R.id.search_text).performClick();
		SearchActivity s = opens(SearchActivity.class);
		View cloud = s.findViewById(R.id.keywords_flow);
		AdapterView<?> results = s.findViewById(R.id.ApplicationList);
		see(true, () -> text(cloud, "chess") != null);
		text(cloud, "chess").performClick();
		see("Chess Master", () -> texts(results, R.id.title));
		// Back returns to the cloud; a typed search shows the results again.
		key(s, KeyEvent.KEYCODE_BACK);
		assertFalse(results.isShown());
		((EditText) s.findViewById(R.id.key)).setText("puzzle");
		s.findViewById(R.id.search).performClick();
		see("Sudoku Daily,Tile Slide,Word Maze", () -> texts(results, R.id.title));
		assertTrue(results.isShown());
		// Icons show in the rows once downloaded.
		View row = row(results, "Word Maze");
		// The icon URL comes from the App item the adapter holds for that row, so the check
		// follows whatever the server sent.
		String icon = ((App) results.getItemAtPosition(results.getPositionForView(row))).getIcon();
		see(true, () -> shows(row.findViewById(R.id.icon), icon));
	}

	@Test
	public void promotionsOpenAppDetails() {
		start();
		View more = tab(R.id.moretab, MoreActivity.class).findViewById(R.id.more_application_recommend);
		// As in a process that the system restarts on this screen, the service is not bound yet.
		host.step();
		// The step first runs what the tab switch left on the main looper, and only then is the
		// static service field cleared, so the click below runs with no service.
		ReflectionHelpers.setStaticField(BaseActivity.class, "downloadService", null);
		more.performClick();
		AdapterView<?> list = opens(AppPromotionsActivity.class).findViewById(R.id.ApplicationList);
		see("Torch,Sudoku Daily,Comic Reader", () -> texts(list, R.id.title));
		// Promotions open the application detail screen, whatever kind of app they are.
		row(list, "Sudoku Daily").findViewById(R.id.app_detail).performClick();
		ApplicationDetailActivity a = opens(ApplicationDetailActivity.class);
		see("Sudoku Daily", () -> texts(a, R.id.app_title));
	}

	@Test
	public void guessYouLikeListsApps() {
		start();
		tab(R.id.moretab, MoreActivity.class).findViewById(R.id.more_download_manage).performClick();
		DownloadManagementActivity dm = opens(DownloadManagementActivity.class);
		// With no downloads, the download manager shows its empty-state button, which leads to the
		// guessed-apps list.
		see(true, () -> dm.findViewById(R.id.dm_is_empty_btn).isShown());
		dm.findViewById(R.id.dm_is_empty_btn).performClick();
		AdapterView<?> list = opens(InferLoveActivity.class).findViewById(R.id.booster_list);
		see(true, () -> list.getChildCount() > 0 && !texts(list, R.id.title).isEmpty());
	}

	@Test
	public void settingsSwitchOffIconsAndScreenshots() {
		start();
		freshImages();
		tab(R.id.moretab, MoreActivity.class).findViewById(R.id.more_setting).performClick();
		SettingsActivity set = opens(SettingsActivity.class);
		// Each click toggles one switch, turning off icon downloads and then screenshot downloads.
		set.findViewById(R.id.icon).performClick();
		set.findViewById(R.id.screenshot).performClick();
		back(MoreActivity.class);
		// The search key on the home activity opens the search screen, which makes going back
		// through the tabs unnecessary.
		key(home, KeyEvent.KEYCODE_SEARCH);
		SearchActivity s = opens(SearchActivity.class);
		((EditText) s.findViewById(R.id.key)).setText("news");
		s.findViewById(R.id.search).performClick();
		AdapterView<?> results = s.findViewById(R.id.ApplicationList);
		see("News Now", () -> texts(results, R.id.title));
		String icon = ((App) results.getItemAtPosition(0)).getIcon();
		row(results, "News Now").findViewById(R.id.app_detail).performClick();
		ApplicationDetailActivity a = opens(ApplicationDetailActivity.class);
		// Screenshots wait for a tap on the count; the icon is never fetched.
		see("Tap to load 1 screenshots", () -> texts(a, R.id.snapshotLoadText));
		assertEquals(View.GONE, a.findViewById(R.id.snapshotGridView).getVisibility());
		// This lets about 1.5 s of real time run through host steps, so an icon request would have
		// had time to finish before the check below.
		host.until(() -> false, 1500);
		assertNull(ImageUtil.getAppIconFromLocal(icon));
		// Tapping the count loads the screenshots on demand, even though the setting is off.
		a.findViewById(R.id.snapshotLoadText).performClick();
		see(true, () -> shows(shot(a.findViewById(R.id.snapshotGridView), 0), root + "/img/snap/10-1.png"));
	}

	@Test
	public void aboutLinkOpensBrowser() {
		start();
		tab(R.id.moretab, MoreActivity.class).findViewById(R.id.more_about).performClick();
		AboutActivity a = opens(AboutActivity.class);
		a.findViewById(R.id.about_website_content).performClick();
		// The about screen's website link should lead to the address held in the about_website
		// string.
		see(a.getString(R.string.about_website), () -> viewed());
	}

	@Test
	public void webPortalOpensBrowser() {
		start();
		tab(R.id.moretab, MoreActivity.class).findViewById(R.id.more_loginnet).performClick();
		// The web portal entry sends the browser to the URL that MoreActivity declares.
		see(MoreActivity.URL, () -> viewed());
	}
}
