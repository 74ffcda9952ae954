/*
 * Shows a full-width pop-up menu of three buttons beneath an anchor view and reports which button
 * was pressed. The constructor inflates the layout, wraps it in a focusable PopupWindow with a
 * transparent background, and wires the touch and click listeners. setBtn1 to setBtn3 fill in a
 * button's icon and label and make it visible, and showPopup places the window. Each button click
 * dismisses the window and then calls ManagePopupMenuCallback.onClick with the button's number.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.util.HoLog;

//用作顶层弹出菜单显示类
public class ManagePopupMenu {
	private LayoutInflater mInflater;
	private	View layout;
	private Context context;
	private 	PopupWindow popupWindow;
	private  ManagePopupMenuCallback callback;
	
	public ManagePopupMenu(Context context,ManagePopupMenuCallback managePopupMenuCallback){
		this.context = context;
		this.callback = managePopupMenuCallback;
		mInflater = LayoutInflater.from(context);
		layout  =	mInflater.inflate(R.layout.app_detail_more_popup_menu, null);
		popupWindow = new PopupWindow( layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if(popupWindow != null){
			// With focus, the window takes key events while shown.
			popupWindow.setFocusable(true);  // 这个很重要
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			if(dw != null){	
				popupWindow.setBackgroundDrawable(dw);
				LinearLayout dialog = (LinearLayout) layout.findViewById(R.id.manage_popup_menu);
				// Any touch reaching the menu's root layout dismisses the window; returning false
				// lets the event carry on.
				dialog.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(popupWindow != null){
							popupWindow.dismiss();
						}
						return false;
					}
					
				});
				setbtnCallback();
			}
		}
	}
	public void popupWindewDismiss(){
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	/**
	 * Each button stores its number, 1 to 3, as its tag, and a shared style of listener reads the
	 * tag back to report which button was pressed.
	 */
	private	 void setbtnCallback(){
		//按键1点击
		LinearLayout btn1 = (LinearLayout) layout.findViewById(R.id.app_detail_more_menu_btn1);
		btn1.setTag(1);
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow != null){
					popupWindow.dismiss();
					// The window is dismissed before the callback runs, so the callback can open a
					// new pop-up without this one still showing.
					callback.onClick((Integer) v.getTag());
				}
				
			}
		});
		//按键2点击
		LinearLayout btn2 = (LinearLayout) layout.findViewById(R.id.app_detail_more_menu_btn2);
		btn2.setTag(2);
		btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow != null){
							popupWindow.dismiss();
							callback.onClick((Integer) v.getTag());
					}
			
				}
		});
		
		//按键3点击
		LinearLayout btn3 = (LinearLayout) layout.findViewById(R.id.app_detail_more_menu_btn3);
		btn3.setTag(3);
		btn3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow != null){
							popupWindow.dismiss();
							callback.onClick((Integer) v.getTag());
					}
			
				}
		});
	}
	
	//显示菜单
	public void showPopup(View view){
		int[] location =new int[2];
		if(location != null){
			view.getLocationOnScreen(location);
			HoLog.i("screen",new StringBuilder(String.valueOf(location[0])).append(" ").append(location[1]).toString());
			// The menu's top edge is 10 px above the anchor's bottom edge on screen, so it
			// overlaps the anchor slightly.
			int dialog_y = location[1] + view.getHeight() - 10;
			// The parent view is used only to reach its window; with TOP | LEFT gravity, the
			// offsets (0, dialog_y) place the window from the screen's top-left corner.
			popupWindow.showAtLocation((View)view.getParent(),
					Gravity.TOP | Gravity.LEFT, 0,dialog_y); 
		}
	}
	  //菜单点击回调函数
  	public  interface ManagePopupMenuCallback{
  		void onClick(int id);
  	}
	
	//设置菜单图标
	public void setBtn1(int resid,String str){
		// The icon is set as the background of a TextView, and setting it also makes the button
		// visible; setBtn2 and setBtn3 repeat this for their own views.
		TextView img = (TextView) layout.findViewById(R.id.app_detail_more_menu_image1);
		img.setBackgroundResource(resid);
		TextView text = (TextView)layout.findViewById(R.id.app_detail_more_menu_text1);
		text.setText(str);
		LinearLayout btn1 = (LinearLayout) layout.findViewById(R.id.app_detail_more_menu_btn1);
		btn1.setVisibility(View.VISIBLE);
		
	}
	//设置菜单图标
	public void setBtn2(int resid,String str){
		TextView img = (TextView) layout.findViewById(R.id.app_detail_more_menu_image2);
		img.setBackgroundResource(resid);
		TextView text = (TextView)layout.findViewById(R.id.app_detail_more_menu_text2);
		text.setText(str);
		LinearLayout btn2 = (LinearLayout) layout.findViewById(R.id.app_detail_more_menu_btn2);
		btn2.setVisibility(View.VISIBLE);
		
	}
	//设置菜单图标
	public void setBtn3(int resid,String str){
		TextView img = (TextView) layout.findViewById(R.id.app_detail_more_menu_image3);
		img.setBackgroundResource(resid);
		TextView text = (TextView)layout.findViewById(R.id.app_detail_more_menu_text3);
		text.setText(str);
		LinearLayout btn3 = (LinearLayout) layout.findViewById(R.id.app_detail_more_menu_btn3);
		btn3.setVisibility(View.VISIBLE);
		
	}
}
