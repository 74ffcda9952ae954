/*
 * Lets a user request password recovery by account and email. Input is validated locally, and then
 * an AsyncTask calls the market service's UserGetbackPwd off the UI thread. The task turns a
 * Boolean or exception outcome into handler messages 0, 1 or 2, and the handler shows the matching
 * toast. The status flag stays false while a request is in flight, so repeated taps do not start a
 * second task.
 */
package com.melsanix.main.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.UserLawfulUtil;
import com.melsanix.main.util.Util;

public class UserForgetPasswordActivity extends BaseActivity {

	
	private EditText account;
	private EditText email;
	private TextView err;
	/**
	 * True when no recovery request is running. It is false from execute until onPostExecute.
	 */
	private boolean status=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forgetpassword);
		init();
	}
	
	private ProgressDialog proDialog;
	private void init() {
		mOnClickListener listener = new mOnClickListener(); 
		account  = (EditText) this.findViewById( R.id.m_account );
		// Tapping either field hides the error line left by a failed validation.
		account .setOnClickListener(listener);
		email = (EditText) this.findViewById( R.id.m_email );
		email .setOnClickListener(listener);
		err = (TextView) this.findViewById( R.id.myerr );
		
		//隐藏下载进度条。
		this.findViewById(R.id.m_progressLayout).setVisibility(View.GONE);
	}
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			err.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Checks run in a fixed order: empty email, then empty account, then email format. For
	 * example, an email of "   " with an empty account shows only email_err.
	 */
	public void onClickBut(View v){
		String Email=email.getText().toString();
		String Account=account.getText().toString();
		if(Email==null||Email.trim().length()<=0){
			err.setText(R.string.email_err);
			err.setVisibility(View.VISIBLE);
			return;
		}
		if(Account==null||Account.trim().length()<=0){
			err.setText(R.string.account_err);
			err.setVisibility(View.VISIBLE);
			return;
		}
		if(UserLawfulUtil.isEmail(Email)==false){
			err.setText(R.string.email_err);
			err.setVisibility(View.VISIBLE);
			return;
		}
		
		UserInfo info=new UserInfo();
		info.setAccount(Account);
		info.setEmail(Email);
		// A request is already running, so this tap is ignored without feedback.
		if(status==false){//同步在运行，请等待
			return;
		}
		SyncForgetPasswordTask ForgetPasswordTask =new SyncForgetPasswordTask(this, info,handler);
		if(ForgetPasswordTask!=null){
			status=false;
	         ForgetPasswordTask .execute();
		}
		
	}
	
	
	
	
	private class SyncForgetPasswordTask extends AsyncTask<Void, Void, Object>{
		private Context context;
		private UserInfo info;
		private Handler handler;
		
		public SyncForgetPasswordTask(Context context, UserInfo info,Handler handler){
			this.context=context;
			this.info=info;
			this.handler=handler;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			//有网络时显示进度框
			if(Util.checkNet(context)){
				// The dialog appears only when a network is detected, and closeDialog tolerates
				// its absence.
				startDialog(context);
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object o = null;
			try {
				o = Singletons.getMarketService().UserGetbackPwd(info,context);
			} catch (ServiceException e) {
				e.printStackTrace();
				// Returning the exception as the result lets onPostExecute choose a message by its
				// type.
				o=e;
			} catch (NetworkException e) {
				e.printStackTrace();
				o=e;
			}
			return o;
		}

		@Override
		protected void onPostExecute(Object o) {
			closeDialog();
			status=true;
			
			// Only Boolean results and the two caught exception types are reported. A null or
			// other result leads to no message.
			if(o instanceof Boolean){
				handler.sendMessage(handler.obtainMessage(0, o));
			}else if(o instanceof ServiceException){
				handler.sendEmptyMessage(2);
			}else if(o instanceof NetworkException){
				handler.sendEmptyMessage(1);
			}
			
		}
		
	}
	
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg==null)
				return ;
			switch (msg.what) {
			case 0:
				// Success shows a toast and closes the screen. A false result shows the user error
				// and keeps the form open for another try.
				if(msg.obj instanceof Boolean){
					status=true;
					Boolean b=(Boolean) msg.obj;
					if(b){
						Toast.makeText(UserForgetPasswordActivity.this, R.string.forget_password_suc, Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(UserForgetPasswordActivity.this, R.string.forget_password_err_user, Toast.LENGTH_LONG).show();
                      
					}
				}
				break;
			case 1://提示网络不佳
			    Toast.makeText(getApplicationContext(),R.string.make_sure_your_network, Toast.LENGTH_LONG).show();
			    break;
			// Message 2 reports a failure on the service side.
			case 2:
			    Toast.makeText(getApplicationContext(),R.string.toast_server_error, Toast.LENGTH_LONG).show();
			    break;
			
			default:
				break;
			}
			
		}
		
	};
	
	private void startDialog(Context context){
		proDialog = new ProgressDialog(context);
		proDialog.setProgress(1);
		proDialog.setTitle(R.string.send_forgetpassword_to);
		proDialog.setProgress(59);
		proDialog.setCancelable(true);
		proDialog.setIndeterminate(true);
		proDialog.show();
	}
	
	
	private void closeDialog(){
		// Safe to call when startDialog never ran, because proDialog may be null.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Explicitly finishes after the default back handling.
		finish();
	}
}
