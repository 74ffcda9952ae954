/*
 * Text view that underlines itself with a two-pixel bottom border: a black line on the
 * second-to-last pixel row and a line in the app's gray color resource on the last row.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melsanix.main.R;

public class BottomLineTextView extends TextView {

	/**
	 * Kept from the constructor so that onDraw can resolve the gray color resource.
	 */
	Context context ;
	
	public BottomLineTextView(Context context) {
		super(context);
		this.context = context ;
		setWillNotDraw(false) ;
	}
	
	public BottomLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		setWillNotDraw(false) ;
	}
	
	public BottomLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
		setWillNotDraw(false) ;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first, so the border lines are painted on top of it.
		super.onDraw(canvas);
		Paint paint_gray = new Paint() ;
		Paint paint_black = new Paint() ;
		paint_black.setColor(Color.BLACK) ;
		paint_gray.setColor(context.getResources().getColor(R.color.gray)) ;
		canvas.drawLine(0, getHeight()-2, getWidth()-1, getHeight()-2, paint_black) ;
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint_gray) ;
		
 	}	
}
