/*
 * Shows the lucky-draw list by creating GoodLuckActivityListManager with this activity and a null
 * second argument, then calling show("type_0"). Values 1, 2 and 3 of the "goodluck" extra each log
 * where the screen was opened from and switch to single-page mode, so Back finishes directly and
 * no options menu appears. Any other value, or no extras, keeps the exit dialog and the menu.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.os.Bundle;

import com.melsanix.main.ui.widgetmanager.GoodLuckActivityListManager;
import com.melsanix.main.util.HoLog;

/**
 * <p>Title: GoodLuckActivity.java </p>
 * <p>Description: 抽奖界面</p>
 */
public class GoodLuckActivity extends FrameworkActivity {
	GoodLuckActivityListManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodluck_item_click);
		Bundle b = getIntent().getExtras();
		if(b != null){
		int FromType = b.getInt("goodluck");
		switch (FromType) {
		case 1:
			HoLog.i("bkfish", "start GoodluckActivity from ads");
			SetSinglePageMode();
			break;
		case 2:
			HoLog.i("bkfish", "start GoodluckActivity from recommended");
			SetSinglePageMode();
			break;
		case 3:
			HoLog.i("bkfish", "start GoodluckActivity from userManager");
			SetSinglePageMode();
			break;
		}
		}
		Init();		
	}
	
	public void Init(){
		manager = new GoodLuckActivityListManager(this, null);
		if(manager != null){
			manager.show("type_0");		   
		}
		else{
			HoLog.i("lkl", "manager是空的");
		}
	}
}
