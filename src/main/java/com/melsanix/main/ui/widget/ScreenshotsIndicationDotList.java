/*
 * Draws a centred row of count dots whose centres sit 20 pixels above the bottom edge, with the
 * dot at index drawn full and the rest empty; setCount and setIndex each trigger a redraw.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melsanix.main.R;
import com.melsanix.main.network.ImageUtil;

public class ScreenshotsIndicationDotList extends View {

	/**
	 * Static, so all instances share the size taken by the most recently constructed one.
	 */
	private static int dotImgWidth = 0;
	private static int dotImgHeight = 0;
	private static final int dotScale = 8;

	private int count = 0;
	private int index = 0;

	/**
	 * Both dot bitmaps are scaled to 30×30 when the view is created.
	 */
	private Bitmap emptyDotImg = ImageUtil.drawableToBitmap(getResources()
			.getDrawable(R.drawable.dot_empty), 30, 30);
	private Bitmap fullDotImg = ImageUtil.drawableToBitmap(getResources()
			.getDrawable(R.drawable.dot_full), 30, 30);

	public ScreenshotsIndicationDotList(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotImgWidth = emptyDotImg.getWidth();
		dotImgHeight = emptyDotImg.getHeight();
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		int top = getHeight() - 20 - dotImgHeight / 2;
		int width = getWidth();
		// Centres the row: for example, a width of 300 with three 30-pixel dots and two 8-pixel
		// gaps gives (300 − 90 − 16) / 2 = 97, so the dots start at 97, 135 and 173.
		int left = (width - dotImgWidth * count - (count - 1) * dotScale) / 2;
		Paint p = new Paint();

		for (int i = 0; i < count; i++) {
			int l = left + (dotImgWidth + dotScale) * i;
			// An index outside 0 to count − 1 leaves every dot empty.
			if (i == index) {
				canvas.drawBitmap(fullDotImg, l, top, p);
			} else {
				canvas.drawBitmap(emptyDotImg, l, top, p);
			}
		}
	}
}
