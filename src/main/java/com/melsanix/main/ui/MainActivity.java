/*
 * Runs the home screen: a user icon with a notification marker, a welcome name, an ad gallery and
 * two recommendation tag tables. onCreate builds the views through init, shows the marker when
 * launched with a positive credit-score change, and registers a receiver that shows it again on
 * later credit-changed broadcasts until onDestroy. init fills the gallery with three placeholder
 * ads and replaces them when SynLoadGalleryADList finishes; the tag tables come from the cached
 * Constants.recommendList, or SynLoadMainFavorList fetches and caches them. onResume and onPause
 * start and pause the gallery timer, and onResume refreshes the welcome name.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.Ads;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.ui.widget.FloatingTagTable;
import com.melsanix.main.ui.widget.IndicationDotGalleryManager;
import com.melsanix.main.ui.widget.NotifyImageView;
import com.melsanix.main.ui.widget.RecommendList;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FrameworkActivity implements
		View.OnClickListener {

	/**
	 * Shared by init and SynLoadGalleryADList; the task swaps the list into this manager when it
	 * already exists.
	 */
	IndicationDotGalleryManager galleryManager;

	TextView mtextview;

	ScrollView mRecommendScrollView;

	/**
	 * Kept in a field so onDestroy can unregister the same instance registered in onCreate.
	 */
	BroadcastReceiver UpdateUserIconBroadcast = null;

	NotifyImageView mImageExUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		boolean bShowNofity = false;
		Intent intent = this.getIntent();
		if (intent != null) {
			int CreditScoreChanged = 0;
			CreditScoreChanged = intent.getIntExtra(
					"Key_creditscroechanged", 0);

			// Only a positive score change shows the marker; a missing extra reads as 0 and leaves
			// it hidden.
			if (CreditScoreChanged > 0) {
				bShowNofity = true;
			}
		}

		init(bShowNofity);

		IntentFilter intentFilter = new IntentFilter();
		if (intentFilter != null) {
			intentFilter.addAction("melsanix_creditchanged_action");
			UpdateUserIconBroadcast = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action != null
							&& action
									.equals("melsanix_creditchanged_action")) {
						int CreditScoreChanged = 0;
						CreditScoreChanged = intent.getIntExtra(
								"melsanix_creditchanged_score", 0);
						if (CreditScoreChanged > 0) {
							// Any positive change broadcast while this activity is alive shows the
							// marker on the user icon.
							MainActivity.this.setImage(true);
						}
					}
				}
			};
			if (UpdateUserIconBroadcast != null)
				registerReceiver(UpdateUserIconBroadcast, intentFilter);
		}

		// The update checks run only with a network connection and only when the inherited
		// downloadService is set.
		if (Util.checkNet(getApplicationContext())) {
			if (downloadService != null) {
				downloadService.srvMarketCheck(this, true);
				downloadService.srvCheckBGUpdate(this);
				downloadService.srvCheckAppUpdate(this, true);

			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.network_error,
					1000).show();

		}
	}

	@Override
	public void onClick(View v) {
		// The only listener registration shown here is on the user icon, so this handles taps on
		// it.
		if (Util.checkNet(MainActivity.this)) {
			if (Singletons.getMarketService().UserCheckLoginStatus(
					v.getContext())) {

				Util.startUserInfoActivity(MainActivity.this);
				// Opening the user info screen counts as seeing the notification, so the marker is
				// cleared.
				setImage(false);
			} else {
				Intent intent = new Intent(MainActivity.this,
						UserLoginActivity.class);
				// Not logged in: the login screen is opened for a result with this request code.
				startActivityForResult(intent,
						2131296618);
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.account_request,
					Toast.LENGTH_LONG).show();
		}
	}

	public void setName(String name) {
		if (mtextview != null) {
			String welcomeText = String.format(getString(R.string.home_user),
					name);
			mtextview.setText(welcomeText);
		}
	}

	public void setImage(boolean show) {

		if (mImageExUser != null) {
			if (show) {
				mImageExUser.ShowNotify(true);
			} else {
				mImageExUser.ShowNotify(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		galleryManager.pauseTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the gallery rotation paused in onPause.
		galleryManager.startTimer();
		UserSession us = null;
		// Re-read on every resume so a login made on another screen shows its name here.
		us = Singletons.getMarketService().UserGetLoginSession(this);
		if (us != null) {
			setName(us.getNn());
		}
	}


	private void init(boolean bShowNofity) {
		mtextview = (TextView) findViewById(R.id.home_user);
		mImageExUser = (NotifyImageView) findViewById(R.id.main_user);
		mImageExUser.setOnClickListener(this);
		mImageExUser.setImageResource(R.drawable.home_usericon);

		setImage(bShowNofity);

		UserSession us = null;
		us = Singletons.getMarketService().UserGetLoginSession(this);
		if (us != null) {
			setName(us.getNn());
		}
		mRecommendScrollView = (ScrollView) findViewById(R.id.recommend_scrollview);

		List<Ads> list = new ArrayList<Ads>();

		View view = findViewById(R.id.gallery_view);

		if (view != null) {

			// Three empty Ads give the gallery items to display before the network list arrives.
			for (int i = 0; i < 3; i++) {
				Ads ads = new Ads();

				if (ads != null) {
					list.add(ads);
				}
			}
			// Started before galleryManager is assigned below; onPostExecute runs later on the UI
			// thread, after init has returned, so it normally finds the manager and calls
			// changedList.
			SynLoadGalleryADList galleryTask = new SynLoadGalleryADList(this,
					view);
			if (galleryTask != null) {

				galleryTask.execute(new Void[0]);
			}
			galleryManager = new IndicationDotGalleryManager(this, view, list);
			if (galleryManager != null) {
				galleryManager.show();
			}

			List<RecommendedItem> rlist = new ArrayList<RecommendedItem>();

			FloatingTagTable TopicFtt = (FloatingTagTable) findViewById(R.id.topic_owv);
			FloatingTagTable AppFtt = (FloatingTagTable) findViewById(R.id.app_owv);

			if (TopicFtt != null && AppFtt != null) {

				// A non-empty cache is shown directly and no network request is made.
				if (Constants.recommendList != null
						&& !Constants.recommendList.isEmpty()) {
					rlist.addAll(Constants.recommendList);
					RecommendList recommendList = new RecommendList(this, rlist,
							TopicFtt, AppFtt);
					recommendList.show();
				} else {
					// Cache empty or null: the list is fetched in the background and shown when it
					// arrives.
					SynLoadMainFavorList asynTask = new SynLoadMainFavorList(
							this, TopicFtt, AppFtt);
					asynTask.execute(new Void[0]);

				}
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UpdateUserIconBroadcast != null)
			unregisterReceiver(UpdateUserIconBroadcast);

	}

	private class SynLoadGalleryADList extends AsyncTask<Void, Void, Object> {

		private Activity context;
		private View view;

		public SynLoadGalleryADList(Activity context, View view) {
			this.context = context;
			this.view = view;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {

				// On a ServiceException or NetworkException the result is null, so onPostExecute
				// does nothing and the placeholders stay.
				return Singletons.getMarketService().getGalleryAdList(context);

			} catch (ServiceException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Any non-List result, including null, is ignored.
			if (result != null && result instanceof List) {
				List<Ads> list = (List<Ads>) result;
				// 判断是否已经存在
				if (galleryManager == null) {
					galleryManager = new IndicationDotGalleryManager(context,
							view, list);
				} else {
					galleryManager.changedList(list);
				}
				galleryManager.show();
			}

		}

	}

	private class SynLoadMainFavorList extends AsyncTask<Void, Void, Object> {

		private MainActivity context;
		private FloatingTagTable TopicTable, AppTable;

		public SynLoadMainFavorList(MainActivity context,
				FloatingTagTable TopicTable, FloatingTagTable AppTable) {
			this.context = context;
			this.TopicTable = TopicTable;
			this.AppTable = AppTable;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return Singletons.getMarketService().getFavorAppList(context);
			} catch (ServiceException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (result != null && result instanceof List) {

				List<RecommendedItem> list = (List<RecommendedItem>) result;
				// With no cache object nothing is shown; the cache is overwritten only by a
				// non-empty list, yet the tables are shown even for an empty one.
				if (Constants.recommendList != null) {
					if (list != null && !list.isEmpty()) {
						Constants.recommendList.clear();
						Constants.recommendList.addAll(list);
					}
					RecommendList recommendList = new RecommendList(context,
							list, TopicTable, AppTable);
					recommendList.show();
				}
			}
		}

	}

	
}
