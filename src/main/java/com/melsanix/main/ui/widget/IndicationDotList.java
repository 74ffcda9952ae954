/*
 * Draws a row of dot bitmaps, right-aligned near the bottom edge, with the dot at index shown
 * filled and the others empty; setCount and setIndex trigger a redraw.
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

public class IndicationDotList extends View {
	private Bitmap emptyDotImg;
	private Bitmap fullDotImg;
	
	private int   count=0;
	private int   index=0;
	
	private static int dotImgWidth=0;
	private static int dotImgHeight=0;
	
	public IndicationDotList(Context context, AttributeSet attrs) {
		super(context, attrs);
		emptyDotImg=ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.lunbo_default),15,15);
		fullDotImg =ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.lunbo_defaultcu),15,15);
		dotImgWidth=emptyDotImg.getWidth();
		dotImgHeight=emptyDotImg.getHeight();
	}
	
	public void setCount(int count){
		this.count=count;
		invalidate();
	}
	
	public void setIndex(int index){
		this.index=index;
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		int top=getHeight()-20-dotImgHeight/2;
		int width=getWidth();
		float l;
		Paint p=new Paint();
		for(int i=0;i<count;i++){
			if(i==index){
				// Dots are laid out from right to left with 3 px gaps. If the dots are 15 px wide,
				// 4 dots in a 300 px view place i=0 at 300-3-4*18=225 and the last dot at 279.
				l=width-3-(count-i)*(dotImgWidth+3);
				canvas.drawBitmap(fullDotImg, l, top, p);
			}else{
				l=width-3-(count-i)*(dotImgWidth+3);
		        canvas.drawBitmap(emptyDotImg, l, top, p);
			}
		}
	}
}
