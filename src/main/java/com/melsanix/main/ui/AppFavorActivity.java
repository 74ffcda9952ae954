/*
 * Shows the favorite-app list through AppFavorListManager, using the service reference inherited
 * from BaseActivity. When a share screen returns request code 119 with RESULT_OK and a true
 * "sharedSucessed" extra, it reports the share via Util.shareSucessNoticeService.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.Intent;
import android.os.Bundle;

import com.melsanix.main.ui.widgetmanager.AppFavorListManager;
import com.melsanix.main.util.Util;

public class AppFavorActivity extends BaseActivity {
	AppFavorListManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appfavor_list);
		Init();
	}

	private void Init() {
		// downloadService is bound only in BaseActivity.onResume, so here it holds whatever an
		// earlier screen's binding left, possibly null.
		manager = new AppFavorListManager(this, downloadService);
		if (manager != null)
			manager.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// share request
			case 119:
				boolean result = data.getBooleanExtra("sharedSucessed", false);
				boolean IsMarket = data.getBooleanExtra("sharedMarket", false);
				// Defaults to 0 when the share screen sent no id.
				int aid = data.getIntExtra("sharedAid", 0);
				if (result) {
					Util.shareSucessNoticeService(this, IsMarket, aid);
				}
				break;
			}
		}
	}
}
