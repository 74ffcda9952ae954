/*
 * Shows a floating cloud of search keywords loaded in the background from the market service.
 * Tapping a keyword, or typing into the box and pressing search, URL-encodes the text and gives it
 * to SearchAppListManager to load results. A shake past the accelerometer threshold, or a swipe on
 * the cloud, deals a fresh random set of keywords. Back while results are showing returns to the
 * cloud. The static isRunning flag is true between onResume and onPause, and it gates both the
 * progress dialog and refreshes caused by the app-status broadcast.
 */
package com.melsanix.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.SearchKeyWord;
import com.melsanix.main.ui.widget.HoProgressDialog;
import com.melsanix.main.ui.widget.KeywordsFlow;
import com.melsanix.main.ui.widgetmanager.SearchAppListManager;
import com.melsanix.main.util.Singletons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class SearchActivity extends BaseActivity implements SensorEventListener,
		View.OnClickListener, View.OnTouchListener{

	KeywordsFlow keywordsFlow;
	List<SearchKeyWord> keywordsFlow_list;
	SearchAppListManager mManager;
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	BroadcastReceiver UpdateAppStatusBroadcast = null;
	/**
	 * isRunning is static, so all instances of this activity share it. It turns true in onResume
	 * and false in onPause.
	 */
	public static boolean isRunning = false;
	/**
	 * initTable starts a load only while hasLoaded is false. The error branches set it back to
	 * false.
	 */
	boolean hasLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// The manager receives the downloadService inherited from BaseActivity, and the receiver,
		// onResume and search all use it.
		mManager = new SearchAppListManager(this, downloadService);
		initUI();
		IntentFilter intentFilter = new IntentFilter();
		if (intentFilter != null) {
			intentFilter.addAction("bkfishcom.zytx.homarket.netstate");
			UpdateAppStatusBroadcast = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action != null
							&& action.equals("bkfishcom.zytx.homarket.netstate")) {
						boolean appStatusChanged = intent.getBooleanExtra(
								"bkfishapp_status_changed", false);
						// The list is refreshed only when the broadcast reports a status change,
						// the activity is in the foreground, and the result list is on screen.
						if (appStatusChanged) {
							if (isRunning) {
								ListView list = (ListView) findViewById(R.id.appListView);
								if (list.getVisibility() == View.VISIBLE) {
									if (mManager != null) {
										mManager.checkDownloadCallback();
										mManager.fireDataChanged();
									}
								}
							}
						}
					}
				}

			};
			if (UpdateAppStatusBroadcast != null)
				this.registerReceiver(UpdateAppStatusBroadcast, intentFilter);
		}
		// 获取传感器管理器的实例
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 实例化一个震动
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	private void initUI() {
		
		ImageView search = (ImageView) this.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText key= (EditText) findViewById(R.id.key);
				String keyword = key.getText().toString().trim();
				// Input that is empty after trimming starts no search.
				if (keyword.length() == 0) {
					return;
				}
				try {
					// Encodes the keyword for use in a URL. For example, "a b" becomes "a+b".
					keyword = URLEncoder.encode(keyword,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					keyword = null;
					e.printStackTrace();
				}
				search(keyword);
			}
		});
		initTable();
	}

	private void search(String keyword) {
		// Back hides the result table; a new search shows it again.
		findViewById(R.id.listView).setVisibility(View.VISIBLE);
		// Hands the encoded keyword to the manager, which loads the matching apps.
		if (mManager != null)
			mManager.loadApps(keyword);
	}

	private void initTable() {
		if (!hasLoaded) {
			AsyncLoadKeyWord asyncLoad = new AsyncLoadKeyWord(this);
			if (asyncLoad != null)
				asyncLoad.execute();
		}
	}

	private void showKeyWordTable(List<SearchKeyWord> list) {
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywords_flow);
		// Registering this activity as the item listener means keyword taps arrive in onClick
		// below. Touches on the cloud go to onTouch.
		keywordsFlow.setDuration(2000);
		keywordsFlow.setOnItemClickListener(this);
		keywordsFlow.setOnTouchListener(this);
		feedKeywordsFlow(keywordsFlow, list);
		keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
	}

	/**
	 * Keeps drawing random entries, repeats allowed, and offers each one to the cloud. A return of
	 * 0 counts as placed, and filling KeywordsFlow.MAX places ends the loop. A return of 2 ends it
	 * at once, and any other value just draws again. Every caller passes a non-empty list, because
	 * only non-empty results are stored in keywordsFlow_list. This matters because nextInt(0)
	 * would throw.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<SearchKeyWord> list) {
		Random random = new Random();
		if (random != null) {
			keywordsFlow.cleanKeyword();
			int count = 0;
			int SampleSize = list.size();
			while (true) {
				int ran = random.nextInt(SampleSize);
				SearchKeyWord tmp = list.get(ran);
				int Ret = keywordsFlow.feedKeyword(tmp, SampleSize);
				if (Ret == 0) {
					count++;
					// 最多放入13个关键词
					if (count >= KeywordsFlow.MAX) {
						return;
					}
				} else if (Ret == 2) {
					return;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A tapped keyword follows the same trim, encode and search steps as the search button.
		String keyword = (String) ((TextView) v).getText();
		if (keyword == null || keyword.length() == 0)
			return;
		keyword = keyword.toString().trim();
		if (keyword.length() == 0) {
			return;
		}
		try {
			keyword = URLEncoder.encode(keyword,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			keyword = null;
			e.printStackTrace();
		}
		search(keyword);
	}

	private class AsyncLoadKeyWord extends
			AsyncTask<Void, Void, Object> {
		HoProgressDialog progressDialog;
		Context ctx;

		public AsyncLoadKeyWord(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created every time but shown only while the activity is in the
			// foreground.
			progressDialog = new HoProgressDialog(SearchActivity.this);
			if (progressDialog != null) {
				if (isRunning)
					progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Returns the keyword list, or the caught exception itself, so onPostExecute can pick
			// its branch by the result's type.
			Object result = null;
			try {
				result = Singletons.getMarketService().getSearchKeyWordList(ctx);
			} catch (ServiceException e) {
				result = e;
				e.printStackTrace();
			} catch (NetworkException e) {
				result = e;
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// A null or empty result only closes the dialog, so the cloud stays blank and shakes
			// and swipes do nothing.
			if (result == null) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				return;
			} else if (result instanceof List<?>) {
				if (((List<?>) result).size() <= 0) {
					if (progressDialog != null)
						progressDialog.cancel();
					return;
				} else {
					// The list is kept so that shakes, swipes and Back can reshuffle it without
					// fetching again.
					keywordsFlow_list = (List<SearchKeyWord>) result;
					showKeyWordTable(keywordsFlow_list);
					if (progressDialog != null)
						progressDialog.cancel();
				}
			} else if (result instanceof ServiceException) {
				if (progressDialog != null)
					progressDialog.cancel();
				hasLoaded = false;
				// Service and network failures close the dialog and show that exception class's
				// ERROR text as a short toast.
				Toast.makeText(SearchActivity.this, ServiceException.ERROR,
						Toast.LENGTH_SHORT).show();
			} else if (result instanceof NetworkException) {
				if (progressDialog != null)
					progressDialog.cancel();
				hasLoaded = false;
				Toast.makeText(SearchActivity.this, NetworkException.ERROR,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		// The accelerometer listener is registered here and removed in onPause and onStop, so it
		// is active only while the screen is visible.
		if (mSensorManager != null){
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		if (mManager != null) {
			// Refreshes download state and list data on every return to the screen.
			mManager.checkDownloadCallback();
			mManager.fireDataChangedAndLoadImage();
		}
	}

	@Override
	public void onStop() {
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		super.onPause();
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered unconditionally in onCreate, so this matching unregister
		// always has something to remove.
		unregisterReceiver(UpdateAppStatusBroadcast);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * 传感器感应变化执行方法
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		// Each axis is compared with 11 m/s². A device lying still reads about 9.8 on one axis
		// from gravity, which does not trigger a reshuffle. A shake that pushes any axis to 12
		// does.
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((Math.abs(values[0]) > 11 || Math.abs(values[1]) > 11 || Math
					.abs(values[2]) > 11)
					&& keywordsFlow_list != null) {
				feedKeywordsFlow(keywordsFlow, keywordsFlow_list);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
			}
		}
	}
	float x_down;
	float x_up;
	float y_down;
	float y_up;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x_down = event.getX();
			y_down = event.getY();
			break;
		// A finger that moves more than 10 pixels on either axis between down and up reshuffles
		// the cloud.
		case MotionEvent.ACTION_UP:
			x_up = event.getX();
			y_up = event.getY();
			// Ignore moves within 10 pixels so that a plain tap does not
			// reshuffle the keywords
			if ((Math.abs(x_up - x_down) > 10 || Math.abs(y_up - y_down) > 10)
					&& keywordsFlow_list != null) {
				feedKeywordsFlow(keywordsFlow, keywordsFlow_list);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
			}
			// The stored coordinates are cleared after each gesture, so the next one starts from
			// zero.
			y_up = 0;
			x_up = 0;
			y_down = 0;
			x_down = 0;
			break;
		}
		return true;
	}
	private static Boolean isExit = false;
	Timer tExit = new Timer();

	/**
	 * 返回键：搜索结果可见时回到关键词界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When results are visible, Back hides them, shows the cloud, deals new keywords and
			// consumes the key. Otherwise Back is handled normally.
			View tableView = findViewById(R.id.listView);
			if (tableView.getVisibility() == View.VISIBLE) {
				FrameLayout framelayout = (FrameLayout) findViewById(R.id.keywords_flow);
				tableView.setVisibility(View.GONE);
				framelayout.setVisibility(View.VISIBLE);
				if (keywordsFlow_list != null) {
					feedKeywordsFlow(keywordsFlow, keywordsFlow_list);
					keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
