/*
 * Shows two pages in a pager set to single-page mode, both inflated from the same list layout and
 * each given to a manager created the first time that page is selected. The managers report back
 * through mhandler, with what 1 for page 0 or 2 for page 1 and a Boolean obj that says whether the
 * list is empty; the handler then shows or hides that page's empty layout. onCreate reads the
 * ticket id and starting page before initUI runs, so the ticket id is set before the page-0
 * manager is built. A result with request code 10 makes the existing managers refresh. isRunning
 * is static and is true between resume and pause.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsanix.main.ui.widgetmanager.GoodluckExpiryManager;
import com.melsanix.main.ui.widgetmanager.IntegralExpiryManager;

public class ExpiryActivity extends ViewPagerActivity{
	
	/* UI xml*/
	private LinearLayout integralview_dm_isEmpty = null;
	private LinearLayout goodluckview_dm_isEmpty = null;
	private LinearLayout goodluckview_btn=null;
	private Button goLot = null;
	private TextView integralLabel = null;
	private TextView goodluckLabel = null;
	
	/* Data Model*/
	private GoodluckExpiryManager expirymanager = null;
	private IntegralExpiryManager integralmanager=null;
	public int tiketid;
	public int mark;
	private boolean isempty;
	
	public static boolean isRunning = false;
	BroadcastReceiver UpdateAppStatusBroadcast=null;
	
	
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper. msg.obj
	 * must hold a Boolean, because a null obj would throw on unboxing.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1:
					isempty = (Boolean) msg.obj;
					if(isempty)
						  integralview_dm_isEmpty.setVisibility(View.VISIBLE);
					else
						  integralview_dm_isEmpty.setVisibility(View.GONE);
					break;
				case 2:
					isempty = (Boolean) msg.obj;
					if(isempty){
					     goodluckview_dm_isEmpty.setVisibility(View.VISIBLE);
					     // When page 1 is empty, the button inside its empty layout is relabeled
					     // and shown, and a click closes the activity. The button's padding plus
					     // 256 on top becomes the outer layout's padding. These lookups rerun
					     // every time message 2 reports empty, and each run sets a new listener in
					     // place of the last.
					     goodluckview_btn=(LinearLayout)goodluckview_dm_isEmpty.findViewById(R.id.gone_layout);
					     goLot = (Button)goodluckview_dm_isEmpty.findViewById(R.id.button_btn);
					     goLot.setText(R.string.goings_btn);
						 goLot.setVisibility(View.VISIBLE);
						 goodluckview_btn.setPadding(goLot.getPaddingLeft(), goLot.getPaddingTop()+256, goLot.getPaddingRight(), goLot.getPaddingBottom());
					      if(goLot!=null){
					    	  goLot.setOnClickListener(new View.OnClickListener(){
					    		  @Override
					    		  public void onClick(View v) {
										finish();
								 }
					    	  });
					      }
					}
					else
						 goodluckview_dm_isEmpty.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hands the layout and a page count of 2 to ViewPagerActivity before single-page mode is
		// switched on.
		super.onCreate(savedInstanceState, R.layout.another_main, 2);
		super.SetSinglePageMode();
		// Without the "lbundle" extra, tiketid and mark stay 0, so page 0 opens first.
		Bundle mbundle = getIntent().getBundleExtra("lbundle");
		if (mbundle != null) {
			tiketid = mbundle.getInt("ticketID");
			mark = mbundle.getInt("enterType");
		}
		initUI();
	}

	@Override
	public void pageSelected(int index) {
		changeLabelColor(index);
		
		if (index == 0) {
			 if( integralmanager ==null){
				 integralmanager = new IntegralExpiryManager(this,viewList.get(0),tiketid,mhandler);
			 }
		     integralmanager.show(false);
	   } else if (index == 1) {
		     if(expirymanager==null){
				 expirymanager=new GoodluckExpiryManager(this,viewList.get(1),mhandler);
		     }
		      expirymanager.show("type_3",false);
	   
	   }
		
	}
	
	private void changeLabelColor(int index){
		if(index==0){
			integralLabel.setTextColor(this.getResources().getColor(R.color.blue));
		    goodluckLabel.setTextColor(this.getResources().getColor(R.color.black));
		}
		else if(index==1){
			integralLabel.setTextColor(this.getResources().getColor(R.color.black));
		    goodluckLabel.setTextColor(this.getResources().getColor(R.color.blue));
		}
	}
	
	
	/**
	 * Both pages use one layout, so each empty layout is looked up inside its own inflated page.
	 * The pages must be in viewList before the adapter is notified and the current item is set.
	 * pageSelected(mark) is then called directly so the starting page gets its label color and its
	 * manager.
	 */
	private void initUI() {
		integralLabel = (TextView)findViewById(R.id.label1);
		goodluckLabel = (TextView)findViewById(R.id.label2);
		integralLabel.setOnClickListener(new LabelOnClickListener(0));
		goodluckLabel.setOnClickListener(new LabelOnClickListener(1));	
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View integralPage = mInflater.inflate(R.layout.goodluck_expiry_list, null);
		View goodluckPage = mInflater.inflate(R.layout.goodluck_expiry_list, null);

		integralview_dm_isEmpty = (LinearLayout)integralPage.findViewById(R.id.isempty_layout);
		goodluckview_dm_isEmpty = (LinearLayout)goodluckPage.findViewById(R.id.isempty_layout);
		
	    viewList.add(integralPage);
	    viewList.add(goodluckPage);
	    
		parentLayout.getAdapter().notifyDataSetChanged();
		parentLayout.setCurrentItem(mark);
		pageSelected(mark);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 is handled. Result 1 refreshes page 1, result 2 refreshes both
		// pages, and a manager not yet created is skipped.
		switch (requestCode) {
		case 10:
			
			switch (resultCode) {
			case 1:
				if(expirymanager!=null)
					expirymanager.show("type_3", true);
				break;
			case 2:
				if(integralmanager != null)
					integralmanager.show(true);
				if(expirymanager!=null)
					expirymanager.show("type_3", true);
				
				break;

			}	

			
		   break;
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();		   
		   isRunning = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}
		
}
