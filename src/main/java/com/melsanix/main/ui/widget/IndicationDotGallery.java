/*
 * Gallery that gives an elastic drag at its first and last items and turns any fling into a
 * one-item step. At either end, onTouchEvent shifts the view to follow an outward drag and
 * animates it back on release. Every event still reaches the standard gallery handling.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;

public class IndicationDotGallery extends Gallery {
    
	private int selectedIndex=0;
	
	private float   mxwidth;
    private float x,endx; 
    
    
	public IndicationDotGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN ) {
		x=event.getX();
		endx=0;
		selectedIndex=this.getSelectedItemPosition();
		// mxwidth is how far the finger may travel: up to the right edge on the first item, up to
		// the left edge on the last item; with a single item the second assignment wins.
		if (selectedIndex==0) mxwidth=this.getWidth()-x;
		if (selectedIndex==getCount()-1) mxwidth=x;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE ){
			if (selectedIndex==0||selectedIndex==getCount()-1){
				float	mx =event.getX();
				endx = mx-x;
			 if (selectedIndex==0){
				if (endx>0&&endx<this.getWidth()&&mx>x-mxwidth){
				// The start and end offsets are equal, so this 25 ms animation with fill-after
				// just holds the view shifted by endx.
				Animation translate = new TranslateAnimation( endx, endx, 0f, 0f );
				translate.setDuration( 25 );
				translate.setFillAfter( true );
				this.startAnimation( translate );
				}else{
				endx = 0;	
				selectedIndex=this.getSelectedItemPosition();
				}
			 }else{
				if (endx<0&&endx>-this.getWidth()*2&&mx<x+mxwidth){
				Animation translate = new TranslateAnimation( endx, endx, 0f, 0f );
				translate.setDuration( 25 );
				translate.setFillAfter( true );
				this.startAnimation( translate );		
				}else{
				endx = 0;	
				selectedIndex=this.getSelectedItemPosition();
				}
			 }
				
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP  ) {
            if (endx==0) return super.onTouchEvent(event);
			Animation translate = new TranslateAnimation( endx, 0f, 0f, 0f );
			translate.setDuration( 300 );
			translate.setFillAfter( true );
			this.startAnimation( translate );
			
 
		}

		 return super.onTouchEvent(event);

	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)

    {
        int kEvent;

        // A rightward fling moves back one item and a leftward fling moves forward one, whatever
        // the speed, through the key handler.
        if(e2.getX() > e1.getX())

        {  

            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;

        }
       else

        {
          

            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;


        }

        onKeyDown(kEvent, null);

        return true;

    }

	
	
	
}
