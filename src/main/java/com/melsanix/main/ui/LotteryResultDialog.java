/*
 * Shows the outcome of a lottery draw in a popup-sized activity. onCreate reads the result type,
 * tip text, prize fields and ticket id from the launching Intent, then InitUI sets the window to
 * half the screen height and picks which buttons and prize area are visible by type. setPrizeInfo
 * shows a locally stored prize icon, or a default icon while AsyncLoadImage fetches one in the
 * background. One shared click listener handles share, expiry and cancel, onActivityResult reports
 * a successful share, and onDestroy cancels a pending icon load.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.util.Util;

public class LotteryResultDialog extends BaseActivity {

	private AsyncLoadImage mAsyncLoadImage;

	private onButtonClickListener mClickListener;

	private TextView mShareView, mCancelView, mExpiryView, mLotteryResultContent, mPrizeTextView;

	private LinearLayout mLotteryPrizeLayout;

	private ImageView mPrizeImageView;

	/**
	 * Result type from the Intent; InitUI only acts on 3 to 7, and any other value leaves the
	 * layout's own visibilities.
	 */
	private int type = 0;

	private String drawTips = "";

	private String prizeName = "";

	private String prizePic = "";

	private int prizeID = 0;
	
	private int numFlags = 0;
	
	private int ticketID = 0;

	private TextView mTitleTextView;
	
	
	
	private String SHAREURL = "C_SHAREURL";


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotteryresultdialog);

		// Keys match the extras written by MainLotteryActivity.showPopupWindow; absent int extras
		// fall back to 0.
		Intent mIntent = getIntent();
		if (mIntent != null) {
			type = mIntent.getIntExtra("lottery_result_type", 0);
			drawTips = mIntent.getStringExtra("lottery_result_tips");
			prizeName = mIntent.getStringExtra("lottery_result_prize_name");
			prizePic = mIntent.getStringExtra("lottery_result_prize_pic");
			prizeID = mIntent.getIntExtra("lottery_result_prize_id", 0);
			numFlags = mIntent.getIntExtra("lottery_result_numflag", 0);
			ticketID = mIntent.getIntExtra("lottery_result_ticketID", 0);
		}

		// InitUI must run first, because InitClickListener attaches to the views it looks up.
		InitUI();
		InitClickListener();

	}

	@Override
	protected void onDestroy() {
		if (mAsyncLoadImage != null) {
			if (mAsyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
				// cancel(false) lets a running doInBackground finish, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so the destroyed activity's ImageView is
				// not updated.
				mAsyncLoadImage.cancel(false);
			}
		}
		super.onDestroy();
	}

	private void InitUI() {
		
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
      int screen_height = display.getHeight();       //获取屏幕的高度 
   
          Window window = getWindow();      
          WindowManager.LayoutParams wl = window.getAttributes();
          // The window gets half the display height, e.g. a 1920-pixel-high screen gives a
          // 960-pixel dialog.
          wl.height = screen_height/2; 
          window.setAttributes(wl); 
      
          
		mTitleTextView = (TextView) findViewById(R.id.windowTitleText);
		mTitleTextView.setText(getTitle());
		mShareView = (TextView) findViewById(R.id.lottery_share);
		mCancelView = (TextView) findViewById(R.id.lottery_cancel);
		mExpiryView = (TextView) findViewById(R.id.lottery_expiry);
	
		mLotteryResultContent = (TextView) findViewById(R.id.lottery_content);
		mLotteryPrizeLayout = (LinearLayout) findViewById(R.id.lottery_prizeinfo_layout);
		mPrizeImageView = (ImageView) findViewById(R.id.lottery_prizeinfo_pic);
		mPrizeTextView = (TextView) findViewById(R.id.lottery_prizeinfo_tips);

		// 5 and 7 show prize, share, cancel and expiry; 6 is the same without expiry; 3 and 4 show
		// only cancel and skip setPrizeInfo.
		switch (type) {
		case 5:
		case 7:
			setPrizeInfo();
			mShareView.setVisibility(View.VISIBLE);
			mCancelView.setVisibility(View.VISIBLE);
			mExpiryView.setVisibility(View.VISIBLE);
			mLotteryPrizeLayout.setVisibility(View.VISIBLE);
			break;
		case 6:
			setPrizeInfo();
		
			mExpiryView.setVisibility(View.GONE);
			mShareView.setVisibility(View.VISIBLE);
			mCancelView.setVisibility(View.VISIBLE);
			mLotteryPrizeLayout.setVisibility(View.VISIBLE);

			break;
		case 3:
		case 4:
			mShareView.setVisibility(View.GONE);
			mExpiryView.setVisibility(View.GONE);
			mLotteryPrizeLayout.setVisibility(View.GONE);
		
			mCancelView.setVisibility(View.VISIBLE);

			break;
		default:

			break;
		}

		// The tip text is set for every type, including ones the switch does not handle.
		mLotteryResultContent.setText(drawTips);
	}


	private void setPrizeInfo() {

		if (mPrizeImageView != null) {
			// A null or empty picture name goes straight to the default icon and starts no
			// background load.
			if (prizePic != null && !prizePic.equals("")) {
				Drawable mPicDrawable = ImageUtil
						.getPrizeIconFromLocal(prizePic);
				if (mPicDrawable != null) {
					mPrizeImageView.setImageDrawable(mPicDrawable);
				} else {
					// The default icon stays as a placeholder until onPostExecute replaces it with
					// a fetched one.
					mPrizeImageView
							.setImageResource(R.drawable.default_prize_icon);
					// Kept in a field so onDestroy can cancel it.
					mAsyncLoadImage = new AsyncLoadImage(this);
					if (mAsyncLoadImage != null) {
						mAsyncLoadImage.execute(new Void[0]);
					}
				}

			} else {
				mPrizeImageView.setImageResource(R.drawable.default_prize_icon);
			}
		}

		if (mPrizeTextView != null) {
			mPrizeTextView.setText(prizeName);
		}
	}

	private void InitClickListener() {
		// Created once; the same instance serves all three buttons and tells them apart by view
		// id.
		if (mClickListener == null) {

			mClickListener = new onButtonClickListener();
		}
		

		mShareView.setOnClickListener(mClickListener);
		mExpiryView.setOnClickListener(mClickListener);
		mCancelView.setOnClickListener(mClickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 119 with RESULT_OK is handled; other results are ignored.
		if (resultCode == RESULT_OK && requestCode == 119) {
			
			
			boolean result = data.getBooleanExtra("sharedSucessed", false);
			boolean IsMarket = data.getBooleanExtra("sharedMarket", false);
			int aid = data.getIntExtra("sharedAid", 0);
			
			if(result){
				
				// Called only when the returned data reports success, passing along its market
				// flag and aid (0 when absent).
				Util.shareSucessNoticeService(LotteryResultDialog.this,IsMarket,aid);
			}
			
		}
	}

	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {

		/**
		 * Read from settings once, on the UI thread when the task is built, and passed to
		 * getPrizeIcon.
		 */
		int IsShowIcon = 0;
		public AsyncLoadImage(Context context) {
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);

		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable drawable = null;
			// A task cancelled before it starts returns null without touching the prize icon.
			if (isCancelled()) {
				drawable = null;
			} else if (ImageUtil.getPrizeIconFromLocal(prizePic) == null) {
				// only fetch the icon when no local copy exists yet
				drawable = ImageUtil.getPrizeIcon(prizePic,IsShowIcon);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			// A null result, from cancellation, a local copy appearing meanwhile or a failed
			// fetch, leaves the default icon.
			if (drawable != null) {
				mPrizeImageView.setImageDrawable(drawable);
				mPrizeImageView.invalidate();
			}
		}
	}

	private class onButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.lottery_share:
				// The share and expiry actions each build a Prize from the same Intent fields read
				// in onCreate.
				Prize prize = new Prize();
				prize.setNumflag(numFlags);
				prize.setPrizeid(prizeID);
				prize.setPrizename(prizeName);
				prize.setPrizepic(prizePic);
				Util.shareLottery(LotteryResultDialog.this,prize);
				break;
			case R.id.lottery_cancel:
				finish();
				break;
			case R.id.lottery_expiry:
				
					
					Prize prize1 = new Prize();
					prize1.setNumflag(numFlags);
					prize1.setPrizeid(prizeID);
					prize1.setPrizename(prizeName);
					prize1.setPrizepic(prizePic);
					
					// Starts the expiry screen with the ticket id from the Intent, the prize and
					// the fixed argument 1.
					Util.startExprityActivity(LotteryResultDialog.this,ticketID,prize1,1);
					break;
			default:
				break;
			}

		}

	}

}
