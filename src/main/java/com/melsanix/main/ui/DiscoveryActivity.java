/*
 * Two-page pager screen: page 0 lists special topics of type "type_0", and page 1 lists evaluated
 * apps. Both pages are inflated from the same layout into the inherited viewList, and selecting a
 * page recolors the two labels and loads that page's list. A receiver refreshes the topic list
 * when a net-state broadcast reports an app status change, but only while isRunning is true. Image
 * loading stops on pause and on page change and restarts on resume.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsanix.main.ui.widgetmanager.EvaluatAppListManager;
import com.melsanix.main.ui.widgetmanager.SpecialTopicListManager;
import com.melsanix.main.util.HoLog;

public class DiscoveryActivity extends ViewPagerActivity {
	EvaluatAppListManager evaluationListManager;
	SpecialTopicListManager topicListManager;
	TextView topicLabel;
	TextView evaluationLabel;
	/**
	 * Static, so it reflects the last resume or pause of any instance; set in onResume and cleared
	 * in onPause.
	 */
	public static boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the layout and a page count of 2 to ViewPagerActivity before initUI adds the two
		// page views.
		super.onCreate(savedInstanceState, R.layout.discovery, 2);
		initUI();
		// 注册更新APP状态广播
		IntentFilter intentFilter = new IntentFilter();
		if (intentFilter != null) {
			intentFilter.addAction("bkfishcom.zytx.homarket.netstate");
			UpdateAppStatusBroadcast = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					HoLog.i("action", action);
					if (action != null
							&& action.equals("bkfishcom.zytx.homarket.netstate")) {
						boolean appStatusChanged = intent.getBooleanExtra(
								"bkfishapp_status_changed", false);
						// Broadcasts arriving while paused, or without the status extra, are
						// ignored, and the list is refreshed on the next onResume instead.
						if (appStatusChanged && isRunning
								&& topicListManager != null) {
							topicListManager.fireDataChanged();
						}
					}
				}
			};
			if (UpdateAppStatusBroadcast != null)
				registerReceiver(UpdateAppStatusBroadcast, intentFilter);
		}
	}

	@Override
	public void pageSelected(int index) {
		changeLabelColor(index);
		// Topic image loading is halted on every switch, including a switch back to page 0, which
		// then shows the list again.
		if (topicListManager != null)
			topicListManager.stopLoadImage();
		if (index == 0) {
			if (topicListManager != null)
				topicListManager.show("type_0");
		} else if (index == 1) {
			// A new EvaluatAppListManager is built on each visit to page 1, replacing the previous
			// one.
			evaluationListManager = new EvaluatAppListManager(this);
			if (evaluationListManager != null)
				evaluationListManager.show();
		}
	}

	private void changeLabelColor(int index) {
		if (index == 0) {
			topicLabel.setTextColor(getResources().getColor(
					R.color.white));
			evaluationLabel.setTextColor(getResources().getColor(
					R.color.gray1));
		} else if (index == 1) {
			topicLabel.setTextColor(getResources().getColor(
					R.color.gray1));
			evaluationLabel.setTextColor(getResources().getColor(
					R.color.white));
		}
	}

	private void initUI() {
		topicLabel = (TextView) findViewById(R.id.discovery_game);
		evaluationLabel = (TextView) findViewById(R.id.discovery_app);
		topicLabel.setOnClickListener(new LabelOnClickListener(0));
		evaluationLabel.setOnClickListener(new LabelOnClickListener(1));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View topicPage = inflater.inflate(R.layout.discoverylist, null);
		View evaluationPage = inflater.inflate(R.layout.discoverylist, null);
		viewList.add(topicPage);
		viewList.add(evaluationPage);
		// The pager adapter must be notified after the pages are added to viewList, or the two new
		// pages would not appear.
		parentLayout.getAdapter().notifyDataSetChanged();
		String strTp="type_0";
		// The topic list is shown immediately so page 0 has content before any pageSelected call.
		topicListManager = new SpecialTopicListManager(DiscoveryActivity.this, topicPage);
		topicListManager.show(strTp);
	}

	BroadcastReceiver UpdateAppStatusBroadcast = null;

	@Override
	public void onResume() {
		// On the first resume, this refreshes the list that initUI has just shown.
		if (topicListManager != null){
			topicListManager.fireDataChangedAndLoadImage();
		}
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate, so it is removed here rather than in onPause.
		unregisterReceiver(UpdateAppStatusBroadcast);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
		if (topicListManager != null)
			topicListManager.stopLoadImage();
	}
}
