/*
 * Shows an app's screenshots in a gallery that starts at a given index. It reads the index (0 if
 * absent) and a Serializable AppDetail from the intent extras. If the extras or the AppDetail are
 * missing, the layout appears with no gallery.
 */
package com.melsanix.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melsanix.main.R;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.ui.widgetmanager.ScreenshotsGalleryManager;

/**
 * 应用截图显示Activity
 * 
 */
public class ShowScreenshotsActivity extends BaseActivity {
	AppDetail appDetail;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_screen_activity);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			position = extras.getInt("position", 0);
			appDetail = (AppDetail) extras.getSerializable("appdetail");
			if(appDetail != null){
				init();
			}
		}
	}

	private void init() {
		View root = findViewById(R.id.screenshots_gallery_container);
		// The manager builds the gallery inside the container view from the app's snapshot list
		// and starts at position.
		ScreenshotsGalleryManager mManager = new ScreenshotsGalleryManager(this, root, appDetail.getSnapshot(), position);
		mManager.show();
	}
}
