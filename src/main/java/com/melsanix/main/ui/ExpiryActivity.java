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

/**
 * Two-page expiry screen: page 0 is filled by IntegralExpiryManager, page 1 by
 * GoodluckExpiryManager. Each manager is created the first time its page is selected.
 */
public class ExpiryActivity extends ViewPagerActivity{
	
	/* UI xml*/
	private LinearLayout gameview_dm_isEmpty = null;
	private LinearLayout appview_dm_isEmpty = null;
	private LinearLayout appview_btn=null;
	private Button goLot = null;
	private TextView gameLabel = null;
	private TextView appLabel = null;
	
	/* Data Model*/
	private GoodluckExpiryManager expirymanager = null;
	private IntegralExpiryManager integralmanager=null;
	public int tiketid;
	public int mark;
	private boolean isempty;
	
	public static boolean isRunning = false;
	BroadcastReceiver UpdateAppStatusBroadcast=null;
	
	
	/**
	 * what 1 shows or hides the empty view of page 0, what 2 that of page 1. msg.obj must be a
	 * Boolean; a null obj fails on unboxing.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1:
					isempty = (Boolean) msg.obj;
					if(isempty)
						  gameview_dm_isEmpty.setVisibility(View.VISIBLE);
					else
						  gameview_dm_isEmpty.setVisibility(View.GONE);
					break;
				case 2:
					isempty = (Boolean) msg.obj;
					if(isempty){
					     appview_dm_isEmpty.setVisibility(View.VISIBLE);
					     appview_btn=(LinearLayout)appview_dm_isEmpty.findViewById(R.id.gone_layout);
					     goLot = (Button)appview_dm_isEmpty.findViewById(R.id.button_btn);
					     goLot.setText(R.string.goings_btn);
						 goLot.setVisibility(View.VISIBLE);
						 // The padding is read from the button, not from the layout, so repeated
						 // "empty" messages set the same 256 px offset instead of adding to it.
						 appview_btn.setPadding(goLot.getPaddingLeft(), goLot.getPaddingTop()+256, goLot.getPaddingRight(), goLot.getPaddingBottom());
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
						 appview_dm_isEmpty.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.another_main, 2);
		super.SetSinglePageMode();
		// Without the bundle, tiketid and mark stay 0, so page 0 opens.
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
		
		// Later visits to a page reuse its manager and call show(false) again.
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
			gameLabel.setTextColor(this.getResources().getColor(R.color.blue));
		    appLabel.setTextColor(this.getResources().getColor(R.color.black));
		}
		else if(index==1){
			gameLabel.setTextColor(this.getResources().getColor(R.color.black));
		    appLabel.setTextColor(this.getResources().getColor(R.color.blue));
		}
	}
	
	
	private void initUI() {
		gameLabel = (TextView)findViewById(R.id.label1);
		appLabel = (TextView)findViewById(R.id.label2);
		gameLabel.setOnClickListener(new LabelOnClickListener(0));
		appLabel.setOnClickListener(new LabelOnClickListener(1));	
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.goodluck_expiry_list, null);
		View view2 = mInflater.inflate(R.layout.goodluck_expiry_list, null);

		gameview_dm_isEmpty = (LinearLayout)view.findViewById(R.id.isempty_layout);
		appview_dm_isEmpty = (LinearLayout)view2.findViewById(R.id.isempty_layout);
		
	    viewList.add(view);
	    viewList.add(view2);
	    
		parentLayout.getAdapter().notifyDataSetChanged();
		// mark must be 0 or 1, since only two views exist. pageSelected is called directly so the
		// first page gets its manager and label colours.
		parentLayout.setCurrentItem(mark);
		pageSelected(mark);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 10, result 1 refreshes only page 1 and result 2 refreshes both pages. A page
		// never visited has no manager and is skipped.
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
		   // isRunning is true only between onResume and onPause of this screen.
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
