/*
 * Collects feedback text, contact details and two spinner choices, and sends them with the
 * logged-in user's ID through the market service on a background thread. onCreate sets the layout,
 * finds the views in init, hides the label layout, wires the OK button and fills both spinners
 * from string arrays. Pressing OK with non-empty feedback starts the send, shows a thanks toast
 * and finishes without waiting for the request; with empty feedback nothing happens. The search
 * key is swallowed.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.UserCodeUtil;

//----------------------------------------用户反馈界面类----------------------------------------
public class FeedbackActivity extends BaseActivity {
	
	/**
	 * These views belong to this instance and are set by init().
	 */
	private int screen_width = 0;
	private TextView mysuggest = null;
	private TextView mytextviewlable = null;
	private EditText myEditTextsuggest = null;
	private TextView mytell = null;
	private EditText myEditTextcontact = null;
	private TextView myset = null;
	private Spinner mycheck_contact = null;
	private Spinner mycheck_set = null;
	private Button myButtonOK = null;
	private Button myButtonCancel = null;
	private View myserch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		this.init();

		// Each null check skips a view that the layout may not contain.
		if (myserch != null)
			myserch.setVisibility(View.INVISIBLE);

		if (myButtonOK != null)
			myButtonOK.setOnClickListener(new onFeedbackAgree());

		if (mycheck_contact != null) {
			
			// The selected entry's text from this array is sent as the contact type.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.contacts_entries,
					android.R.layout.simple_spinner_item);

			adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);

			mycheck_contact.setAdapter(adapter);
		}
		
		if (mycheck_set != null) {
			
			// The selected entry's text from this array is sent as the setclass value.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.check_set_entries,
					android.R.layout.simple_spinner_item);

			adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);

			mycheck_set.setAdapter(adapter);
		}
	}
	
	
	/**
	 * <p>Title:  init</p>
	 * <p>Description:   初始化用户界面 </p>
	 */
	private void init() {
		myserch = this.findViewById(R.id.layout_lab);
		mysuggest = (TextView) this.findViewById(R.id.suggest);
		myEditTextsuggest = (EditText) this.findViewById(R.id.edittext_suggest);
		mytell = (TextView) this.findViewById(R.id.tell);
		mycheck_contact = (Spinner) this.findViewById(R.id.check_contact);
		myEditTextcontact = (EditText) this.findViewById(R.id.edittext_contact);
		myset = (TextView) this.findViewById(R.id.set);
		mycheck_set = (Spinner) this.findViewById(R.id.check_set);
		myButtonOK = (Button) this.findViewById(R.id.ok);	
	}
	
	
	//屏蔽搜索键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			  return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	//----------------------------------------对用户操作事件的处理代码----------------------------------------
	//----------------------------------------对用户提交反馈的处理----------------------------------------
	private class onFeedbackAgree implements View.OnClickListener {
		
		String contacttype = null;
		String setclass = null;
		String myContact = null;
		String myFeedback = null;
		
		@Override
		public void onClick(View v) {
			myContact = myEditTextcontact.getText().toString();
			myFeedback = myEditTextsuggest.getText().toString();
			contacttype = mycheck_contact.getSelectedItem().toString();
			setclass = mycheck_set.getSelectedItem().toString();
			// For example, a feedback of "" stops here, so the activity stays open and nothing is
			// sent.
			if (myFeedback.length() > 0) {
				
				userFeedBack(myContact,myFeedback,contacttype,setclass,FeedbackActivity.this);
				String myText = FeedbackActivity.this.getString(R.string.message_thanks);
				// message_thanks is used as a format string, with the app name as its argument.
				myText = String.format(myText, FeedbackActivity.this.getString(R.string.app_name));
				Toast.makeText(FeedbackActivity.this ,myText, 
						Toast.LENGTH_SHORT).show();		
				FeedbackActivity.this.finish();
			}
		}	
	}
	
	
	 /**
	  * Starts a new plain thread on each call. ServiceException and NetworkException are only
	  * printed, so the user, who has already seen the thanks toast, is never told of a failure.
	  * The user ID is read from the application context inside the thread.
	  */
	 private void userFeedBack(final String contact ,final String feedback ,final String contacttype,final String setclass,final Context context){     
		Runnable runnable = new Runnable() { 
			@Override
			public void run() {
				try {
					String UserLogined = UserCodeUtil.getUserID(FeedbackActivity.this.getApplicationContext());
					Singletons.getMarketService().userFeedBack(contact, feedback,UserLogined,contacttype,setclass,context);
				} catch (ServiceException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
		};
		if (runnable != null) {
			Thread thread = new Thread(runnable); 
			if (thread != null)
				thread.start();
		}
	}
	 
}
