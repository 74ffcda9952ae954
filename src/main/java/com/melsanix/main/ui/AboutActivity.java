/*
 * Shows an about screen with the app name and installed version name, three link text views, and a
 * share button that hands off to Util.shareMarket. Each link's URL comes from a string resource
 * stored as the view's tag. One shared listener reads that tag back on click and opens the URL
 * with an ACTION_VIEW intent.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.melsanix.main.util.Util;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays null if the package lookup fails, so the label then reads the app name followed by
		// " vnull".
		String appVersion = null;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName; // 版本名

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		setContentView(R.layout.about);
		String appInformation = getString(R.string.app_name) + " v"
				+ appVersion;
		// Only the version view is null-checked; the three link views below are dereferenced
		// directly and must exist in the about layout.
		TextView VersionTextView = (TextView) findViewById(R.id.about_version);
		if (VersionTextView != null)
			VersionTextView.setText(appInformation);

		TextView website = (TextView) findViewById(R.id.about_website_content);
		website.setMovementMethod(LinkMovementMethod
				.getInstance());

		TextView sinaWeibo = (TextView) findViewById(R.id.weibo_sina_content);
		sinaWeibo.setMovementMethod(LinkMovementMethod
				.getInstance());

		TextView tencentWeibo = (TextView) findViewById(R.id.weibo_tencent_content);
		tencentWeibo.setMovementMethod(LinkMovementMethod
				.getInstance());

		// The tag is the only link between a view and its URL; onLinckedClickListener casts it
		// back to String.
		website.setTag(getString(R.string.about_website));
		website.setOnClickListener(mClickListener);

		sinaWeibo.setTag(getString(R.string.about_sina_website));
		sinaWeibo.setOnClickListener(mClickListener);

		tencentWeibo.setTag(getString(R.string.about_tencent_website));
		tencentWeibo.setOnClickListener(mClickListener);
		
		View shareButton = findViewById(R.id.about_share_market_button);
		if(shareButton!=null)
			shareButton.setOnClickListener(new onShareClickListener());

	}
	
	private class onShareClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Util.shareMarket(AboutActivity.this);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * One instance is shared by all three link views, since the per-view URL lives in each view's
	 * tag.
	 */
	private onLinckedClickListener mClickListener = new onLinckedClickListener();

	private class onLinckedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			String url = (String) v.getTag();
			// A view without a tag does nothing on click instead of launching an intent with no
			// data.
			if (url != null) {
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}

		}
	}
}
