package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that writes its percentage, and the download speed when known, centred
 * over the bar.
 */
public class TextProgressBar extends ProgressBar {

	private Paint mPaint;
	// Bytes per second; -1 means unknown or not downloading, so no speed is shown.
	private long speed = -1;

	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setShadowLayer(1, 1, 1, Color.BLACK);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Sets the progress (0-100) and the speed in bytes per second (-1 for none).
	 */
	public synchronized void setSpeedProgress(int progress, long bytesPerSec) {
		speed = bytesPerSec;
		setProgress(progress);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax();
		String text = (max > 0 ? getProgress() * 100 / max : 0) + "%";
		if (speed >= 0) {
			if (speed >= 1024 * 1024)
				text += "  " + String.format("%.1fMB/s", speed / (1024f * 1024f));
			else
				text += "  " + (speed / 1024) + "KB/s";
		}
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		float x = (getWidth() - rect.width()) / 2f - rect.left;
		float y = (getHeight() - rect.height()) / 2f - rect.top;
		canvas.drawText(text, x, y, mPaint);
	}
}
