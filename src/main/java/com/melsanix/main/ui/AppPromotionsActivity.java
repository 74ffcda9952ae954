/*
 * Shows the promotions list by passing the inherited static service reference to
 * AppPromotionsManager once the layout is set.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.os.Bundle;

import com.melsanix.main.ui.widgetmanager.AppPromotionsManager;

public class AppPromotionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appspecial_list);
		AppPromotionsManager manager = new AppPromotionsManager(this,
				downloadService);
		if (manager != null) {
			manager.show();
		}
	}

}
