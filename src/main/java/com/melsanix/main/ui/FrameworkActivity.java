/*
 * Base activity that adds an exit confirmation on Back and an options menu, both of which
 * single-page mode turns off. In normal mode, Back opens a dialog whose OK button posts message 1
 * to mHandler, which finishes the activity 5 ms later. In single-page mode, Back finishes at once
 * and no menu is shown. Menu items open the settings, feedback or about screen through
 * MeunSelectUtil.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melsanix.main.util.MeunSelectUtil;

public class FrameworkActivity extends BaseActivity {

	private boolean bSinglePage = false;
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:
					finish();
				break;
			}
		}
	};
	
	/**
	 * Subclasses call this to switch modes. Nothing here resets it to false.
	 */
	public void SetSinglePageMode() {
		bSinglePage = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(bSinglePage) {
				finish();
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.exit_title);
				builder.setMessage(R.string.exit_text);
				builder.setPositiveButton(R.string.exit_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = mHandler.obtainMessage(1);
						mHandler.sendMessageDelayed(msg, 5);
					}});
				builder.setNegativeButton(R.string.exit_btn_cancel, null);
				builder.show();
			}
			// Back is consumed in both modes, so the base class never sees it.
			return true;
		}
		else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bReturn = false;
		if(!bSinglePage) {
				// The menu is cleared and inflated again each time it is about to be shown.
				// Returning false in single-page mode keeps it hidden.
				menu.clear();
				MenuInflater mi = getMenuInflater();
				mi.inflate(R.menu.activity_option, menu);		
				bReturn = true;
			}
		return bReturn;		

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.option_set:
			MeunSelectUtil.config(this,DownloadManagementActivity.class);
			break;
		case R.id.option_feedback:
			MeunSelectUtil.feedback(this, FeedbackActivity.class);
			break;
		case R.id.option_about:
			MeunSelectUtil.about(this, AboutActivity.class);
			break;
		}
		// Returns false even when an item was handled.
		return false;
	}
	
}
