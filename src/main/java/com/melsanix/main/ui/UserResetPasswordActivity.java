/*
 * Lets the signed-in user change their password, and shows the initial password while the account
 * still uses it. onClickSubmit checks the new and confirmation entries and hashes all three
 * entries with MD5. It then requires the new password to match the confirmation and to differ from
 * the old one before starting SyncChangePasswordTask. The task calls the market service in the
 * background and posts the outcome to handler, which shows a toast and closes the screen only on
 * success. The status flag prevents a second request while one is running.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.util.MD5Util;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.UserLawfulUtil;

/**
 * 按照当前账号，判断是否用户已经修改密码。没有则提示他当前的注册密码，不然只显示其余的。在用户提交密码时
 * 需要检查新旧密码是否同。新密码确认是否同
 * 
 * 流程：进入界面，把账号信息传入，判断是否已经修改过密码，如果还没则显示密码，和修改密码界面（新密码、旧
 * 密码、确认密码）
 */
public class UserResetPasswordActivity extends BaseActivity {

	private TextView pwdRegiter, err;
	private EditText pwdNew, pwdOld, pwdAgein;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reset_password);
		init();
	}

	private void init() {
		pwdNew = (EditText) findViewById(R.id.password_new);
		pwdOld = (EditText) findViewById(R.id.password_old);
		pwdAgein = (EditText) findViewById(R.id.password_mew_again);
		pwdRegiter = (TextView) findViewById(R.id.user_registe_pwd);
		err = (TextView) findViewById(R.id.new_hint_error);
		mOnFocusChangeListener listener = new mOnFocusChangeListener();
		pwdAgein.setOnFocusChangeListener(listener);
		pwdNew.setOnFocusChangeListener(listener);
		pwdOld.setOnFocusChangeListener(listener);
		View titleText = findViewById(R.id.title_login_bt);
		titleText.setVisibility(View.GONE);
		isRegiterPwd();
	}

	// 通过账号信息，查询是否用户进行密码修改
	private void isRegiterPwd() {
		// getIsinitialpass() of 1 means the initial password is still in use, so it is shown after
		// the register_pwd_text label. Without a logged-in account, the label keeps its layout
		// visibility.
		UserAccount user = Singletons.getMarketService().UserGetLoginAccount(this);
		if (user != null) {
			int st = user.getIsinitialpass();
			if (st == 1) {
				String pwd = user.getPass();// 获取初始密码
				String t = getResources().getString(R.string.register_pwd_text);
				pwdRegiter.setText(t + pwd);
				pwdRegiter.setVisibility(View.VISIBLE);
			} else {
				pwdRegiter.setVisibility(View.GONE);
			}
		}
	}

	// 点击进行密码修改
	public void onClickSubmit(View v) {
		String oldPwd, newPwd, newAgian;
		UserAccount user = Singletons.getMarketService().UserGetLoginAccount(this);
		if (user != null) {
			if (!UserLawfulUtil.isPassword(pwdNew.getText().toString())) {
				err.setText(R.string.new_hint_errornew);
				err.setVisibility(View.VISIBLE);
			} else if (!UserLawfulUtil.isPassword(pwdAgein.getText().toString())) {
				err.setText(R.string.new_hint_errornew);
				err.setVisibility(View.VISIBLE);
			} else {
				newAgian = MD5Util.CreateMD5(pwdAgein.getText().toString().getBytes());
				newPwd = MD5Util.CreateMD5(pwdNew.getText().toString().getBytes());
				oldPwd = MD5Util.CreateMD5(pwdOld.getText().toString().getBytes());
				boolean state = UserLawfulUtil.equalsPassword(newPwd, newAgian);
				if (!state) {
					err.setText(R.string.new_hint_missfor);
					err.setVisibility(View.VISIBLE);
				} else if (UserLawfulUtil.equalsPassword(oldPwd, newPwd)) {
					err.setText(R.string.new_hint_oldpassions);
					err.setVisibility(View.VISIBLE);
				} else if (status) {
					status = false;
					SyncChangePasswordTask ChangePasswordTask = new SyncChangePasswordTask(
							this, oldPwd, newPwd, handler);
					if (ChangePasswordTask != null) {
						ChangePasswordTask.execute();
					}
				}
			}
		}

	}

	/**
	 * True when no change request is pending; cleared on submit and reset in onPostExecute.
	 */
	private boolean status = true;

	private Handler handler = new Handler() {
		// what 0 carries the service's Boolean: true shows success and closes the screen, false
		// shows the error toast. what 1 is a network failure and 2 is a service error.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0: {
					if (msg.obj instanceof Boolean) {
						Boolean isntemp = (Boolean) msg.obj;
						if (isntemp) {
							Toast.makeText(UserResetPasswordActivity.this,
									R.string.new_hint_success, Toast.LENGTH_LONG)
									.show();
							finish();
						} else {
							Toast.makeText(UserResetPasswordActivity.this,
									R.string.new_hint_error, Toast.LENGTH_LONG)
									.show();
						}
					}
					break;
				}
				case 1: {
					Toast.makeText(getApplicationContext(),
							R.string.net_connect_error, Toast.LENGTH_LONG)
							.show();
					break;
				}
				case 2: {
					Toast.makeText(getApplicationContext(),
							R.string.new_hint_error, Toast.LENGTH_LONG)
							.show();
					break;
				}
				default:
					break;
				}
			}
		};
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private class SyncChangePasswordTask extends AsyncTask<Void, Void, Object> {

		private String oldPassword;
		private String newPassword;
		private Context context;
		private Handler handler;

		public SyncChangePasswordTask(Context context, String oldPassword,
				String newPassword, Handler handler) {
			this.context = context;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			this.handler = handler;
		}

		/**
		 * Exceptions are returned as the result so onPostExecute can classify them on the main
		 * thread.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			Object result = null;
			try {
				result = Singletons.getMarketService().UserChangePwd(oldPassword,
						newPassword, context);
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
			// status is reset before dispatch, so another submit is allowed as soon as the request
			// ends. This includes the case where the result matches none of the types below and no
			// message is sent.
			status = true;
			if (result instanceof Boolean) {
				handler.sendMessage(handler.obtainMessage(0, result));
			} else if (result instanceof ServiceException) {
				handler.sendEmptyMessage(2);
			} else if (result instanceof NetworkException) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Any focus change in the three password fields hides the error message.
	 */
	class mOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			err.setVisibility(View.GONE);
		}
	}
}
