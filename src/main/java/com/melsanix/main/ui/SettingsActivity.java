/*
 * Shows two on/off switches, one for icons and one for screenshots, each stored as an int in a
 * private SharedPreferences file. onCreate draws each switch from its stored value. A click flips
 * the value, saves it through Preference and redraws the button. A value of 1 means on, 0 means
 * off, and -1 means unset, which is treated as on.
 */
package com.melsanix.main.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.melsanix.main.R;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.util.Preference;

public class SettingsActivity extends BaseActivity {
	/**
	 * 图标与截图开关
	 */
	private ImageButton icon,screenshot;
	private boolean languageStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		this.icon = (ImageButton)this.findViewById(R.id.icon);
		this.screenshot = (ImageButton)this.findViewById(R.id.screenshot);
		isonClickScreenshot(screenshot, MyToll.SCREENSHOTSTART);
		
		isonClickScreenshot(icon, MyToll.ICON);

	}
	/**
	 * Compares the clicked view's id with the two buttons and toggles the matching setting.
	 */
	public void click(View view){
		int id = view.getId();
		if(id==icon.getId()){
			this.onClickScreenshot(icon, MyToll.ICON);
		}else if(id==screenshot.getId()){
			this.onClickScreenshot(screenshot, MyToll.SCREENSHOTSTART);
		}
	}
	// 保存值：1为开，0为关，-1为未设置
	public void onClickScreenshot(ImageButton ima, String configName){
		SharedPreferences sp = getSharedPreferences("com.zytx.homarket", MODE_PRIVATE);
		// For example, a stored 1 draws off and saves 0, while a stored 0 or an unset -1 draws on
		// and saves 1.
		int state = sp.getInt(configName, -1);
		if(state==1){
			ima.setImageResource(R.drawable.switch_off);
			// A failed save is tried once more, and the second result is not checked.
			boolean is = Preference.saveScreenshotStart(this, 0, configName);
			if(is==false){
				is = Preference.saveScreenshotStart(this, 0, configName);
			}
			return;
		}else if(state==0||state==-1){
			ima.setImageResource(R.drawable.switch_on);
			boolean is = Preference.saveScreenshotStart(this, 1, configName);
			if(is==false){
				is = Preference.saveScreenshotStart(this, 1, configName);
			}
		}
	}
	public void isonClickScreenshot(ImageButton ima, String configName){
		// Any value other than 0 draws as on and writes 1, so drawing an unset switch also stores
		// it as on.
		int state = getSharedPreferences("com.zytx.homarket", MODE_PRIVATE).getInt(configName, -1);
		if(state==0){
			ima.setImageResource(R.drawable.switch_off);
		}else{
			ima.setImageResource(R.drawable.switch_on);
			boolean is = Preference.saveScreenshotStart(this, 1, configName);
			if(is==false){
				is = Preference.saveScreenshotStart(this, 1, configName);
			}
		}
	}
	
}
