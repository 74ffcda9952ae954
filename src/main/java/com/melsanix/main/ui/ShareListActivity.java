/*
 * Shows a list of share targets for the ShareElementData passed in the intent, using
 * ShareListManager. The share outcome arrives in one of two ways: as an activity result from a
 * launched target, or as a share_resp broadcast. Both go through processRespMsg, which returns
 * RESULT_OK with sharedSucessed, sharedMarket and sharedAid and then finishes. Touching the item
 * layout finishes the activity without setting a result.
 */
package com.melsanix.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsanix.main.R;
import com.melsanix.main.pojo.ShareElementData;
import com.melsanix.main.ui.widgetmanager.ShareListManager;
import com.melsanix.main.util.HoLog;

public class ShareListActivity extends BaseActivity implements View.OnTouchListener {
	private LinearLayout mLayout;
	private ShareElementData mShareData;
	ShareListManager mShareListManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_layout);
		this.mLayout = (LinearLayout) findViewById(R.id.item_layout);
		mLayout.setOnTouchListener(this);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The data must be read before InitUI, because the manager is built from it.
			mShareData = (ShareElementData) mIntent
					.getParcelableExtra("zytx_bkfish_share_data");
		}
		InitUI();
		IntentFilter filter = new IntentFilter();
		// The receiver field is initialised before onCreate runs, so registration happens here.
		// The flag records this for onDestroy.
		if (filter != null && broadcastReceiver != null) {
			filter.addAction("com.melsanix.main.share_resp");
			registerReceiver(broadcastReceiver, filter);
			broadcastRegistered = true;
		}
	}

	private void InitUI() {
		mShareListManager = new ShareListManager(this, mShareData);
		mShareListManager.show();
	}
	
	protected void processRespMsg(boolean result, Intent data) {
		Intent mIntent = new Intent();
		if(mIntent != null){
			mIntent.putExtra("sharedSucessed", result);
			// Source 0 is reported as sharedMarket true, and any other source as false.
			if (mShareData.getSource() == 0){
				mIntent.putExtra("sharedMarket", true);
			} else {
				mIntent.putExtra("sharedMarket", false);
			}
			mIntent.putExtra("sharedAid", mShareData.getAid());
			setResult(RESULT_OK,mIntent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HoLog.i("ShareListActivity.onActivityResult", "requestCode="
				+ requestCode + ",resultCode" + resultCode + ",data=" + data);
		boolean result = false;
		// Request 10 counts as a success only with RESULT_OK, while request 9 and unknown codes
		// report failure. Requests 20 and 21 return early, leaving the activity open with no
		// result.
		switch (requestCode) {
		case 9:
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				result = true;
			}
			break;
		case 20:
		case 21:
			// 这两种请求不回传分享结果
			return;
		default:
			break;
		}
		processRespMsg(result,data);
	}

	private boolean broadcastRegistered = false;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.melsanix.main.share_resp".equals(intent.getAction())) {
				boolean bRet = intent.getBooleanExtra("result", false);
				processRespMsg(bRet,intent);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch finishes the activity with no result set, so the caller receives
		// RESULT_CANCELED.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag stops the activity from unregistering a receiver it never registered, which
		// Android rejects with an exception.
		if (broadcastRegistered) {
			unregisterReceiver(broadcastReceiver);
			broadcastRegistered = false;
		}
	}

}
