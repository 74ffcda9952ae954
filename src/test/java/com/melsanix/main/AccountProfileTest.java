/*
 * Robolectric test of the profile screen. Each field's editor is opened from the profile and fed
 * bad values that must show their messages; the good value is then saved, and the server's copy is
 * polled until it holds that value. The portrait picker is then driven through a cancelled gallery
 * pick and a camera result, and the uploaded picture is decoded from the Base64 text the server
 * stores. Last, the profile is reopened as a new activity to check that it shows what was saved.
 */
package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static com.melsanix.main.AppHost.home;
import static com.melsanix.main.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import com.google.gson.JsonObject;
import com.melsanix.main.ui.MainActivity;
import com.melsanix.main.ui.UserInfoManageActivity;
import com.melsanix.main.ui.UserInfoSelectPortraitActivity;
import com.melsanix.main.ui.UserInfoSetingActivity;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the profile screen, its field editors and the portrait picker. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
	/**
	 * Set at the start of the test, before edit is called, because edit waits on this host.
	 */
	private AppHost host;

	/** The profile as the stand-in holds it. */
	private static JsonObject stored() {
		// The server's profile for the current session token, as JSON with keys such as nn, sex,
		// loc, email, mobile and pic.
		return ask("getuserinfo", "{'token':'" + session().getToken() + "'}");
	}

	/** Opens a field's editor from the profile, checks its title, tries each bad value, then saves the good one. */
	private void edit(int row, int title, String good, String key, String... badThenMessage) throws Exception {
		UserInfoManageActivity profile = host.waitFor(UserInfoManageActivity.class, 5000);
		profile.findViewById(row).performClick();
		UserInfoSetingActivity editor = host.waitFor(UserInfoSetingActivity.class, 5000);
		assertEquals(str(title), text(editor, R.id.title_text));
		// badThenMessage alternates a value with its expected message and is read in pairs; the
		// nickname call, for example, checks an empty name and then a 21-letter one.
		for (int i = 0; i < badThenMessage.length; i += 2) {
			type(editor, R.id.filldata, badThenMessage[i]);
			press(editor, R.string.lb_save);
			// A refused value must keep the editor open and show its message in user_error.
			assertFalse(editor.isFinishing());
			assertEquals(badThenMessage[i + 1], text(editor, R.id.user_error));
		}
		// Sex has no text field, so the first radio button is clicked, and its stored value is
		// expected to equal the good string "1".
		if (key.equals("sex")) {
			((RadioGroup) editor.findViewById(R.id.user_gender_group)).getChildAt(0).performClick();
		} else {
			type(editor, R.id.filldata, good);
		}
		press(editor, R.string.lb_save);
		// The save is checked at the server, and the key is passed as the failure message so that
		// a failing field is named.
		assertTrue(key, host.until(() -> good.equals(stored().get(key).getAsString()), 5000));
	}

	@Test
	public void editsProfileAndPortrait() throws Exception {
		// host must be set here, before any call to edit.
		host = home();
		String account = session().getAccount();
		userIcon(host);
		UserInfoManageActivity profile = host.waitFor(UserInfoManageActivity.class, 5000);
		assertTrue(host.until(() -> text(profile, R.id.userinfomanage_name).endsWith(account), 5000));
		edit(R.id.userinfomanage_nickname, R.string.personal_nickname, "Ann", "nn",
				"", str(R.string.user_err_nickname_not_Lawful), "abcdefghijklmnopqrstu", str(R.string.user_err_nick_length));
		// Sex and address pass no bad values, so only their saves are checked.
		edit(R.id.userinfomanage_sex, R.string.personal_gender, "1", "sex");
		edit(R.id.userinfomanage_address, R.string.personal_address, "1 Main St", "loc");
		edit(R.id.userinfomanage_email, R.string.personal_email, "ann@example.com", "email",
				"ann@", str(R.string.user_err_email_not_Lawful));
		edit(R.id.userinfomanage_phone, R.string.personal_phonenumber, "13800138000", "mobile",
				"12345", str(R.string.user_err_phonenumber_not_Lawful));

		// The portrait: the picker lists gallery and camera; a cancelled gallery keeps it open, a camera shot is uploaded.
		profile.findViewById(R.id.userinfomanage_portrait).performClick();
		UserInfoSelectPortraitActivity picker = host.waitFor(UserInfoSelectPortraitActivity.class, 5000);
		ListView list = picker.findViewById(R.id.user_portrait_list_search);
		assertEquals(2, list.getAdapter().getCount());
		// Item 0 is the gallery; the step lets the picker start it, and the outgoing intent is
		// taken from host.external.
		list.performItemClick(null, 0, 0);
		host.step();
		Intent gallery = host.external.remove(0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// A cancelled result must leave the picker on top.
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		host.step();
		assertSame(picker, host.top());
		// Item 1 is the camera; its result carries a 120 by 90 bitmap in the data extra.
		list.performItemClick(null, 1, 1);
		host.step();
		Intent camera = host.external.remove(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		// pic stays empty until the upload arrives; it is then decoded with the MIME decoder,
		// which accepts line breaks, and the sent picture's width must equal the portrait view's
		// width.
		assertTrue(host.until(() -> !stored().get("pic").getAsString().isEmpty(), 5000));
		byte[] png = Base64.getMimeDecoder().decode(stored().get("pic").getAsString());
		Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
		View portrait = profile.findViewById(R.id.userinfomanage_portrait);
		assertEquals(portrait.getWidth(), sent.getWidth());

		// Reopened, the screen shows what was stored.
		back(profile);
		// The home label has picked up the nickname saved above.
		assertTrue(text(host.waitFor(MainActivity.class, 5000), R.id.home_user).contains("Ann"));
		userIcon(host);
		UserInfoManageActivity again = host.waitFor(UserInfoManageActivity.class, 5000);
		// A new profile instance loads its values again, so its hints show what was stored, with
		// sex "1" shown as 男.
		assertNotSame(profile, again);
		assertTrue(host.until(() -> text(again, R.id.userinfomanage_nickname_hint).equals("Ann"), 5000));
		assertEquals("男", text(again, R.id.userinfomanage_sex_hint));
		assertEquals("1 Main St", text(again, R.id.userinfomanage_address_hint));
		assertEquals("ann@example.com", text(again, R.id.userinfomanage_email_hint));
		assertEquals("13800138000", text(again, R.id.userinfomanage_phone_hint));
	}
}
