/*
 * Runs a shake-to-draw lottery screen driven by the accelerometer and a message handler. The
 * accelerometer listener is registered in onResume and unregistered in onPause; a shake over 18 on
 * any axis, when MainLotteryManager allows a draw, plays a sound and sends message 1. mHandler
 * turns message codes into steps: 1 stops listening and starts the draw, 2 stops it with the
 * result map, 5, 6 and 7 open LotteryResultDialog (6 also updates credit), and most other codes
 * show a toast and resume listening. Both back paths report RESULT_OK to the caller.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.pojo.WinningResult;
import com.melsanix.main.ui.widgetmanager.MainLotteryManager;
import com.melsanix.main.util.Singletons;

import java.util.Map;

public class MainLotteryActivity extends BaseActivity implements
		SensorEventListener {

	private SensorManager mSensorManager;

	MainLotteryManager mLotteryManager;

	/**
	 * Built during field initialisation, so this Handler uses the looper of the thread
	 * constructing the activity and handleMessage runs on that thread.
	 */
	public Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle mBundle = msg.getData();
			String prizeName = "", prizePic = "";
			int prizeID = 0, numFlag = 0;

			String drawTipString = "";
			switch (msg.what) {

			case 1:
				// Listening stops first so further shakes cannot start a second draw; codes 3, 4,
				// 5, 6, 7 and 9 register it again.
				unregisterListener();
				mLotteryManager.startLottery();
				break;

			case 2:
				Object winningResult = null;
				if (mBundle != null) {
					winningResult = mBundle.get("lottery_result");
				}
				// A missing bundle, or the exception of a failed draw, passes a null map to stopLottery.
				Map<String, Object> WinningResultMap = winningResult instanceof Map ? (Map<String, Object>) winningResult : null;
				mLotteryManager.stopLottery(WinningResultMap);
				break;

			case 6:
				UserSession us = Singletons.getMarketService()
						.UserGetLoginSession(MainLotteryActivity.this);

				CreditInfo mCreditInfo = mLotteryManager.getCreditInfo();

				// The credit change is recorded only with a logged-in session and credit info from
				// the manager.
				if (us != null && mCreditInfo != null) {
					String creditUserID = us.getAccount();
					CreditMgr.CreditMgrChanged(MainLotteryActivity.this,
							mCreditInfo, creditUserID);
				}

				// falls through: the result popup is shown as well
			case 5:
			case 7:

				// Codes 6, 5 and 7 all use the same tip string, and the prize fields stay empty or
				// 0 when there is no winning result.
				WinningResult mWinningResult = mLotteryManager
						.getWinningResult();
				drawTipString = getResources().getString(
						R.string.QuickStart_lottery_result_failed_sub_title);
				if (mWinningResult != null) {
					prizeName = mWinningResult.getPrizename();
					prizePic = mWinningResult.getPrizepic();
					prizeID = mWinningResult.getPrizeid();
					numFlag = mWinningResult.getNumflag();
				}
				// msg.what is passed as the dialog type, so LotteryResultDialog.InitUI reads the
				// same codes: 6 hides the expiry button, 5 and 7 show it.
				showPopupWindow(msg.what, drawTipString, prizeName, prizePic,
						prizeID, numFlag);
				registerListener();

				break;

			case 3:
				Toast.makeText(
						MainLotteryActivity.this,
						MainLotteryActivity.this
								.getResources()
								.getString(
										R.string.QuickStart_lottery_result_failed_main_title),
						1000).show();
				registerListener();
				break;
			case 9:

				Toast.makeText(
						MainLotteryActivity.this,
						MainLotteryActivity.this
								.getResources()
								.getString(
										R.string.QuickStart_lottery_result_failed_date_title),
						1000).show();
				registerListener();
				break;
			case 4:
				// No message is shown; the sensor is simply armed for the next shake.
				registerListener();
				break;
			case 8:
				mLotteryManager.stopLoadImage();
				break;
			case 10:
				Toast.makeText(MainLotteryActivity.this,
						MainLotteryActivity.this.getResources().getString(
								R.string.network_error), 1000).show();
				break;
			case 11:
				mLotteryManager.startLoadDrawInfo();
				break;
			case 12:
				mLotteryManager.notLoadDrawInfo();
				break;
			default:
				break;
			}
		}
	};

	private void showPopupWindow(int type, String drawTipString,
			String prizeName, String prizePic, int prizeID, int numFlag) {

		// The extra keys here must match those LotteryResultDialog.onCreate reads.
		Intent mIntent = new Intent(MainLotteryActivity.this,
				LotteryResultDialog.class);

		mIntent.putExtra("lottery_result_type", type);
		mIntent.putExtra("lottery_result_tips", drawTipString);
		mIntent.putExtra("lottery_result_prize_name", prizeName);
		mIntent.putExtra("lottery_result_prize_pic", prizePic);
		mIntent.putExtra("lottery_result_prize_id", prizeID);
		mIntent.putExtra("lottery_result_numflag", numFlag);
		mIntent.putExtra("lottery_result_ticketID",
				mLotteryManager.getTicketID());
		startActivity(mIntent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery);

		initUI();
		// Assigned in onCreate, before onResume calls registerListener.
		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
	}

	private void initUI() {
		mLotteryManager = new MainLotteryManager(this);
		mLotteryManager.show();
	}

	@Override
	protected void onPause() {
		unregisterListener();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerListener();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void goBack(View btn) {
		setResult(RESULT_OK);
		super.goBack(btn);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Absolute values in m/s² on each axis; gravity alone is about 9.8, so a device at
			// rest stays under 18, while e.g. (3, 19.5, 7) passes on the y axis.
			float newX = Math.abs(event.values[0]);
			float newY = Math.abs(event.values[1]);
			float newZ = Math.abs(event.values[2]);

			if (newX > 18 || newY > 18 || newZ > 18) {
				if (mLotteryManager.checkDrawRequirement()) {
					// A new player is created for each accepted shake and released in its
					// completion callback.
					MediaPlayer player = MediaPlayer.create(this, R.raw.shake);
					if (player != null) {
						player.setLooping(false);
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						player.start();
					}
					// Sent through the handler rather than handled inline, so code 1 runs the same
					// path as other messages.
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private void unregisterListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	private void registerListener() {
		if (mSensorManager != null) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

}
