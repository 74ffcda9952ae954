/*
 * Robolectric tests that drive account jobs through the running app, starting from AppHost.home()
 * and then clicking views, typing and pressing labelled buttons through the AccountSteps helpers.
 * Results are checked on screen (text fields and toasts), in the session the app holds, and at the
 * server through ask, MarketDB or AppHost.server(). New screens are awaited with host.waitFor and
 * asynchronous loads with host.until, both with a timeout in milliseconds, so each step begins
 * only once the screen it needs is up. The helpers profile, openApp and more hold the navigation
 * that several tests share.
 */
package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.AppHost.home;
import static com.melsanix.main.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.google.gson.JsonObject;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Comment;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.ui.AppFavorActivity;
import com.melsanix.main.ui.FeedbackActivity;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.ui.GotoCommentActivity;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.ui.MoreActivity;
import com.melsanix.main.ui.UserInfoManageActivity;
import com.melsanix.main.ui.UserForgetPasswordActivity;
import com.melsanix.main.ui.UserHelpActivity;
import com.melsanix.main.ui.UserLoginActivity;
import com.melsanix.main.ui.UserResetPasswordActivity;
import com.melsanix.main.ui.widget.NotifyImageView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs driven from the home screen: log in, passwords, credit rules, favourites, comments, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** J17: started offline there is no session; the user icon opens the login screen, which checks input and logs in. */
	@Test
	public void logsInFromHome() throws Exception {
		// A second account is registered straight at the server through ask before the app starts;
		// the reply gives its account, its password (pass) and its nickname (nn), which the login
		// below uses.
		JsonObject other = ask("userreg", "{}");
		String account = other.get("account").getAsString();
		// Starting with the network off leaves home() without a session, which the next assert
		// checks; the network comes back on before the icon is tapped so that the login can reach
		// the server.
		network(false);
		AppHost host = home();
		assertNull(session());
		network(true);
		userIcon(host);
		UserLoginActivity login = host.waitFor(UserLoginActivity.class, 5000);
		// An empty account is refused first, and its message appears in the password error field
		// even though a password is typed.
		type(login, R.id.account_input, "");
		type(login, R.id.password_input, "secret1");
		press(login, R.string.lb_login);
		assertEquals(str(R.string.forget_hint_username), text(login, R.id.password_error));
		type(login, R.id.account_input, account);
		// A two-character password is refused with the invalid-password message, and the session
		// stays empty.
		type(login, R.id.password_input, "12");
		press(login, R.string.lb_login);
		assertEquals(str(R.string.user_err_invalid_passwd), text(login, R.id.password_error));
		// A well-formed but wrong password is answered with a toast rather than a field error, and
		// still no session exists.
		type(login, R.id.password_input, "wrong1");
		press(login, R.string.lb_login);
		assertTrue(toast(host, "Wrong account or password"));
		assertNull(session());
		type(login, R.id.password_input, other.get("pass").getAsString());
		// Auto login is pressed before logging in, which puts the account in the suggestion list
		// checked at the end of this test.
		press(login, R.string.lb_auto_login);
		press(login, R.string.lb_login);
		assertTrue(toast(host, R.string.user_info_login_successful));
		assertNotNull(host.waitFor(HomeActivity.class, 5000));
		assertEquals(account, session().getAccount());
		// Once MainActivity is up, the home screen's user label shows the nickname of the account
		// that just logged in.
		assertTrue(text(host.waitFor(MainActivity.class, 5000), R.id.home_user).contains(other.get("nn").getAsString()));
		// Switching account from the profile: the profile reloads for the new one.
		JsonObject third = ask("userreg", "{}");
		// A third account tests switching while a session already exists: bt_changeuser on the
		// profile leads back to the login screen.
		String account3 = third.get("account").getAsString();
		profile(host).findViewById(R.id.bt_changeuser).performClick();
		login = host.waitFor(UserLoginActivity.class, 5000);
		type(login, R.id.account_input, account3);
		type(login, R.id.password_input, third.get("pass").getAsString());
		press(login, R.string.lb_auto_login);
		press(login, R.string.lb_login);
		// After this login the app returns to the profile rather than to home, and until waits for
		// the profile to reload under the new account.
		UserInfoManageActivity profile = host.waitFor(UserInfoManageActivity.class, 5000);
		assertTrue(host.until(() -> text(profile, R.id.userinfomanage_name).endsWith(account3), 5000));
		assertEquals(account3, session().getAccount());
		// The login screen offers the accounts saved for auto login, the last one logged in first; picking one fills the field.
		profile.findViewById(R.id.bt_changeuser).performClick();
		UserLoginActivity again = host.waitFor(UserLoginActivity.class, 5000);
		// The account field is prefilled with the account that logged in last.
		AutoCompleteTextView name = again.findViewById(R.id.account_input);
		assertEquals(account3, name.getText().toString());
		// Both accounts saved with auto login are offered, newest first: account3 at item 0, then
		// account.
		again.findViewById(R.id.default_user_list_bt).performClick();
		assertEquals(account3 + "," + account, name.getAdapter().getItem(0) + "," + name.getAdapter().getItem(1));
		((ListPopupWindow) ReflectionHelpers.getField(name, "mPopup")).performItemClick(1);
		// Item 1 of the popup, clicked through the view's private mPopup field, is the older
		// account, and it now fills the field.
		assertEquals(account, name.getText().toString());
	}

	/** Opens the profile of the account the app registered at start. */
	private static UserInfoManageActivity profile(AppHost host) {
		// With a session, the user icon opens the profile instead of the login screen.
		userIcon(host);
		return host.waitFor(UserInfoManageActivity.class, 5000);
	}

	/** J18: login screen, "forgot password": account and e-mail are checked here, then by the stand-in. */
	@Test
	public void recoversPassword() throws Exception {
		AppHost host = home();
		// The e-mail is set at the server first, because the recovery below compares it with the
		// address entered.
		ask("updateuserinfo", "{'token':'" + session().getToken() + "','email':'me@example.com'}");
		profile(host).findViewById(R.id.bt_changeuser).performClick();
		host.waitFor(UserLoginActivity.class, 5000).findViewById(R.id.forget_bt).performClick();
		UserForgetPasswordActivity forgot = host.waitFor(UserForgetPasswordActivity.class, 5000);
		// Each bad pair is matched by index with the message it must show; both empty gives the
		// e-mail error and an empty account with a valid e-mail gives the account error, so the
		// e-mail is checked before the account.
		String[][] bad = { { "", "" }, { "", "me@example.com" }, { session().getAccount(), "me@example" } };
		int[] says = { R.string.email_err, R.string.account_err, R.string.email_err };
		for (int i = 0; i < bad.length; i++) {
			type(forgot, R.id.m_account, bad[i][0]);
			type(forgot, R.id.m_email, bad[i][1]);
			press(forgot, R.string.lb_submit);
			assertEquals(str(says[i]), text(forgot, R.id.myerr));
		}
		// The account field still holds the session account from the last bad pair, so only the
		// e-mail changes; a valid address that is not the account's is refused in a toast.
		type(forgot, R.id.m_email, "you@example.com");
		press(forgot, R.string.lb_submit);
		assertTrue(toast(host, R.string.forget_password_err_user));
		type(forgot, R.id.m_email, "me@example.com");
		press(forgot, R.string.lb_submit);
		assertTrue(toast(host, R.string.forget_password_suc));
		// After a successful request the screen closes back to the login screen.
		assertNotNull(host.waitFor(UserLoginActivity.class, 5000));
	}

	/** J19: the profile's password screen shows the initial password, refuses bad input and changes it at the stand-in. */
	@Test
	public void changesPassword() throws Exception {
		AppHost host = home();
		String account = session().getAccount();
		// The initial password is read through MarketDB, and the reset screen shows it in plain
		// text after its label.
		String initial = MarketDB.UserGetAccountInfo(account).getPass();
		profile(host).findViewById(R.id.bt_forgotpassword).performClick();
		UserResetPasswordActivity reset = host.waitFor(UserResetPasswordActivity.class, 5000);
		assertEquals(str(R.string.register_pwd_text) + initial, text(reset, R.id.user_registe_pwd));
		// Each bad triple is matched by index with its message: a new password that is too short,
		// a repeat that does not match, and a new password equal to the old one.
		String[][] bad = { { initial, "12", "12" }, { initial, "newpass1", "newpass2" }, { initial, initial, initial } };
		int[] says = { R.string.new_hint_errornew, R.string.new_hint_missfor, R.string.new_hint_oldpassions };
		for (int i = 0; i < bad.length; i++) {
			type(reset, R.id.password_old, bad[i][0]);
			type(reset, R.id.password_new, bad[i][1]);
			type(reset, R.id.password_mew_again, bad[i][2]);
			press(reset, R.string.lb_submit);
			assertEquals(str(says[i]), text(reset, R.id.new_hint_error));
		}
		// A wrong old password passes these checks and is refused in a toast instead of the error
		// field.
		type(reset, R.id.password_old, "wrong1");
		type(reset, R.id.password_new, "newpass1");
		type(reset, R.id.password_mew_again, "newpass1");
		press(reset, R.string.lb_submit);
		assertTrue(toast(host, R.string.new_hint_error));
		// Only the old password changes here; both new fields still hold newpass1.
		type(reset, R.id.password_old, initial);
		press(reset, R.string.lb_submit);
		assertTrue(toast(host, R.string.new_hint_success));
		assertNotNull(host.waitFor(UserInfoManageActivity.class, 5000));
		UserAccount stored = MarketDB.UserGetAccountInfo(account);
		// The stored password becomes the MD5 of newpass1, Isinitialpass becomes 2, and the server
		// answers a login with that MD5 with ret "0".
		assertEquals(md5("newpass1"), stored.getPass());
		assertEquals(2, stored.getIsinitialpass());
		assertEquals("0", ask("userlogin", "{'account':'" + account + "','pass':'" + md5("newpass1") + "'}").get("ret").getAsString());
	}

	/** J21: the profile's help icon shows the stand-in's credit rules; Close returns. */
	@Test
	public void showsCreditRules() throws Exception {
		AppHost host = home();
		profile(host).findViewById(R.id.mainmarket_explain).performClick();
		UserHelpActivity help = host.waitFor(UserHelpActivity.class, 5000);
		// The rules arrive asynchronously, so until waits for the title text the server supplies.
		assertTrue(host.until(() -> text(help, R.id.agreement_title).equals("How to earn points"), 5000));
		assertTrue(text(help, R.id.agreement_content).contains("Comment: +5"));
		press(help, R.string.lb_close);
		assertNotNull(host.waitFor(UserInfoManageActivity.class, 5000));
	}

	/** Opens an app's detail screen from the home screen's recommended apps. */
	private static GameDetailActivity openApp(AppHost host, String name) {
		// Waits up to ten seconds for the recommended list to show the named app, then clicks the
		// icon in the same item as that name; the detail screen counts as ready once
		// right_one_layout has a click listener.
		View apps = host.waitFor(MainActivity.class, 5000).findViewById(R.id.app_owv);
		assertTrue(host.until(() -> find(apps, name) != null, 10000));
		((View) find(apps, name).getParent()).findViewById(R.id.itemicon).performClick();
		GameDetailActivity detail = host.waitFor(GameDetailActivity.class, 5000);
		assertTrue(host.until(() -> detail.findViewById(R.id.right_one_layout).hasOnClickListeners(), 10000));
		return detail;
	}

	/**
	 * Opens the More tab from HomeActivity, taps the given row and returns the screen that the row
	 * opens.
	 */
	private static <T extends Activity> T more(AppHost host, int row, Class<T> screen) {
		host.waitFor(HomeActivity.class, 5000).findViewById(R.id.moretab).performClick();
		host.waitFor(MoreActivity.class, 5000).findViewById(row).performClick();
		return host.waitFor(screen, 5000);
	}

	/** J14: the detail screen's favourite button adds the app; More > favourites lists it; its popup removes it. */
	@Test
	public void keepsFavourites() {
		AppHost host = home();
		GameDetailActivity detail = openApp(host, "Chess Master");
		// right_one_layout adds the app to the favourites; back then leaves the detail screen.
		detail.findViewById(R.id.right_one_layout).performClick();
		back(detail);
		AppFavorActivity favourites = more(host, R.id.more_download_faver, AppFavorActivity.class);
		ListView list = favourites.findViewById(R.id.ApplicationList);
		// The list fills asynchronously, and exactly one item is expected: the app just added.
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Chess Master", ((App) list.getAdapter().getItem(0)).getRn());
		// Clicking the item opens a popup whose first button removes the favourite; register_view
		// is shown once the list is empty, and the account's stored favourites are empty too.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.app_detail_more_menu_btn1).performClick();
		assertTrue(host.until(() -> favourites.findViewById(R.id.register_view).isShown(), 5000));
		assertTrue(MarketDB.FavoritesGetItemList(session().getAccount()).isEmpty());
	}

	/** J15 and J35: the comments page, posting a comment, the comment listed from the stand-in, its credit and the home badge. */
	@Test
	public void postsCommentAndEarnsCredit() {
		AppHost host = home();
		// main_user is the home icon whose drawable changes to show a badge.
		NotifyImageView user = host.waitFor(MainActivity.class, 5000).findViewById(R.id.main_user);
		// The start's sign-up points lit the badge; the profile clears it.
		userIcon(host);
		// Visiting the profile clears the badge lit by the sign-up points, so plain is the
		// unbadged drawable to compare against later.
		back(host.waitFor(UserInfoManageActivity.class, 5000));
		Drawable plain = user.getDrawable();
		// The credit total before commenting, so the test can check that the comment adds exactly
		// 5.
		int before = CreditMgr.getTotalScores();
		GameDetailActivity detail = openApp(host, "Chess Master");
		// The comments tab is opened and one step is run before the button that leads to the post
		// screen can be pressed.
		detail.findViewById(R.id.message_board_tab).performClick();
		host.step();
		press(detail, R.string.label_GotoCommentActivity);
		GotoCommentActivity post = host.waitFor(GotoCommentActivity.class, 5000);
		// Submitting with no text gives the commenttip toast.
		post.findViewById(R.id.ok).performClick();
		assertTrue(toast(host, R.string.commenttip));
		// nanoTime makes the text unique, so the first item in the list can only match this post.
		String words = "Great chess " + System.nanoTime();
		type(post, R.id.edittext_suggest, words);
		post.findViewById(R.id.ok).performClick();
		assertTrue(toast(host, R.string.thanks));
		ListView list = detail.findViewById(R.id.ApplicationList);
		// The new comment must come back from the server as the first item in the detail screen's
		// list.
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& words.equals(((Comment) list.getAdapter().getItem(0)).getRc()), 5000));
		// The credit toast names the task and the 5 points earned, and the total rises by exactly
		// 5.
		assertTrue(toast(host, String.format(str(R.string.text_TOAST_MSG), "Comment Chess Master", 5)));
		assertEquals(before + 5, CreditMgr.getTotalScores());
		back(detail);
		host.waitFor(MainActivity.class, 5000);
		// Back home, the badge is lit again; opening the profile restores the very same plain
		// drawable, and the profile's credit shows the new total.
		assertNotSame(plain, user.getDrawable());
		userIcon(host);
		UserInfoManageActivity profile = host.waitFor(UserInfoManageActivity.class, 5000);
		assertSame(plain, user.getDrawable());
		assertTrue(host.until(() -> text(profile, R.id.userinfomanage_credit).contains("" + (before + 5)), 5000));
	}

	/** J30: More > feedback sends the text with the session's token to the stand-in, then thanks and closes. */
	@Test
	public void sendsFeedback() throws Exception {
		AppHost host = home();
		FeedbackActivity feedback = more(host, R.id.more_feedback, FeedbackActivity.class);
		// Submitting with no text leaves the screen open.
		feedback.findViewById(R.id.ok).performClick();
		assertFalse(feedback.isFinishing());
		String words = "Lists load slowly " + System.nanoTime();
		type(feedback, R.id.edittext_suggest, words);
		type(feedback, R.id.edittext_contact, "ann@example.com");
		feedback.findViewById(R.id.ok).performClick();
		assertTrue(feedback.isFinishing());
		// The stand-in keeps feedback to itself: look at its store.
		Object server = AppHost.server();
		// The server's private feedback list is read by reflection, and its string form must
		// contain both the text and the session's token.
		List<?> got = ReflectionHelpers.getField(server, "feedback");
		assertTrue(host.until(() -> got.toString().contains(words), 5000));
		assertTrue(got.toString().contains(session().getToken()));
	}
}
