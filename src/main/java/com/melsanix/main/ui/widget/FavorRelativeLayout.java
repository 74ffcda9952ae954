/*
 * Relative layout that draws a two-pixel border over its content on the right and bottom edges:
 * white on the outermost column and row, and light gray one pixel further in.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FavorRelativeLayout extends RelativeLayout  {

	public FavorRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false) ;
	}

	public FavorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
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
			canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paint_white) ;
			canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint_white) ;
			// The gray lines stop at width-2 and height-2, so they meet at the inner corner
			// without crossing the white outer lines.
			canvas.drawLine(getWidth()-2, 0, getWidth()-2, getHeight()-2, paint_gary) ;
			canvas.drawLine(0, getHeight()-2, getWidth()-2, getHeight()-2, paint_gary) ;
		}
	}
 	
}
