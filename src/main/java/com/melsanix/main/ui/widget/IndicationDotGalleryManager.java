/*
 * Drives a banner carousel. It sizes the gallery and its dot indicator from the screen width,
 * binds the ad list, and on a timer moves the selection back and forth between the first and last
 * ads. The timer thread only posts a message; the handler, bound to the thread that created this
 * manager, moves curPosition. The selection listener writes curPosition and the dot index back, so
 * swipes and timer ticks share one position. show must run before the first tick, because the
 * handler uses mGallery.
 */
package com.melsanix.main.ui.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.melsanix.main.R;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.Ads;
import com.melsanix.main.pojo.Wap;
import com.melsanix.main.ui.adapter.IndicationDotGalleryAdapter;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮播图的管理类 
 *
 */
public class IndicationDotGalleryManager {
	View root ;
	Activity context ;
	List<Ads> list ;
	
	private Gallery mGallery ;
	IndicationDotList mDotList ;    
	
	private int curPosition = 0 ; 
	/**
	 * false means the carousel is moving forward and true means backward; the handler flips it at
	 * each end so the carousel bounces.
	 */
	private boolean flags = false ;
	
	private Timer mTimer ;
	private TimerTask mTimerTask ;
	
	int screenWidth ;	//广告轮播图动态设置大小
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(list == null)
				return ;
			
			// Ignoring changes the selection listener makes between ticks, three ads starting at 0
			// give the targets 1, 2, then 2 again as it turns back, then 1, 0, 1.
			if(!flags){
				curPosition++ ;
				if(curPosition >= list.size()){
					flags = true ;
					curPosition -- ;
				}
			}else{
				curPosition -- ;
				if(curPosition <= 0){
					curPosition = 0 ;
					flags = false ;
				}
			}
			
			mGallery.setSelection(curPosition) ;
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null) ;
			
		}
	} ;
	
	/**
	 * A cancelled Timer cannot be rescheduled, which is why startTimer builds a new Timer and task
	 * each time it resumes.
	 */
	public void pauseTimer(){
		if(mTimer != null)
			mTimer.cancel() ;
		
		if(mTimerTask != null)
			mTimerTask.cancel() ;
	}
	
	public void startTimer(){
		mTimer = new Timer() ;							
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				if(handler != null)
					handler.sendEmptyMessage(0) ;
			}
		} ;
		
		if(mTimer != null && mTimerTask != null) 
			mTimer.schedule(mTimerTask, 5000L, 5000L) ;
	}
	
	public IndicationDotGalleryManager(Activity context, View root, List<Ads> list) {
		
		this.context = context ;
		this.root = root ;
		this.list = list ;
		
		curPosition = 0 ;
		
		/**
		 * 根据屏幕宽度计算广告轮播图的大小
		 */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The banner height is later set to 70% of this value; for example, a 720 px wide screen
		// gives 680, so the gallery and the dot view both get a height of 476.
		screenWidth =  displayMetrics.widthPixels - 40 ;
	}
	
	/**
	 * Replaces the contents of the existing list object rather than the reference and resets the
	 * position to the start; a null list2 makes addAll throw.
	 */
	public void changedList(List<Ads> list2){
		if(this.list == null) this.list = new ArrayList<Ads>() ;
		if(!this.list.isEmpty()) this.list.clear() ;
		curPosition = 0 ;
		this.list.addAll(list2) ;
		
		
	}

	
	/**
	 * mGallery是Gallery本体，Adapter是Gallery的Adapter
	 * mDotList是Gallery下部分的画图面板
	 * 
	 * gallerySelectListene监听者当Gallery当前对焦焦点动态变化，在里面可以自定义函数。
	 * galleryClickListener监听者当Gallery点击发生变化时，在里面可以自定义函数。
	 * 
	 */
	public void show() {
		// These are the root's current size, which is 0 if the root has not been laid out yet.
		int width = root.getWidth() ;
        int height = root.getHeight() ;

		IndicationDotGalleryAdapter adapter = new IndicationDotGalleryAdapter(context,list,width,height);
        
		mGallery = (Gallery)root.findViewById(R.id.home_gallery);
	    ViewGroup.LayoutParams params = mGallery.getLayoutParams();
	    params.height = (int)(screenWidth * 0.7f) ;
	    mGallery.setLayoutParams(params) ; 
	    
        adapter.LoadImage(list);
        mGallery.setAdapter(adapter);
       
        //对焦发生变化时 
        mGallery.setOnItemSelectedListener(gallerySelectListener);
        //点击运作 
        mGallery.setOnItemClickListener(galleryClickListener);
        
        //小圆点
        mDotList = (IndicationDotList)root.findViewById(R.id.home_gallery_dot); 
        
        ViewGroup.LayoutParams dot_params = mDotList.getLayoutParams();
	    dot_params.height = (int)(screenWidth * 0.7f) ;
	    mDotList.setLayoutParams(dot_params) ; 
	    
        mDotList.setCount(list.size());
        
	}

	private final AdapterView.OnItemSelectedListener gallerySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
             curPosition = position ;
			 mDotList.setIndex(position);
        }
        @Override
        public void onNothingSelected(android.widget.AdapterView<?> parent) {
             
        }
   };  
	
    private final AdapterView.OnItemClickListener galleryClickListener = new AdapterView.OnItemClickListener() {
    	 
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
           
        	if(list == null) 
        		return ;
            
        	Ads ads = list.get(position);   
        	if(ads == null) 
        		return ;
        	
        	// The ad type code picks the destination; any code not listed here does nothing.
        	switch (ads.getType()) {
			case 2:	//wap
				Wap wap = ads.getWap();
				if(wap != null) Util.openWeb(context, wap.getUrl());
				break;
			case 3:	//app
				Util.startAppActivity(context, ads
						.getApp(), false, MarketURL.SOURCE_TYPE.SOURCE_TYPE_AD);
				break;
			case 5:	//category
				Util.startCategoryActivity(context, ads.getCategory());
				break;
			case 4:	//topic
				Util.startTopicActivity(context, ads.getTopic());
				break;	
			case 6:	//event
				Util.startActivitiesEventDetailActivity(context, ads.getAct());
				break;
			case 7:	//lottery
				Util.startLotteryActivity(context);
				break;
			}
        }
   };
	
	
}
