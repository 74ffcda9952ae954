/*
 * Builds a menu screen whose rows each open another screen or start an action. onCreate first
 * looks up the row views and sets the update hint, then gives every row it found one shared click
 * listener. That listener chooses a private handler by view id. Most handlers start an activity.
 * The others open a web address, start a share, or ask the inherited download service to check the
 * market. onActivityResult takes the share outcome (request 119) and passes successful shares to
 * Util.
 */
package com.melsanix.main.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Util;

public class MoreActivity extends FrameworkActivity {
	
	/**
	 * LoginNet reads this public, non-final field on each click, so any value assigned before the
	 * click is the one that gets opened.
	 */
	public static String URL = "http://app.market.example/game/";
	/**
	 * Every row field starts as null, and initWidgets assigns only some of them. more_activities,
	 * more_login and more_user_info stay null here, so initClickListener skips them.
	 */
	private LinearLayout more_download_manage = null;
	private LinearLayout more_download_faver = null;
	private LinearLayout more_activities = null;
	private LinearLayout more_version_update = null;
	private LinearLayout more_feedback = null;
	private LinearLayout more_shared = null;
	private LinearLayout more_loginnet = null;
	private LinearLayout more_application_recommend = null;
	private LinearLayout more_games_update = null;
	private LinearLayout more_scan = null;
	private LinearLayout more_setting = null;
	private LinearLayout more_about = null;
	private LinearLayout more_login;
	private LinearLayout more_user_info;
	private TextView more_version_update_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main);
		initWidgets();
		// initWidgets must run first, because initClickListener attaches listeners only to the
		// fields it has filled in.
		initClickListener();
	}

	private void initWidgets() {
		more_download_manage = (LinearLayout) this
				.findViewById(R.id.more_download_manage);
		more_download_faver = (LinearLayout) this
				.findViewById(R.id.more_download_faver);
		more_version_update = (LinearLayout) this
				.findViewById(R.id.more_version_update);
		more_feedback = (LinearLayout) this.findViewById(R.id.more_feedback);
		more_shared = (LinearLayout) this.findViewById(R.id.more_shared);
		more_loginnet = (LinearLayout) this.findViewById(R.id.more_loginnet);
		more_application_recommend = (LinearLayout) this
				.findViewById(R.id.more_application_recommend);
		more_games_update = (LinearLayout) this
				.findViewById(R.id.more_games_update);
		more_scan = (LinearLayout) this.findViewById(R.id.more_scan);
		more_setting = (LinearLayout) this.findViewById(R.id.more_setting);
		more_about = (LinearLayout) this.findViewById(R.id.more_about);
		more_version_update_hint = (TextView) this
				.findViewById(R.id.more_version_update_hint);
		// The hint compares the market's stored version code with the installed versionCode. For
		// example, a stored "12" against an installed 10 shows the new-version text. A stored "10"
		// against 10 shows the no-new-version text in the hint colour.
		String vc = Preference.getMarketConfig(this, "VersionsCode");
		// A missing or non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		// The catch below then leaves the hint as the layout defined it.
		try {
			if (Integer.valueOf(vc) > getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode) {
				more_version_update_hint
						.setText(R.string.hint_has_new_version);
			} else {
				more_version_update_hint.setTextColor(getResources().getColor(R.color.more_hint_text));
				more_version_update_hint.setText(R.string.hint_no_new_version);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置点击监听
	 */
	private void initClickListener() {
		// One listener instance is shared by all rows. OnAllclick tells the clicks apart by view
		// id.
		OnAllclick onallclick = new OnAllclick();
		if (more_download_manage != null) {
			more_download_manage.setOnClickListener(onallclick);
		}
		if (more_download_faver != null) {
			more_download_faver.setOnClickListener(onallclick);
		}
		if (more_activities != null) {
			more_activities.setOnClickListener(onallclick);
		}
		if (more_version_update != null) {
			more_version_update.setOnClickListener(onallclick);
		}
		if (more_feedback != null) {
			more_feedback.setOnClickListener(onallclick);
		}
		if (more_shared != null) {
			more_shared.setOnClickListener(onallclick);
		}
		if (more_loginnet != null) {
			more_loginnet.setOnClickListener(onallclick);
		}
		if (more_application_recommend != null) {
			more_application_recommend.setOnClickListener(onallclick);
		}
		if (more_games_update != null) {
			more_games_update.setOnClickListener(onallclick);
		}
		if (more_scan != null) {
			more_scan.setOnClickListener(onallclick);
		}
		if (more_setting != null) {
			more_setting.setOnClickListener(onallclick);
		}
		if (more_about != null) {
			more_about.setOnClickListener(onallclick);
		}
		if (more_user_info != null) {
			more_user_info.setOnClickListener(onallclick);
		}
		if (more_login != null) {
			more_login.setOnClickListener(onallclick);
		}
	}

	/**
	 * 进入应用下载管理
	 */
	private void DownloadManager() {
		Intent intent = new Intent(getApplicationContext(),
				DownloadManagementActivity.class);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 进入下载收藏
	 */
	private void DownloadFaver() {
		Intent intent = new Intent();
		if (intent != null) {
			intent.setClass(getApplicationContext(), AppFavorActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 检查版本更新
	 */
	private void VersionUpdate() {
		// When the inherited downloadService is not bound, the click does nothing.
		if (downloadService != null)
			downloadService.srvMarketCheck(MoreActivity.this, false);
	}

	/**
	 * 进入反馈建议
	 */
	private void FeedBack() {
		Intent intent = new Intent(getApplicationContext(),
				FeedbackActivity.class);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 软件分享
	 */
	private void Shared() {
		// ShareListActivity returns its result with the same extra keys that onActivityResult
		// below reads.
		Util.shareMarket(MoreActivity.this);
	}

	/**
	 * 登录公网
	 */
	private void LoginNet() {
		// The address is parsed from URL and opened with ACTION_VIEW, so any app that handles that
		// kind of link may open it.
		Uri uri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 进入推荐应用
	 */
	private void Recommend() {
		Intent intent = new Intent(this, AppPromotionsActivity.class);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 进入更新页面
	 */
	private void GamesUpdate() {
		Intent intent = new Intent(getApplicationContext(),
				AppUpdateActivity.class);
		// Puts fromNotify as false on the update screen's intent.
		intent.putExtra("fromNotify", false);
		startActivity(intent);
	}

	/**
	 * Scan 进入二维码扫描
	 */
	private void Scan() {
		Intent intent = new Intent(getApplicationContext(),
				CaptureActivity.class);
		startActivity(intent);
	}

	/**
	 * 跳转到设置界面
	 */
	private void Setting() {
		Intent intent = new Intent(getApplicationContext(),
				SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入关于赣鱼游
	 */
	private void About() {
		Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Ids that have no case, such as more_login and more_user_info, fall through the switch and do
	 * nothing.
	 */
	private class OnAllclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_download_manage:// 下载管理
				DownloadManager();
				break;
			case R.id.more_download_faver:// 下载收藏
				DownloadFaver();
				break;
			case R.id.more_version_update:// 检查版本更新
				VersionUpdate();
				break;
			case R.id.more_feedback:// 反馈建议
				FeedBack();
				break;
			case R.id.more_shared:// 软件分享
				Shared();
				break;
			case R.id.more_loginnet:// 登录公网
				LoginNet();
				break;
			case R.id.more_application_recommend:// 应用推荐
				Recommend();
				break;
			case R.id.more_games_update:// 游戏更新
				GamesUpdate();
				break;
			case R.id.more_scan: // 扫描二维码
				Scan();
				break;
			case R.id.more_setting: // 系统设置
				Setting();
				break;
			case R.id.more_about: // 关于赣鱼游
				About();
				break;
			}
		}
	}

	/**
	 * 分享时回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The data intent is read only when the result is OK and the request code is 119. When
		// sharedAid is missing it falls back to 0, and the notice is sent only if sharedSucessed
		// is true.
		if (resultCode == RESULT_OK && requestCode == 119) {
			boolean sharedSucess = data.getBooleanExtra("sharedSucessed", false);
			boolean sharedMarket = data.getBooleanExtra("sharedMarket", false);
			int sharedAid = data.getIntExtra("sharedAid", 0);
			if (sharedSucess) {
				Util.shareSucessNoticeService(MoreActivity.this, sharedMarket,
						sharedAid);
			}
		}
	}
}
