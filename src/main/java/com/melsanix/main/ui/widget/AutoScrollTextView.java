/*
 * Text view that scrolls a list of strings one at a time from right to left across its width, then
 * moves to the next string and wraps to the first after the last. init must run first: it sets the
 * paint and size, measures each string, and caches its widths. startScroll then sets the flag that
 * makes onDraw advance the offset and request another frame on every pass. All scroll state lives
 * in step, currentIndex and the two cached lengths, which InitViewInfo loads from the selected
 * entry.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描写content中的string，滚动调整为右面从左面抹去的动画
 * 
 */


public class AutoScrollTextView extends TextView {
	
	/**
	 * viewWidth、viewHeight : View的宽度和高度
	 */
	private float viewWidth = 0 ;			
	private float viewHeight = 0 ;
	
	/**
	 * step 是当前绘制位置的偏移量，文字的x坐标为 temp_view_plus_text_length - step
	 * 当step大于temp_view_plus_two_text_length时，切换到下一条文字
	 */
	private float step = 0 ;				
	
	/**
	 * Y坐标。
	 */
	private float y = 0 ;					
	
	//View的宽度加上文字的宽度
	private float temp_view_plus_text_length = 0 ;
	
	//View的宽度加上两倍文字的宽度
	private float temp_view_plus_two_text_length = 0 ;
	public boolean isStarting = false ;		//文字滚动开启标志位
	
	private Paint paint = null ;			//画笔
	
	private int currentIndex = 0 ;			//当前滚动的索引
	private String currentText = "" ;		//当前滚动的字符串
	
	private List<scrollTextInfo> TextList = new ArrayList<scrollTextInfo>() ;
	
	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}


	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public AutoScrollTextView(Context context) {
		super(context);
	}
	
	/**
	 * 初始化方法，设置画笔、尺寸和要滚动的文字列表
	 */
	public void init(WindowManager windowManager, List<String> resultList){
		
		paint = this.getPaint() ;					//获得画笔 
		paint.setColor(Color.WHITE) ;				//设定白色为字的颜色
		
		
		//得到viewWidth 
		//布局尚未完成时宽度为0，此时从屏幕获取宽度
		viewWidth = this.getWidth() ;				
		viewHeight = this.getHeight() ;
		
		// Before layout the view width is 0, so the display width is used instead; if
		// windowManager is null the width stays 0.
		if(viewWidth == 0){
			if(windowManager != null){
				Display display= windowManager.getDefaultDisplay(); 
				viewWidth = display.getWidth();
			}
		}
		
		//得出Y坐标，由于Y坐标没有变化，可以提前赋值
		//若View有高度，Y坐标在垂直居中的位置，否则，让Y坐标在顶部padding下方一个文字大小处
		float textheight = this.getTextSize() ;								//获取文字高度
		if( viewHeight > 0 ){
			// Example: a height of 60 and a text size of 20 give a baseline y of 40, which roughly
			// centres the glyphs vertically.
			y = (viewHeight + textheight)/2 ;
		}else {
			y = this.getPaddingTop() + textheight ;
		}
		
		// Order matters: the paint must already be set when the text list is built, and the list
		// must exist before InitViewInfo reads the entry at currentIndex.
		InitTextInfo(resultList) ;
		
		InitViewInfo() ;
		
	}
	
