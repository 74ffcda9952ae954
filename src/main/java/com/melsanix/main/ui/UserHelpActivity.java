/*
 * Shows a help text fetched from the market service as a CreditRule. The window drops its title
 * bar, and each onStart runs a new task that hides the content and shows a progress dialog. The
 * task loads the rule in the background. On success it fills the title and body. A null result
 * shows a server-error toast and closes the activity.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.CreditRule;
import com.melsanix.main.util.Singletons;

public class UserHelpActivity extends Activity{
	private TextView title;
	private TextView content;
	private View layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_help);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new task runs on every start, so the text is fetched again whenever the activity
		// returns to the foreground.
		mAsyTask task=new mAsyTask(this);
		task.execute();
	}
	
	private void init() {
		title=(TextView) this.findViewById(R.id.agreement_title);
		content=(TextView) this.findViewById(R.id.agreement_content);
		layout=this.findViewById(R.id.agreement_layout);
	}

	public void agreementCloseClick(View v) {
		this.finish();
	}
	

	class mAsyTask extends AsyncTask<Void, Void, Object>{
		ProgressDialog proDialog;
		Context context;
		private mAsyTask(Context context) {
			super();
			this.context=context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				proDialog = new ProgressDialog(context);
				proDialog.setProgress(1);
				proDialog.setTitle(R.string.toast_loading);
				proDialog.setProgress(59);
				proDialog.setIndeterminate(false);
				proDialog.setCancelable(true);
				proDialog.show();
				// The content stays hidden until onPostExecute has filled it or given up.
				layout.setVisibility(View.GONE);
		}
		@Override
		protected Object doInBackground(Void... params) {
			CreditRule credit=null;
			try {
				credit=Singletons.getMarketService().GetCreditRule(UserHelpActivity.this);
			} catch (ServiceException e1) {
				// Failures are only logged, so credit stays null and onPostExecute takes the error
				// path.
				e1.printStackTrace();
			} catch (NetworkException e1) {
				e1.printStackTrace();
			}
			return credit;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if(result!=null){
				CreditRule credit=(CreditRule) result;
				title.setText(credit.getTitle());
				content.setText(credit.getContent());
			}else{
				Toast.makeText(UserHelpActivity.this, R.string.toast_server_error, Toast.LENGTH_SHORT).show();
				// On a failed load the screen closes, but the code below still dismisses the
				// dialog and shows the layout.
				UserHelpActivity.this.finish();
			}
			//关闭提示框
			if(proDialog!=null){
				proDialog.cancel();
			}
			if(layout!=null){
				layout.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	

	
}
