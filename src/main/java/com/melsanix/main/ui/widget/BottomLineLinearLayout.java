/*
 * Linear layout that draws a two-pixel divider over its content along the bottom edge: light gray
 * on the second-to-last pixel row and white on the last row.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BottomLineLinearLayout extends LinearLayout  {

	public BottomLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this flag a layout's onDraw is skipped and the divider would not appear.
		setWillNotDraw(false) ;
	}

	public BottomLineLinearLayout(Context context) {
		super(context);
		setWillNotDraw(false) ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint_gary = new Paint() ;
		Paint paint_white = new Paint() ;
		if(paint_gary != null && paint_white != null){
			paint_gary.setColor(Color.LTGRAY) ;
			paint_white.setColor(Color.WHITE) ;
			canvas.drawLine(0, getHeight()-2, getWidth()-1, getHeight()-2, paint_gary) ;
			canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint_white) ;
		}
	}
	
	
	
}
