/*
 * Shows the evaluated-app list through EvaluatAppListManager, which is created once in onCreate.
 * Image loading stops on pause, and on resume the list is refreshed and images are reloaded.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.os.Bundle;

import com.melsanix.main.ui.widgetmanager.EvaluatAppListManager;

public class EvaluationActivity extends FrameworkActivity {
	EvaluatAppListManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluat);
		InitUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (manager != null)
			manager.stopLoadImage();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (manager != null){
			manager.fireDataChangedAndLoadImage();
		}
	}

	private void InitUi() {
		manager = new EvaluatAppListManager(this);
		manager.show();
	}
}
