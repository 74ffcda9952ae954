/*
 * Compound view made of a title strip and a table, inflated from one layout resource into itself.
 * Each constructor stores the context and inflates immediately, so the title and table children
 * exist as soon as the object is built. Callers then set the title text and fill the table
 * returned by getTableLayout.
 */
package com.melsanix.main.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melsanix.main.R;

/**
 * 包含标题区域和表格的自定义Widget
 * 有定义好的Layout提供使用
 */
public class FloatingTagTable extends RelativeLayout {

	private Context context ;
	private LinearLayout TagTextRegion ;						//title text region
	private TableLayout TableList ;								//table region
	/**
	 * Copied from the title region's layout params in init, so they hold the declared sizes, which
	 * may be the negative match-parent or wrap-content constants rather than pixel counts.
	 */
	private int TagTextRegionHeight ; 										
	private int TagTextRegionWidth ;
	

	@SuppressLint("NewApi")
	public FloatingTagTable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
		init() ;
	}

	public FloatingTagTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		init() ;
	}

	public FloatingTagTable(Context context) {
		super(context);
		this.context = context ;
		init() ;
	}
	
	/**
	 * @param 设置标题的文字（String）
	 */
	public void setTagTitle(String title){
		TextView TagTextView = (TextView)this.findViewById(R.id.floating_TagTextView) ;
		// A missing title view or a null title leaves the current text unchanged.
		if(TagTextView != null && title != null)
			TagTextView.setText(title) ;
	}
	
	/**
	 * @param 设置标题的文字（resouce id） 
	 */
	public void setTagTitle(int resid){
		// Resources.getString throws if resid is not a string resource.
		String title = this.getResources().getString(resid) ;
		setTagTitle(title) ;
	}
	
	//返回表格布局
	public TableLayout getTableLayout(){
		return (TableLayout)this.findViewById(R.id.floatingtagtable) ;
	}
	
	private void init(){
		
		LayoutInflater.from(context).inflate(R.layout.floating_tagtable, this, true);
		
		TagTextRegion = (LinearLayout)this.findViewById(R.id.floatingTagTextRegion) ;
		TableList = (TableLayout)this.findViewById(R.id.floatingtagtable) ;
		
		ViewGroup.LayoutParams layoutpara = TagTextRegion.getLayoutParams() ;						//get Layout Param Infor
		TagTextRegionHeight = layoutpara.height ; 						
		TagTextRegionWidth = layoutpara.width ;
		

		
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
}
