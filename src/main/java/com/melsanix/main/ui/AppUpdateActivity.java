/*
 * Shows the update list via AppUpdateListManager and tells it whether the launching intent carried
 * a true "fromNotify" extra.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.os.Bundle;

import com.melsanix.main.ui.widgetmanager.AppUpdateListManager;

public class AppUpdateActivity extends BaseActivity {
	AppUpdateListManager manage;
	String FromNotify = "fromNotify";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatelist);
		// A missing extra counts as false.
		boolean isFromNotify = getIntent().getBooleanExtra(FromNotify, false);
		Init(isFromNotify);
	}

	private void Init(boolean isFromNotify) {
		manage = new AppUpdateListManager(this, downloadService);
		manage.show(isFromNotify);
	}

}
