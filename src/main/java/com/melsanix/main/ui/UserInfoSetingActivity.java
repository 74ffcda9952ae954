/*
 * Lets the user edit one profile field (nickname, email, phone, address or gender), chosen by a
 * view id passed in the "flag" extra and prefilled from a serialized UserInfo extra. onCreate
 * binds the views, then setlayout sets up the text editor for that field, or shows the gender
 * radio group instead. On save, onClick reads the text, or for gender maps the checked radio id to
 * "1" or "2". CheckoutComment validates the value, and a valid value goes back to the caller under
 * "comment" with RESULT_OK.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.util.UserLawfulUtil;

public class UserInfoSetingActivity extends Activity implements TextWatcher {
	private EditText fillComment;
	private TextView err;
	/**
	 * View id of the field being edited, read from the "flag" extra. It is 0 when the extra is
	 * absent, which matches no case, so the screen keeps its default title and hint.
	 */
	private int flag;
	/**
	 * Id of the last checked gender radio button, written by mOnCheckedChangeListener. It stays 0
	 * until a button is checked, and onClick maps any value other than user_fmale to "1".
	 */
	private int id;
	private UserInfo info;
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information_view);
		init();
		flag = this.getIntent().getIntExtra("flag", 0);
		info = (UserInfo) this.getIntent().getExtras().getSerializable("UserInfo");
		setlayout(flag);

	}

	/**
	 * Picks the title, hint and current value for the field. For an unknown id the title stays 0
	 * and nothing below touches the views. Only email sets mark, so only email gets the text
	 * watcher that switches between small hint text and normal-size text.
	 */
	private void setlayout(int flags) {
		int title = 0;
		int hint = 0;
		String value = null;
		boolean mark = false;
		if (info == null) {
			info = new UserInfo();
		}
		switch (flags) {
		case R.id.userinfomanage_nickname:
			title = R.string.personal_nickname;
			hint = title;
			value = info.getNn();
			break;
		case R.id.userinfomanage_email:
			title = R.string.personal_email;
			hint = R.string.personal_surplus_about;
			value = info.getEmail();
			mark = true;
			fillComment.setHeight(80);
			break;
		case R.id.userinfomanage_phone:
			title = R.string.personal_phonenumber;
			hint = R.string.personal_surplus_phonenumber;
			value = info.getMobile();
			fillComment.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case R.id.userinfomanage_address:
			title = R.string.personal_address;
			hint = R.string.personal_surplus_address;
			value = info.getLoc();
			fillComment.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case R.id.userinfomanage_sex:
			title = R.string.personal_gender;
			hint = title;
			value = info.getSexCH();
			View Gender = findViewById(R.id.user_gender);
			RadioGroup gr = (RadioGroup) this.findViewById(R.id.user_gender_group);
			Gender.setVisibility(View.VISIBLE);
			fillComment.setVisibility(View.GONE);
			// The listener is registered before the prefill below calls setChecked, so checking
			// the stored gender also records its id in the id field; "男" checks child 0 and "女"
			// checks child 1.
			mOnCheckedChangeListener mListener = new mOnCheckedChangeListener();
			gr.setOnCheckedChangeListener(mListener);
			if (value != null && !"".equals(value)) {
				if (value.equals("男")) {
					RadioButton male = (RadioButton) gr.getChildAt(0);
					male.setChecked(true);
				} else if (value.equals("女")) {
					RadioButton felmle = (RadioButton) gr.getChildAt(1);
					felmle.setChecked(true);
				}
			}
			break;
		}

		if (title != 0) {
			text.setText(title);
			if (value != null && !value.trim().equals("")) {
				fillComment.setHint(this.getResources().getString(hint));
				fillComment.setText(value);
				// Selects the whole prefilled value so the first keystroke replaces it.
				fillComment.setSelection(0, value.length());
				fillComment.setSelectAllOnFocus(true);
				fillComment.setTextSize(16);
				if (mark) {
					fillComment.addTextChangedListener(this);
				}

			} else {
				fillComment.setHint(this.getResources().getString(hint));
				if (mark) {
					fillComment.setTextSize(10);
					fillComment.addTextChangedListener(this);
				}
			}
		}
	}

	private void init() {
		fillComment = (EditText) this.findViewById(R.id.filldata);
		err = (TextView) this.findViewById(R.id.user_error);
		text = (TextView) this.findViewById(R.id.title_text);
		text.setText(this.getTitle());
		fillComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				err.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Any clicked view other than the save button just finishes without setting a result. A save
	 * that fails validation returns early and leaves the screen open.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savenewcomment:
			String Comment = fillComment.getText().toString().trim();
			if (flag == R.id.userinfomanage_sex) {
				if (id == R.id.user_fmale) {
					Comment = "2";
				} else {
					Comment = "1";
				}
			}
			if (CheckoutComment(Comment)) {
				Intent intent = new Intent();
				intent.putExtra("comment", Comment);
				setResult(RESULT_OK, intent);
			} else {
				return;
			}
		}
		finish();
	}

	/**
	 * Empty input is accepted for every field except nickname, which is always validated; for
	 * example, an empty address returns true without calling isAddress. On failure the matching
	 * error text is shown, except for gender, which has no message. An invalid nickname that is
	 * non-null and at most 20 characters gets the format error; a longer one gets the length
	 * error.
	 */
	private boolean CheckoutComment(String value) {
		boolean flags = true;
		if (isEmpty(value) || flag == R.id.userinfomanage_nickname) {
			int flags_err = 0;
			switch (flag) {
			case R.id.userinfomanage_address:
				if (UserLawfulUtil.isAddress(value)) {
					return true;
				}
				flags_err = R.string.user_err_addr_not_Lawful;
				break;
			case R.id.userinfomanage_nickname:
				if (UserLawfulUtil.isNickName(value)) {
					return true;
				}
				flags_err = (value != null && value.length() <= 20) ? R.string.user_err_nickname_not_Lawful
						: R.string.user_err_nick_length;
				break;
			case R.id.userinfomanage_email:
				if (UserLawfulUtil.isEmail(value)) {
					return true;
				}
				flags_err = R.string.user_err_email_not_Lawful;
				break;
			case R.id.userinfomanage_phone:
				if (UserLawfulUtil.isPhone(value)) {
					return true;
				}
				flags_err = R.string.user_err_phonenumber_not_Lawful;
				break;
			case R.id.userinfomanage_sex:
				if (value.equals("1") || value.equals("2")) {
					return true;
				}
				break;
			}
			if (flags_err != 0) {
				err.setVisibility(View.VISIBLE);
				err.setText(flags_err);
			}
			flags = false;
		}
		return flags;
	}

	// true when the value has content
	private boolean isEmpty(String value) {
		return (value != null && value.length() > 0) ? true : false;
	}

	class mOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			id = checkedId;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Registered only for email: the text is 10sp while the field is blank or whitespace, and 16sp
	 * once it has content.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str != null && str.trim().length() > 0) {
			fillComment.setTextSize(16);
		} else {
			fillComment.setTextSize(10);
		}
	}
}
