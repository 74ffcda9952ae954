/*
 * Signs a user in with an account name and password. Stored accounts from MarketDB prefill the
 * name field and fill a dropdown toggled by the arrow button. onClickLogin checks both inputs,
 * hashes the password with MD5 and runs SyncUserLoginTask, which calls the market service off the
 * main thread and posts the outcome to handler. The handler reports the result; on success it
 * stores the credit total and finishes with RESULT_OK. The status flag blocks a second login until
 * the handler has processed a result.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.pojo.UserLoginResult;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.MD5Util;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.UserLawfulUtil;
import com.melsanix.main.util.Util;

/**
 * 用户登入界面，以用户账号、密码进行账号登入。
 */
public class UserLoginActivity extends BaseActivity {

	private AutoCompleteTextView name;
	private ImageView more;
	private EditText password;
	private TextView err;
	private ProgressDialog proDialog;
	/**
	 * Saved account names from MarketDB; the first one prefills the name field.
	 */
	private String[] namas;
	private CheckBox checkbox_isautologin;
	/**
	 * True while the account dropdown is treated as open. The arrow button flips it; typing in the
	 * name field or touching a row clears it.
	 */
	private boolean isShowUserList = false;
	/**
	 * True when no login request is in flight; cleared in onClickLogin and set back by the
	 * handler.
	 */
	private boolean status = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		inint();
	}

	/**
	 * Order matters here: namas must be loaded before initWidget reads it.
	 */
	private void inint() {
		name = (AutoCompleteTextView) findViewById(R.id.account_input);
		more = (ImageView) findViewById(R.id.default_user_list_bt);
		password = (EditText) findViewById(R.id.password_input);
		err = (TextView) findViewById(R.id.password_error);
		View titleLogin = findViewById(R.id.title_login_bt);
		View forgetPwd = findViewById(R.id.forget_bt);
		checkbox_isautologin = (CheckBox) findViewById(R.id.checkbox_isautologin);
		namas = MarketDB.UserGetAllAccounts();
		initWidget();
		OnClickListener();
		titleLogin.setVisibility(View.GONE);
		password.setOnFocusChangeListener(new mOnFocusChangeListener());
		forgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickForgetPwd(v);
			}
		});
	}

	/**
	 * With no stored accounts, the arrow button gets no listener and the name watcher is not
	 * added. setText runs before the watcher is attached, so the prefill neither hides the error
	 * nor closes the dropdown.
	 */
	private void initWidget() {
		if (namas != null && namas.length > 0) {
			mOnClickListener listener = new mOnClickListener();
			name.setText(namas[0]);
			name.addTextChangedListener(new mTextWatcher());
			more.setOnClickListener(listener);
		}
	}

	/**
	 * Shows only the first failing check (name first, then password) in err and stops. Only when
	 * both pass is the password replaced by its MD5 hash before it is sent.
	 */
	public void onClickLogin(View v) {
		boolean isautologin = false;
		String Pass = password.getText().toString().trim();
		String Name = name.getText().toString().trim();
		if (!UserLawfulUtil.isName(Name)) {
			err.setText(R.string.forget_hint_username);
			err.setVisibility(View.VISIBLE);
		} else if (!UserLawfulUtil.isPassword(Pass)) {
			err.setText(R.string.user_err_invalid_passwd);
			err.setVisibility(View.VISIBLE);
		} else {
			if (checkbox_isautologin != null && checkbox_isautologin.isChecked()) {
				isautologin = true;
			}
			Pass = MD5Util.CreateMD5(Pass.getBytes());
			UserAccount userAccount = new UserAccount();
			userAccount.setAccount(name.getText().toString().trim());
			userAccount.setFinalPassword(Pass);
			// Ignores the tap while a previous login is still pending.
			if (status) {
				SyncUserLoginTask UserLoginTask = new SyncUserLoginTask(this,
						userAccount, isautologin, handler);
				if (UserLoginTask != null) {
					status = false;
					UserLoginTask.execute();
				}
			}
		}

	}

	class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.default_user_list_bt) {
				// 用来显示默认账号列表
				if (isShowUserList) {
					name.dismissDropDown();
					more.setImageResource(R.drawable.arrow_down);
					isShowUserList = false;
				} else {
					mArrayAdapter adapter = new mArrayAdapter(
							UserLoginActivity.this,
							android.R.layout.simple_dropdown_item_1line, namas);
					name.setAdapter(adapter);
					name.showDropDown();
					more.setImageResource(R.drawable.arrow_down);
					isShowUserList = true;
				}
			} else if (id == R.id.account_input) {
				if (err != null && err.getVisibility() == View.VISIBLE) {
					err.setVisibility(View.GONE);
				}
			}
		}
	}

	class mArrayAdapter extends ArrayAdapter<String> {
		private mArrayAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Each row's touch listener marks the list closed and resets the arrow image. Returning
		 * false lets the normal item selection still happen.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					more.setImageResource(R.drawable.arrow_up);
					isShowUserList = false;
					return false;
				}
			});
			return view;
		};
	}

	class mTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			if (err != null && err.getVisibility() == View.VISIBLE) {
				err.setVisibility(View.GONE);
			}

		}

		/**
		 * Typing into the name field closes an open dropdown.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (isShowUserList) {
				name.dismissDropDown();
				more.setImageResource(R.drawable.arrow_down);
				isShowUserList = false;
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (err != null && err.getVisibility() == View.VISIBLE) {
				err.setVisibility(View.GONE);
			}

		}
	}

	class mOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			err.setVisibility(View.GONE);
		}
	}

	private void OnClickListener() {
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HoLog.i("", "");
				err.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 当用户点击忘记密码，进行界面跳转，实现密码找回
	 * 
	 * @param v
	 *            忘记密码按钮
	 */
	private void onClickForgetPwd(View v) {
		Intent intent = new Intent(this, UserForgetPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 处理登入任务的结果，并提示用户
	 */
	private Handler handler = new Handler() {
		// what 0 carries a UserLoginResult, where getRet() of 0 means success and any other code
		// shows that result's description. what 1 is a network failure with a toast, and 2 is a
		// service error with no message. Each case re-enables login, but case 0 does so only when
		// obj really is a UserLoginResult.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0: {
					if (msg.obj instanceof UserLoginResult) {
						UserLoginResult Ret = (UserLoginResult) msg.obj;
						if (Ret.getRet() == 0) {
							Toast.makeText(UserLoginActivity.this,
									R.string.user_info_login_successful,
									Toast.LENGTH_LONG).show();
							CreditMgr.setTotalScores(Ret.getCreditinfo()
									.getTotalScores());
							UserLoginActivity.this.setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(UserLoginActivity.this,
									Ret.getDesc(), Toast.LENGTH_LONG).show();
						}
						status = true;
					}
					break;
				}
				case 1: {
					Toast.makeText(getApplicationContext(),
							R.string.net_connect_error, Toast.LENGTH_LONG)
							.show();
					status = true;
					break;
				}
				case 2: {
					status = true;
					break;
				}
				default:
					break;
				}
			}
		};
	};

	// 摧毁ProgressDialog，ProgressDialog创建必须传入一个上下文类型。

	@Override
	protected void onPause() {
		// Dismisses the progress dialog whenever the screen leaves the foreground, so it is not
		// left showing over a paused activity.
		super.onPause();
		closeDialog();
	};

	/**
	 * Creates a new dialog on every call. Because it is cancelable, the user can dismiss it while
	 * the request keeps running.
	 */
	private void startDialog(Context context) {
		proDialog = new ProgressDialog(context);
		proDialog.setProgress(1);
		proDialog.setTitle(R.string.user_login_dialog);
		proDialog.setProgress(59);
		proDialog.setCancelable(true);
		proDialog.setIndeterminate(true);
		proDialog.show();
	}

	private void closeDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	private class SyncUserLoginTask extends AsyncTask<Void, Void, Object> {
		private Handler handler;
		private UserAccount ua;
		private Context context;
		private boolean isAutoLogin;

		public SyncUserLoginTask(Context context, UserAccount ua,
				boolean isAutoLogin, Handler handler) {
			super();
			this.context = context;
			this.ua = ua;
			this.handler = handler;
			this.isAutoLogin = isAutoLogin;
		}

		// 当网络连接存在对连接框进行显示
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only when Util.checkNet reports a connection; closeDialog copes
			// with a dialog that was never created.
			if (Util.checkNet(context)) {
				startDialog(context);
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result = null;
			try {
				result = Singletons.getMarketService().UserLogin(ua,
						isAutoLogin, context);
			} catch (ServiceException e) {
				result = e;
				e.printStackTrace();
			} catch (NetworkException e) {
				result = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			closeDialog();// 去除ProgressDialog
			if (result instanceof UserLoginResult) {
				handler.sendMessage(handler.obtainMessage(0, result));
			} else if (result == null) {
				handler.sendEmptyMessage(1);
			} else if (result instanceof ServiceException) {
				handler.sendEmptyMessage(2);
			} else if (result instanceof NetworkException) {
				handler.sendEmptyMessage(1);
			}
		}
	}

}
