/*
 * Posts a comment on the item whose id arrives in the "aid" extra, with status "1" when radio1 is
 * checked and "2" otherwise. OK with empty text shows a tip. Otherwise a progress dialog appears
 * and a thread gets the login session and sends the comment with the session token. The thread
 * reports to mHandler: 1 with the CreditInfo in the message data, or 2 on a null result or no
 * session. On 1 the handler sets RESULT_OK, applies credit when the score is positive and
 * finishes; on 2 it shows a failure toast and leaves the screen open for another try.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.network.JSonParser;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.ui.widget.HoProgressDialog;
import com.melsanix.main.usermgr.UserMgr;
import com.melsanix.main.util.Singletons;

public class GotoCommentActivity extends Activity {
	private Button myButtonOK;
	private Button myButtonCancel;
	private EditText myFillComment;
	private RadioGroup commentStatus;
	HoProgressDialog mHoProgressDialog;
	int aid;	
	private UserMgr userMgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gotocomment);
		myButtonOK = (Button) this.findViewById(R.id.ok);
		myButtonCancel =  (Button) this.findViewById(R.id.cancel);
		myFillComment = (EditText) this.findViewById(R.id.edittext_suggest);
		commentStatus = (RadioGroup) this.findViewById(R.id.commentStatus);
		TextView text = (TextView) this.findViewById(R.id.btn_title);
		text.setText(this.getTitle());
		
		// A missing extra gives an aid of 0, which is sent as it is.
		aid = getIntent().getIntExtra("aid", 0);
		userMgr = UserMgr.getInstance();

		if (myButtonOK != null)
			myButtonOK.setOnClickListener(new onUploadingAgree());
		if (myButtonCancel != null)
			myButtonCancel.setOnClickListener(new onUploadingCancel());
	}
	
	
	private class onUploadingAgree implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {			
			final String myComment = myFillComment.getText().toString();			
			String CommentStatus = null;
			// Any checked id other than radio1, including no selection, gives "2".
			if ( commentStatus.getCheckedRadioButtonId() == R.id.radio1) {
				CommentStatus = "1";
			}else{
				CommentStatus = "2";
			}			
			
			if (myComment.length() <= 0) {
				Toast.makeText(GotoCommentActivity.this, R.string.commenttip, 
						Toast.LENGTH_SHORT).show();	
			} else {
				mHoProgressDialog = new HoProgressDialog(GotoCommentActivity.this);
				mHoProgressDialog.show();				
				// Copied into a final local so the anonymous thread can capture it.
				final String status = CommentStatus;
				
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The request runs off the UI thread. Without a login session the handler
						// receives message 2.
						UserSession us = Singletons.getMarketService().UserGetLoginSession(GotoCommentActivity.this);						
						if (us != null) {
							CreditInfo ResultInfo = JSonParser.updateUserComment(aid,myComment,us.getToken(),status, GotoCommentActivity.this);
							Message mMessage = new Message();
							// A non-null result counts as success and travels to the handler under
							// the "zytx_comment_result" key.
							if (ResultInfo != null && !"".equals(ResultInfo)) {
								mMessage.what = 1;
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("zytx_comment_result",  ResultInfo);
								mMessage.setData(mBundle);
							}
							else {
								mMessage.what = 2;
							}
							if(mHandler != null)
								mHandler.sendMessage(mMessage);
						} else if (mHandler != null) {
							mHandler.sendEmptyMessage(2);
						}
					}
				};
				if (thread != null) 
					thread.start();		
			}
		}
		
	}

	private class onUploadingCancel implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {	
			// Finishes without setting a result, so the caller gets the default canceled result.
			GotoCommentActivity.this.finish();
			userMgr = null;	
		}
	}

	/**
	 * Dismisses the progress dialog for both outcomes before showing the toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mHoProgressDialog != null)
			mHoProgressDialog.dismiss();
			if(msg.what == 1) {
				Toast.makeText(GotoCommentActivity.this, R.string.thanks,Toast.LENGTH_SHORT).show();
				GotoCommentActivity.this.setResult(RESULT_OK);
				CreditInfo mCreditInfo = (CreditInfo) msg.getData().getSerializable("zytx_comment_result");
				// Credit changes only when the score is above 0 and a login session still exists;
				// they are recorded under that session's account.
				if(mCreditInfo != null && mCreditInfo.getScore() > 0) {
					UserSession us = Singletons.getMarketService().UserGetLoginSession(GotoCommentActivity.this);
					if(us != null)
						CreditMgr.CreditMgrChanged(GotoCommentActivity.this, mCreditInfo, us.getAccount());
					
				}				
				GotoCommentActivity.this.finish();
			}else if(msg.what == 2) {
				Toast.makeText(GotoCommentActivity.this, R.string.commentFail,Toast.LENGTH_SHORT).show();
			}
		};
	};
	
}