/**
 * 根据currentIndex初始化当前滚动文字的信息
 */
	private void InitViewInfo(){
		// With no strings the scroll fields keep their values and onDraw draws the empty
		// currentText.
		if(TextList.isEmpty())
			return ;
		// currentIndex must lie within TextList. If a rebuilt list is shorter, it wraps back to 0.
		if(currentIndex >= TextList.size())
			currentIndex = 0 ;
		scrollTextInfo textInfo = TextList.get(currentIndex) ;
		currentText = textInfo.getTextContent() ; 
		step = textInfo.getTextWidth() ; 				
		temp_view_plus_text_length = textInfo.getTextViewWidth() ; 
		temp_view_plus_two_text_length = textInfo.getTextViewWidth2() ;
		
	}
	
	/**
	 * @param resultList，初始化TextList，按照resultList中的
	 * 值得到内容ResultList，每个内容的长度，每个内容加上View的长度，
	 * 存入TextList中，无返回值，通过设置，作用于TextList
	 */
	private void InitTextInfo(List<String> resultList){
		// A null or empty list leaves the previous TextList untouched, so the old strings keep
		// scrolling.
		if(resultList == null || resultList.isEmpty())
			return ;
		
		if(!TextList.isEmpty())
			TextList.clear() ;
		int listSize = resultList.size() ;
		
		for(int i = 0 ; i < listSize ; i++){
			scrollTextInfo textInfo = new scrollTextInfo() ;
			String text = resultList.get(i) ;
			textInfo.setTextContent(text) ;
			
			float textwidth = paint.measureText(text) ; //得到字符的宽度
			textInfo.setTextWidth(textwidth) ;
			textInfo.setTextViewWidth(viewWidth + textwidth) ;
			textInfo.setTextViewWidth2( 2*textwidth + viewWidth) ;
			TextList.add(textInfo) ;
		}
		
		
	}
	
	

	public void startScroll(){
		isStarting = true ;
		this.invalidate() ;
	}
	
	
	/**
	 * 重写OnDraw方法，使其通过实例变量，逐步更新组件
	 */
	@Override
	public void onDraw(Canvas canvas) {
		
		if(paint == null)
			paint = this.getPaint() ;
		
		// x is viewWidth + textWidth - step; because step starts at textWidth, each string begins
		// at x = viewWidth, just past the right edge.
		canvas.drawText(currentText, temp_view_plus_text_length-step, y, paint);  
		
		if(isStarting){
			
			//文字左端还在View内时快速滚动，否则慢速滚动
			if(temp_view_plus_text_length - step > 0)
				step = step + 2 ;
			else step = (float) (step + 0.5) ;
			
			// Switching happens once x falls below minus the text width, so the whole string has
			// left on the left. Example: viewWidth 480 and textWidth 100 start x at 480; it moves
			// 2 px per frame for 240 frames down to 0, then 0.5 px per frame until step passes
			// 680.
			if(step > temp_view_plus_two_text_length){
				currentIndex++ ;
				if(currentIndex >= TextList.size())
					currentIndex = 0 ;
				
				InitViewInfo() ;
			}
			
			// Invalidating from inside onDraw schedules the next frame, which keeps the animation
			// running while isStarting is true.
			invalidate() ;
		}
	}
	
	
	/**
	 * scrollTextInfo为了记录滚动文字中，一些基本属性，它的属性在调用InitTextInfo后被初始化
	 * 这期间的属性值可能只能通过getMethod（）获得
	 * 解释实例变量：
	 * textContent：文字显示的内容
	 * textWidth：文字的宽度 
	 * textViewWidth：文字加上View的长度 
	 * textViewWidth2：两倍文字宽度加上View的长度
	 *
	 */
	private class scrollTextInfo{
		private String textContent = "" ;
		private float textWidth = 0 ; 				
		private float textViewWidth = 0 ; 
		private float textViewWidth2 = 0 ;				
		public String getTextContent() {
			return textContent;
		}
		public void setTextContent(String textContent) {
			this.textContent = textContent;
		}
		public float getTextWidth() {
			return textWidth;
		}
		public void setTextWidth(float textWidth) {
			this.textWidth = textWidth;
		}
		public float getTextViewWidth() {
			return textViewWidth;
		}
		public void setTextViewWidth(float textViewWidth) {
			this.textViewWidth = textViewWidth;
		}
		public float getTextViewWidth2() {
			return textViewWidth2;
		}
		public void setTextViewWidth2(float textViewWidth2) {
			this.textViewWidth2 = textViewWidth2;
		}
		
	}

}
