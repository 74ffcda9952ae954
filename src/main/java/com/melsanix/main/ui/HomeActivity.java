/*
 * Hosts the app's five-tab home screen and ties it to BKService. On a fresh start, onCreate binds
 * to and starts the service, initTabs adds five activity tabs, and changeTabDrawable wires a
 * custom bottom bar whose five RelativeLayouts switch tabs and restyle themselves. A restored
 * instance is not rebuilt: it finishes and relaunches LoadingActivity, and isExceptionExit tells
 * onDestroy to skip the unbind and unregister calls that this path never set up. The bound binder
 * is shared through the static downloadService, and isRunning marks whether this activity is
 * between onResume and onPause.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.service.BKService;
import com.melsanix.main.util.HoLog;

public class HomeActivity extends TabActivity{
	
	/**
	 * Static, so every instance and subclass sees the binder from the latest connection; it is
	 * null until onServiceConnected runs and again after a disconnect, so readers must check for
	 * null.
	 */
	protected static TJServiceInterface downloadService;
	/**
	 * Prefix for the selected tab label: it opens a coloured bold font span that endWithHtml
	 * closes; unSelectHtml is the same span in white, used for the other four labels.
	 */
	private String selectHtml = "<font color=#59abff size=11><b>";
	private String unSelectHtml = "<font color=#ffffff size=11><b>";
	private String endWithHtml = "</b></font>";
	
	/**
	 * Static flag other code can poll; it is true only between onResume and onPause of the latest
	 * instance.
	 */
	public static boolean isRunning = false;
	/**
	 * Set only on the restored-state path, so that onDestroy skips unbindService and
	 * unregisterReceiver, which that path never paired with a bind or a register.
	 */
	private boolean isExceptionExit=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system is recreating this activity; instead of restoring the
		// tabs, it closes itself and starts again from LoadingActivity.
		if (null != savedInstanceState) {
			isExceptionExit=true;
			this.finish();
			Intent in=new Intent(HomeActivity.this, LoadingActivity.class);
			if (null != in) {
				startActivity(in);
			}
		} else {
			// The layout must be set before initTabs, because getTabHost and the findViewById
			// calls in changeTabDrawable read views from it.
			this.setContentView(R.layout.home_tab_activity);
			if (null != serviceConnection) {
				// BIND_AUTO_CREATE creates BKService if it is not running; the binder arrives
				// later in serviceConnection, so downloadService is still null while initTabs
				// runs.
				Intent intent = new Intent(HomeActivity.this, BKService.class);
				this.bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			}
			// Starting the service as well as binding keeps it running after onDestroy unbinds, so
			// its life is not tied only to this binding.
			Intent service = new Intent(HomeActivity.this, BKService.class);
			startService(service);
			Bundle extras = getIntent().getExtras();
			// Passes the launching intent so that its extra can be forwarded to the first tab.
			initTabs(getIntent());
		}
	}

	/**
	 * Callbacks arrive on the main thread after bindService; the cast requires BKService's binder
	 * to implement TJServiceInterface, otherwise a ClassCastException is thrown.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = (TJServiceInterface) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
			Log.i(" CountService ", " onServiceDisconnected");
		}
	};
	
	/**
	 * Tabs are added in a fixed order that sets their indexes 0 to 4 (main, discovery, category,
	 * goodluck, more), and the click handlers in changeTabDrawable pass these indexes to
	 * setCurrentTab. The empty indicators leave the TabHost's own tab widgets blank, since the
	 * bottom bar in the layout acts as the visible selector.
	 */
	private void initTabs(Intent intent) {
		TabHost tabHost = this.getTabHost();
		Intent intentMain = new Intent(HomeActivity.this,
				MainActivity.class);
		if (intent != null) {
			// When the extra is absent, 0 is forwarded, so MainActivity always receives this key.
			int creditScoreChanged = intent.getIntExtra("Key_creditscroechanged", 0);
			intentMain.putExtra("Key_creditscroechanged", creditScoreChanged);
		}
		TabSpec mainSpec = tabHost.newTabSpec("main");
		mainSpec.setIndicator("");
		mainSpec.setContent(intentMain);
		tabHost.addTab(mainSpec);

		Intent intentA = new Intent(HomeActivity.this, DiscoveryActivity.class);
		TabSpec discoverySpec = tabHost.newTabSpec("discovery");
		discoverySpec.setIndicator("");
		discoverySpec.setContent(intentA);
		tabHost.addTab(discoverySpec);

		Intent intentB = new Intent(HomeActivity.this,
				CategoryActivity.class);
		TabSpec categorySpec = tabHost.newTabSpec("category");
		categorySpec.setIndicator("");
		categorySpec.setContent(intentB);
		tabHost.addTab(categorySpec);

		Intent intentC = new Intent(HomeActivity.this, GoodLuckActivity.class);
		// GoodLuckActivity always gets goodluck set to 0 from here.
		intentC.putExtra("goodluck", 0);
		TabSpec goodLuckSpec = tabHost.newTabSpec("goodluck");
		goodLuckSpec.setIndicator("");
		goodLuckSpec.setContent(intentC);
		tabHost.addTab(goodLuckSpec);

		Intent intentD = new Intent(HomeActivity.this, MoreActivity.class);
		TabSpec moreSpec = tabHost.newTabSpec("more");
		moreSpec.setIndicator("");
		moreSpec.setContent(intentD);
		tabHost.addTab(moreSpec);
		changeTabDrawable(tabHost);
	}

	/**
	 * Attaches one click listener to each of five bar items. Each listener selects its tab index,
	 * then rewrites all five items: its own item gets the selected icon, a coloured label and
	 * home_bottom_tab_bg, and the other four get the unselected icon, a white label and no
	 * background. Because every handler sets all five items, the bar ends in the same state after
	 * a click whatever was selected before. Nothing here styles the bar before the first click.
	 * Each item must hold an ImageView at child 0 and a TextView at child 1, or the casts throw.
	 */
	private void changeTabDrawable(final TabHost tabHost) {
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.maintab);
		final RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.classifytab);
		final RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.searchtab);
		final RelativeLayout discoveryLayout = (RelativeLayout) findViewById(R.id.discoverytab);
		final RelativeLayout moreLayout = (RelativeLayout) findViewById(R.id.moretab);

		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is the MainActivity tab, the first one added in initTabs.
				tabHost.setCurrentTab(0);
				((ImageView) mainLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_main_s_h);
				((TextView) mainLayout.getChildAt(1)).setText(Html
						.fromHtml(selectHtml + getString(R.string.rank_page) + endWithHtml));
				mainLayout
						.setBackgroundResource(R.drawable.home_bottom_tab_bg);

				((ImageView) categoryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_discovery_n_h);
				((TextView) categoryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.paihang)
								+ endWithHtml));
				// Passing null removes the background, so only the clicked item shows
				// home_bottom_tab_bg.
				categoryLayout.setBackgroundDrawable(null);

				((ImageView) searchLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_search_n_h);
				((TextView) searchLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.search)
								+ endWithHtml));
				searchLayout.setBackgroundDrawable(null);

				((ImageView) discoveryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_paihang_n_h);
				((TextView) discoveryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.zhuanti)
								+ endWithHtml));
				discoveryLayout.setBackgroundDrawable(null);

				((ImageView) moreLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_more_n_h);
				((TextView) moreLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.more)
								+ endWithHtml));
				moreLayout.setBackgroundDrawable(null);
			}
		});

		categoryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 1 selects the second tab added in initTabs, the DiscoveryActivity one.
				tabHost.setCurrentTab(1);
				((ImageView) categoryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_paihang_s_h);
				((TextView) categoryLayout.getChildAt(1)).setText(Html
						.fromHtml(selectHtml + getString(R.string.paihang)
								+ endWithHtml));
				categoryLayout
						.setBackgroundResource(R.drawable.home_bottom_tab_bg);

				((ImageView) mainLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_main_n_h);
				((TextView) mainLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.rank_page)
								+ endWithHtml));
				mainLayout.setBackgroundDrawable(null);

				((ImageView) searchLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_search_n_h);
				((TextView) searchLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.search)
								+ endWithHtml));
				searchLayout.setBackgroundDrawable(null);
				
				((ImageView) discoveryLayout.getChildAt(0))
				.setImageResource(R.drawable.home_bottom_paihang_n_h);
				((TextView) discoveryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.zhuanti)
								+ endWithHtml));
				discoveryLayout.setBackgroundDrawable(null);

				((ImageView) moreLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_more_n_h);
				((TextView) moreLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.more)
								+ endWithHtml));
				moreLayout.setBackgroundDrawable(null);
			}
		});

		searchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 2 selects the third tab added in initTabs, the CategoryActivity one.
				tabHost.setCurrentTab(2);
				((ImageView) searchLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_search_s_h);
				((TextView) searchLayout.getChildAt(1)).setText(Html
						.fromHtml(selectHtml + getString(R.string.search)
								+ endWithHtml));
				searchLayout.setBackgroundResource(R.drawable.home_bottom_tab_bg);

				((ImageView) mainLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_main_n_h);
				((TextView) mainLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.rank_page)
								+ endWithHtml));
				mainLayout.setBackgroundDrawable(null);

				((ImageView) categoryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_discovery_n_h);
				((TextView) categoryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.paihang)
								+ endWithHtml));
				categoryLayout.setBackgroundDrawable(null);

				((ImageView) discoveryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_paihang_n_h);
				((TextView) discoveryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.zhuanti)
								+ endWithHtml));
				discoveryLayout.setBackgroundDrawable(null);

				((ImageView) moreLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_more_n_h);
				((TextView) moreLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.more)
								+ endWithHtml));
				moreLayout.setBackgroundDrawable(null);
			}
		});

		discoveryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 3 selects the GoodLuckActivity tab.
				tabHost.setCurrentTab(3);
				((ImageView) discoveryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_discovery_s_h);
				((TextView) discoveryLayout.getChildAt(1)).setText(Html
						.fromHtml(selectHtml + getString(R.string.zhuanti)
								+ endWithHtml));
				discoveryLayout
						.setBackgroundResource(R.drawable.home_bottom_tab_bg);

				((ImageView) mainLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_main_n_h);
				((TextView) mainLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.rank_page)
								+ endWithHtml));
				mainLayout.setBackgroundDrawable(null);

				((ImageView) categoryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_discovery_n_h);
				((TextView) categoryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.paihang)
								+ endWithHtml));
				categoryLayout.setBackgroundDrawable(null);

				((ImageView) searchLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_search_n_h);
				((TextView) searchLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.search)
								+ endWithHtml));
				searchLayout.setBackgroundDrawable(null);

				((ImageView) moreLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_more_n_h);
				((TextView) moreLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.more)
								+ endWithHtml));
				moreLayout.setBackgroundDrawable(null);
			}
		});

		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 4 selects the MoreActivity tab, the last one added.
				tabHost.setCurrentTab(4);
				((ImageView) moreLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_more_s_h);
				((TextView) moreLayout.getChildAt(1))
						.setText(Html.fromHtml(selectHtml
								+ getString(R.string.more) + endWithHtml));
				moreLayout.setBackgroundResource(R.drawable.home_bottom_tab_bg);

				((ImageView) mainLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_main_n_h);
				((TextView) mainLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.rank_page)
								+ endWithHtml));
				mainLayout.setBackgroundDrawable(null);

				((ImageView) categoryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_discovery_n_h);
				((TextView) categoryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.paihang)
								+ endWithHtml));
				categoryLayout.setBackgroundDrawable(null);

				((ImageView) searchLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_search_n_h);
				((TextView) searchLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.search)
								+ endWithHtml));
				searchLayout.setBackgroundDrawable(null);

				((ImageView) discoveryLayout.getChildAt(0))
						.setImageResource(R.drawable.home_bottom_paihang_n_h);
				((TextView) discoveryLayout.getChildAt(1)).setText(Html
						.fromHtml(unSelectHtml + getString(R.string.zhuanti)
								+ endWithHtml));
				discoveryLayout.setBackgroundDrawable(null);
			}
		});
	}
	@Override
	public void onResume() {
		HoLog.e("HomeActivity", "onResume");
		super.onResume();
		isRunning=true;
		// Listens for broadcasts whose action is this package's name; one such broadcast makes
		// broadcastReceiver finish the activity. Registration happens on every resume, and the
		// only unregister call is in onDestroy.
		IntentFilter filter = new IntentFilter();
		if (null!=filter&&null!=broadcastReceiver) {
			filter.addAction(this.getPackageName());
			this.registerReceiver(broadcastReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		HoLog.e("HomeActivity", "onPause");
		super.onPause();
		isRunning=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the search key is consumed: it opens SearchActivity and returns true. Every other
		// key returns false here without calling super.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent(this.getApplicationContext(),
					SearchActivity.class);
			startActivity(intent);
			flag = true;
		}
		return flag;
	}

	/**
	 * Casts the delivered Context to Activity and finishes it; this receiver is registered only by
	 * this activity, in onResume.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity) context).finish();
		}
	};

	@Override
	protected void onDestroy() {
		HoLog.e("CountService", "onDestroy");
		super.onDestroy();
		// Skipped on the restored-state path, where onCreate finished before binding and before
		// any onResume registered the receiver. Calling unbindService or unregisterReceiver
		// without a matching bind or register throws IllegalArgumentException.
		if (!isExceptionExit) {
			if (null != serviceConnection) {
				unbindService(serviceConnection);
			}
			if (null != broadcastReceiver) {
				unregisterReceiver(broadcastReceiver);
			}
		}
	}
}
