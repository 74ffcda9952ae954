/*
 * Relative layout that draws a two-pixel divider over its content along the bottom edge: a light
 * gray line on the second-to-last pixel row and a white line on the last row.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AppListRelativeLayout extends RelativeLayout {

	public AppListRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Layouts skip onDraw by default; clearing this flag lets the divider be drawn.
		setWillNotDraw(false) ;
	}

	public AppListRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false) ;
	}

	public AppListRelativeLayout(Context context) {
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
