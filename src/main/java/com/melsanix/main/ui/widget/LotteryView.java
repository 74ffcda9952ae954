/*
 * Runs a lottery wheel on a SurfaceView: twelve prize cells ring a centre start button, and a
 * highlight steps from cell to cell. When the surface is created, surfaceCreated works out all
 * sizes and positions from the view's size, loads the bitmaps, and starts two threads. One thread
 * calls Draw every span ms, and each frame advances the highlight while a draw is running. The
 * other loads prize icons into ItemMapBitmap. startLottery and stopLottery only set flags and the
 * draw thread reads them, so the wheel speeds up, holds, slows down and halts on resultPosition.
 * The view reports a start tap, the halt and the end of icon loading to MainLotteryActivity as
 * mHandler messages 1, 4 to 7, and 8.
 */
package com.melsanix.main.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsanix.main.R;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.ui.MainLotteryActivity;
import com.melsanix.main.util.Singletons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prize wheel drawn on a SurfaceView: 12 cells ring a centre start button, redrawn every span ms
 * by DrawThread.
 */
public class LotteryView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Render loop; the sleep time is read from the outer span field on every pass, so
	 * changeUpdateSpan sets the frame rate and the wheel speed.
	 */
	private class DrawThread extends Thread {
		private boolean running = false;
		private SurfaceHolder surfaceHolder;
		private LotteryView lotteryView;

		public DrawThread(SurfaceHolder holder, LotteryView lotteryView) {
			surfaceHolder = holder;
			this.lotteryView = lotteryView;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			while (running) {
				Canvas c = null;
				try {
					// Locking a null dirty rect requests the whole surface, so Draw repaints
					// everything each frame.
					c = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						lotteryView.Draw(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
				try {
					Thread.sleep(span);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//ui handle for display reward game container
	private MainLotteryActivity context;
	//display containers
	private Bitmap startBitmap,  
			startingBitmap, ItemBackGround,ItemDefaultBitmap, fialBackground, currentItemBackGround;
	private Resources mResources;
	//paints for bitmaps and text
	private Paint paint, textPaint, userInfoPaint;

	private DrawThread thread;
	private PrizeItemImageThread getItemBitmapThread;
	//region width, height of display container
	private int ViewWidth = 0, ViewHeight = 0, ItemWidth = 0,
			ItemHeight = 0,startViewWidth = 0, startViewHeight = 0, ItemImageWidt = 0,ItemImageHeight = 0,
			ItemTextViewHeight = 0, ItemImageViewHeight = 0;

	private float startPointTop = 0, startPointLeft = 0;

	/**
	 * A copy of the constructor list; index i of this list fills cell i, and cells at or past
	 * listSize show the "none" string.
	 */
	private List<Prize> mList = new ArrayList<Prize>();

	private String userInfo = "";

	//draw reward item nest
	private int ItemNumMax = 12, Pading = 2;

	//left top point of each cell
	private float ItemLeftPoint[] = new float[ItemNumMax],
			ItemTopPoint[] = new float[ItemNumMax],
	 ItemImageLeftPading = 0,
			ItemImageTopPading = 0;

	//the left point and baseline of the reward name 
	private float ItemLeftTextPoint[] = new float[ItemNumMax],
			ItemTopTextPoint[] = new float[ItemNumMax];
	/**
	 * user lottery info left top point
	 * */
	private float userInfoLeftPoint = 0, userInfoTopPoint = 0;
	private float shapeInfoLeftPoint = 0, shapeInfoTopPoint = 0;

	/**
	 * currentPosition is the highlighted cell, from 0 to 11; resultPosition is the cell the wheel
	 * must halt on, set by stopLottery.
	 */
	private int currentPosition = 0,  resultPosition = 0;

	//currently lottery state
	private boolean Running = false, DelayStop = false;
	/**
	 * Spin phase: 1 idle, 3 speeding up, 5 at full speed, 2 slowing down, 4 slowed and waiting to
	 * reach resultPosition.
	 */
	private int currentStatus;

	//refresh period
	private int MaxSpan = 500, MinSpan = 100, changeSpan = 20, span;

	private int listSize = 0;

	//whether can get prize or not
	private int numFlag = -1;

	private int mUserInfoLength = 0;
	private String shapeInfo = "";
	/**
	 * height of a single line of item text
	 */
	private int ItemTextHeight = 0;

	/**
	 * Copies the prizes and loads text resources only; sizes stay 0 until surfaceCreated runs,
	 * because the view has no width or height yet.
	 */
	public LotteryView(MainLotteryActivity context, List<Prize> list) {
		super(context);

		this.context = context;// get ui handle

		mResources = this.getResources();

		Running = false;
		DelayStop = false;
		currentStatus = 1;

		// Starting at MaxSpan means the first spin speeds up from 500 ms per step.
		span = MaxSpan;// default refresh time

		getHolder().addCallback(this);// surface view call back when it
										// create or destroy
		if (mList != null && !mList.isEmpty()) {
			mList.clear();
		}
		listSize = list.size();

		mList.addAll(list);
		shapeInfo = mResources.getString(R.string.lottery_reward_info);
		InitBitmap();
	}

	private void InitUserInfo() {
		// initialize user's credit and shape information

		UserSession us = Singletons.getMarketService().UserGetLoginSession(
				context);
		int totlaSocre = CreditMgr.getTotalScores();
		String name = null;// when login, n not be null
		if (us != null) {
			name = us.getNn();
		}
		// The score line is shown only when a session exists and its getNn value is non-null;
		// otherwise the line is left empty.
		if (name != null) {
			userInfo = String.format(context.getString(R.string.lottery_score), totlaSocre);
		} else {
			userInfo = "";
		}

	}

	private void InitBitmap() {
		paint = new Paint();
		paint.setAntiAlias(true);//anti aliasing

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffCD5C5C);
		textPaint.setTextSize(20);

		Rect bounds = new Rect();// text rec
		String mTestString = "TEXT";//set single height
		// Only the first character of the test string is measured, and its bounds height becomes
		// ItemTextHeight, which is used to place every cell label.
		textPaint.getTextBounds(mTestString, 0, 1, bounds);
		ItemTextHeight = bounds.height();

		userInfoPaint = new Paint();
		userInfoPaint.setAntiAlias(true);
		userInfoPaint.setColor(Color.WHITE);
		userInfoPaint.setTextSize(20);

		ItemMapBitmap = new HashMap<Integer, Bitmap>();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ViewWidth = this.getWidth();
		ViewHeight = this.getHeight();

		// The view is split into a 4x4 grid after outer padding, minus padding per cell; for
		// example, a width of 480 gives (480 - 4) / 4 - 2 = 117.
		ItemWidth = (ViewWidth - Pading * 2) / 4 - Pading;
		ItemHeight = (ViewHeight - Pading * 2) / 4 - Pading;

		// The label strip takes a quarter of the cell, but never less than one text line plus
		// padding; the icon area gets the rest.
		ItemTextViewHeight = Math.max(ItemHeight / 4, ItemTextHeight + Pading
				* 2);//name and background
		ItemImageViewHeight = ItemHeight - ItemTextViewHeight;

		// The icon is a square at 90% of the smaller of the cell width and the icon area height,
		// centred by the two paddings below.
		ItemImageWidt = Math.min(ItemWidth, ItemImageViewHeight) * 9 / 10;
		ItemImageHeight = ItemImageWidt;

		ItemImageLeftPading = (ItemWidth - ItemImageWidt) / 2;
		ItemImageTopPading = (ItemImageViewHeight - ItemImageHeight) / 2;

		// The start button is a square at 3/5 of the smaller inner gap; for example, width 480
		// with cells of 117 gives (480 - 234) * 3 / 5 = 147.
		startViewWidth = Math.min((ViewWidth - ItemWidth * 2) * 3 / 5,
				(ViewHeight - ItemHeight * 2) * 3 / 5);
		startViewHeight = startViewWidth;

		startPointLeft = (ViewWidth - startViewWidth) / 2;
		startPointTop = (ViewHeight - startViewHeight) / 2;

		InitBitmapPosition();// get bitmap location
		InitStringPosition();
		InitShapePosition();
		resetUserInfo();

		fialBackground = ImageUtil.drawableToBitmap(
				mResources.getDrawable(R.drawable.pic_appbg), ViewWidth,
				ViewHeight);

		ItemBackGround = ImageUtil.drawableToBitmap(
				mResources.getDrawable(R.drawable.panel), ItemWidth,
				ItemHeight);

		currentItemBackGround = ImageUtil.drawableToBitmap(
				mResources.getDrawable(R.drawable.panehover), ItemWidth,
				ItemHeight);

		ItemDefaultBitmap = ImageUtil.drawableToBitmap(mResources
				.getDrawable(R.drawable.prizepic), ItemImageWidt,
				ItemImageHeight);

		startBitmap = ImageUtil.drawableToBitmap(
				mResources.getDrawable(R.drawable.start), startViewWidth,
				startViewHeight);
		startingBitmap = ImageUtil.drawableToBitmap(
				mResources.getDrawable(R.drawable.started), startViewWidth,
				startViewHeight);

		// The threads are created only when null; surfaceDestroyed sets them to null after
		// joining, so a recreated surface gets fresh threads rather than a second start on the old
		// ones.
		if (thread == null) {
			thread = new DrawThread(getHolder(), this);
		}

		// load reward icon
		if (getItemBitmapThread == null) {
			getItemBitmapThread = new PrizeItemImageThread(context, this);
		}

		thread.setRunning(true);
		thread.start();

		getItemBitmapThread.start();
	}

	/**
	 * Each label is centred in its cell; a label wider than the cell is capped at the cell width,
	 * so it starts at the cell's left edge.
	 */
	private void InitStringPosition() {
		float startLoca = 0.0f;
		for (int i = 0; i < ItemNumMax; i++) {
			if (i < listSize) {
				startLoca = Math.min(ItemWidth, textPaint.measureText(mList
						.get(i).getPrizename()));
			} else {
				startLoca = Math.min(ItemWidth, textPaint
						.measureText(mResources.getString(R.string.none)));
			}

			ItemLeftTextPoint[i] = ItemLeftPoint[i] + (ItemWidth - startLoca)
					/ 2;

			// The baseline sits half a text height below the middle of the label strip, under the
			// icon area, so a single line is centred in the strip.
			ItemTopTextPoint[i] = ItemTopPoint[i]
					+ (ItemTextViewHeight + ItemTextHeight) / 2
					+ ItemImageViewHeight;

		}
	}

	/**
	 * Lays the cells out clockwise around the 4x4 grid: 0-2 on the top row from the left, 3-5 down
	 * the right column, 6-8 right to left on the bottom row, and 9-11 up the left column.
	 */
	private void InitBitmapPosition() {
		for (int i = 0; i < ItemNumMax; i++) {
			if (i >= 0 && i < 3) {
				// A cell in grid column c starts at Pading * (2c + 1) + ItemWidth * c; for
				// example, with Pading 2 and width 117, column 1 starts at 6 + 117 = 123.
				ItemLeftPoint[i] = Pading * (i * 2 + 1) + ItemWidth * i;
				ItemTopPoint[i] = Pading;
			} else if (i >= 3 && i < 6) {
				ItemLeftPoint[i] = Pading * 7 + ItemWidth * 3;
				ItemTopPoint[i] = Pading * ((i - 3) * 2 + 1) + (i - 3)
						* ItemHeight;
			} else if (i >= 6 && i < 9) {
				// 9 - i maps i = 6, 7, 8 to columns 3, 2, 1, so the bottom row runs backwards.
				ItemLeftPoint[i] = Pading * ((9 - i) * 2 + 1) + ItemWidth
						* (9 - i);
				ItemTopPoint[i] = Pading * 7 + ItemHeight * 3;
			} else {
				ItemLeftPoint[i] = Pading;
				// 12 - i maps i = 9, 10, 11 to rows 3, 2, 1, which closes the ring at the top-left
				// corner.
				ItemTopPoint[i] = Pading
						* ((ItemNumMax - i) * 2 + 1)
						+ (ItemNumMax - i) * ItemHeight;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// running is cleared before join so the render loop ends after its current frame.
		// Interrupted joins are retried until both threads have ended.
		thread.setRunning(false);

		// Joins the draw thread, then the icon loader; the loader is not told to stop, so this can
		// block until it has finished its downloads.
		while (retry) {
			try {
				if (thread != null) {
					thread.join();
				}

				if (getItemBitmapThread != null) {
					getItemBitmapThread.join();
				}

				retry = false;

				thread = null;
				getItemBitmapThread = null;
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Layer order matters: background first, then the button, both text lines and the cells last,
	 * so later draws cover earlier ones.
	 */
	protected void Draw(Canvas canvas) {
		// logic and graph
		canvas.drawBitmap(fialBackground, 0, 0, paint);

		if (Running) {
			canvas.drawBitmap(startingBitmap, startPointLeft, startPointTop,
					paint);
		} else {
			canvas.drawBitmap(startBitmap, startPointLeft, startPointTop, paint);
		}

		canvas.drawText(shapeInfo, shapeInfoLeftPoint, shapeInfoTopPoint,
				userInfoPaint);
		canvas.drawText(userInfo, userInfoLeftPoint, userInfoTopPoint,
				userInfoPaint);

		drawItem(canvas);
	}

	private Map<Integer, Bitmap> ItemMapBitmap;

	private void drawItem(Canvas canvas) {
		// draw reward
		if (Running) {

			// Spin state moves forward once per frame, so speed changes and cell steps are tied to
			// the frame count rather than to clock time.
			changeUpdateSpan();
			checkLotteryStoped();
		}

		for (int i = 0; i < ItemNumMax; i++) {
			// display each cell

			if (currentPosition == i) {
				canvas.drawBitmap(currentItemBackGround, ItemLeftPoint[i],
						ItemTopPoint[i], paint);
			} else {
				canvas.drawBitmap(ItemBackGround, ItemLeftPoint[i],
						ItemTopPoint[i], paint);
			}

			// cell bitmap

			if (ItemMapBitmap != null && ItemMapBitmap.get(i) != null) {// loaded
																		// reward
																		// icon
				canvas.drawBitmap(ItemMapBitmap.get(i), ItemLeftPoint[i]
						+ ItemImageLeftPading, ItemTopPoint[i]
						+ ItemImageTopPading, paint);
			} else {// it doesn't exist
				canvas.drawBitmap(ItemDefaultBitmap, ItemLeftPoint[i]
						+ ItemImageLeftPading, ItemTopPoint[i]
						+ ItemImageTopPading, paint);
			}
			// listSize, not the map, decides whether a cell shows a prize name or "none"; a
			// missing icon still falls back to the default bitmap.
			if (i < listSize) {
				canvas.drawText(mList.get(i).getPrizename(),
						ItemLeftTextPoint[i], ItemTopTextPoint[i], textPaint);
			} else {
				canvas.drawText(mResources.getString(R.string.none),
						ItemLeftTextPoint[i], ItemTopTextPoint[i], textPaint);
			}
		}

	}

	/**
	 * Moves the highlight one cell per frame, wrapping from 11 to 0, and halts only when a stop is
	 * pending, slowing is done and the highlight sits on resultPosition.
	 */
	private void checkLotteryStoped() {
		if (DelayStop) {
			if (currentStatus == 4 && currentPosition == resultPosition) {// when
																			// the
																			// result
																			// cell
																			// is
																			// reached,
																			// halt
				Running = false;
				DelayStop = false;
				currentStatus = 1;

  
				Message msg = context.mHandler.obtainMessage();
				// numFlag values -1, 0, 1 and 2 map to what codes 4 to 7; any other value sends
				// the message with what left at 0.
				switch (numFlag) {
				case -1:
					msg.what = 4;
					break;
				case 0:
					msg.what = 5;
					break;
				case 1:
					msg.what = 6;
					break;
				case 2:
					msg.what = 7;
					break;
				}

				// Before the message goes out, resetUserInfo reloads the score line so the new
				// total shows after the draw.
				context.mHandler.sendMessageDelayed(msg, 50);
				resetUserInfo();
			} else if (++currentPosition >= ItemNumMax) {
				currentPosition = 0;
			}
		} else {
			if (++currentPosition >= ItemNumMax) {
				currentPosition = 0;
			}
		}
	}

	private void resetUserInfo() {
		InitUserInfo();
		InitUserInfoPosition();
	}

	/**
	 * Changes the frame delay by 20 ms per frame. Speeding up from 500 to 100 takes (500 - 100) /
	 * 20 = 20 frames, and slowing down takes another 20 once DelayStop is set.
	 */
	private void changeUpdateSpan() {
		//reward running
		switch (currentStatus) {
		case 2:// slowing down
			span += changeSpan;
			if (span >= MaxSpan) {
				currentStatus = 4;
				span = MaxSpan;
			}
			break;
		case 3:
			span -= changeSpan;
			if (span <= MinSpan) {//shortest refresh period reached
				span = MinSpan;
				currentStatus = 5;
			}
			break;
		// At full speed the wheel waits here until stopLottery sets DelayStop; speeding up never
		// goes straight to slowing down.
		case 5:
			if (DelayStop) {//begin slowing down
				currentStatus = 2;
			}
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		float x = event.getX();
		float y = event.getY();

		// Only an ACTION_DOWN strictly inside the start button counts, and only while no draw is
		// running; the view does not start spinning here, it only sends message 1.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& x > startPointLeft
				&& x < (startPointLeft + startViewWidth)
				&& y > startPointTop
				&& y < (startPointTop + startViewHeight) && (Running == false)) {
			Message msg = context.mHandler.obtainMessage(1);// slot machine
															// start
			context.mHandler.sendMessage(msg);
		} else {
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	/**
	 * numFlag goes back to -1 so a draw that stops without a later stopLottery call reports what
	 * code 4.
	 */
	public void startLottery() {
		Running = true;
		currentStatus = 3;
		numFlag = -1;
	}

	/**
	 * Only records the target and the flag; the draw thread reads DelayStop on later frames to
	 * begin slowing down.
	 */
	public void stopLottery(int result, int numFlag) {
		resultPosition = result;
		this.numFlag = numFlag;
		DelayStop = true;
	}

	/**
	 * Blocks the caller until every icon has been tried.
	 */
	public void stopLoadImage() {// wait for icon loading to finish
		if (getItemBitmapThread != null) {
			try {
				getItemBitmapThread.join();
				getItemBitmapThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void InitShapePosition() {
		float len = Math.min(ViewWidth - (ItemImageWidt + Pading) * 2,
				userInfoPaint.measureText(shapeInfo));

		shapeInfoLeftPoint = (ViewWidth - len) / 2;
		// Places the prize line above the start button by a quarter of the gap between the view
		// centre and the button height, shifted down half a text size.
		shapeInfoTopPoint = startPointTop - (ViewHeight / 2 - startViewHeight)
				/ 4 + userInfoPaint.getTextSize() / 2;
	}

	private void InitUserInfoPosition() {
		if (mUserInfoLength != userInfo.length()) {
			float len = Math.min(ViewWidth - (ItemImageWidt + Pading) * 2,
					userInfoPaint.measureText(userInfo));

			userInfoLeftPoint = (ViewWidth - len) / 2;
			// The score line is centred like the prize line and placed near the bottom, 1.5 cell
			// heights minus a quarter of the button height above the view's bottom edge.
			userInfoTopPoint = ViewHeight
					- (ItemHeight * 3 / 2 - startViewHeight / 4);
		}
	}

	/**
	 * Loads icons one cell at a time and writes them into ItemMapBitmap while the draw thread
	 * reads it; cells that already have a bitmap or have no prize are skipped.
	 */
	private class PrizeItemImageThread extends Thread {
		MainLotteryActivity activity;
		LotteryView lotteryView;

		public PrizeItemImageThread(MainLotteryActivity context,
				LotteryView lotteryView) {

			activity = context;
			this.lotteryView = lotteryView;
		}

		@Override
		public void run() {
			for (int i = 0; i < ItemNumMax; i++) {
				if (ItemMapBitmap.get(i) == null && i < lotteryView.listSize) {
					Drawable mDrawable;
					String imagUrl = mList.get(i).getPrizepic();
					mDrawable = ImageUtil.getPrizeIconFromLocal(imagUrl);
					if (mDrawable != null) {
						ItemMapBitmap.put(i, ImageUtil.drawableToBitmap(
								mDrawable, ItemImageWidt, ItemImageHeight));
					} else {// 本地没有，去网络下载
						// Used only when the local lookup returns null; if the download also
						// returns null, the cell keeps the default icon.
						mDrawable = ImageUtil.getPrizeIcon(imagUrl, 1);
						if (mDrawable != null) {
							ItemMapBitmap.put(i, ImageUtil.drawableToBitmap(
									mDrawable, ItemImageWidt, ItemImageHeight));
						}
					}
				}
			}
			// Sent after every cell has been tried, whether or not any icon loaded.
			Message msg = context.mHandler.obtainMessage(8);
			context.mHandler.sendMessage(msg);
		}

	}
}
