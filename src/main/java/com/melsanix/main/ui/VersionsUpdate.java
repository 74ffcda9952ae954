/*
 * Shows the details of an available update and lets the user start or skip it. onCreate fills in
 * the version, size and description from the UpdateInfo passed under "marketUpdateInfo", then
 * binds to and starts BKService. Once connected, the binder is kept in downloadService. Confirming
 * hands the update to the service, and either button unbinds and closes the screen.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.service.BKService;
import com.melsanix.main.util.Util;

/** 
*更新版本界面
 */
public class VersionsUpdate extends Activity {
	/**
	 * Static, so it is shared across instances; it is set when the binding connects, cleared on
	 * disconnect, and null until the connection arrives.
	 */
	private static TJServiceInterface downloadService;
	private TextView PackageVersion;
	private TextView PackageSize;
	private TextView PackageContent;
	private static UpdateInfo updateInfo;
	
	private String version = null;
	/**
	 * Tracks whether the binding is active so onDestroy unbinds only once; unbinding a connection
	 * that is no longer bound throws IllegalArgumentException.
	 */
	private boolean serviceBound = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Util.setTransparentActivity(this, 0.85F);
		setContentView(R.layout.updateinfo_activity);
		
		updateInfo = (UpdateInfo) getIntent().getSerializableExtra(
				"marketUpdateInfo");
		
		//更新版本号
		PackageVersion = (TextView) findViewById(R.id.PackageVersion);
		version = String.valueOf(updateInfo.getNewvn());
		if(version != null){
			PackageVersion.setText(version);
		}
		
		//更新包大小
		PackageSize = (TextView) findViewById(R.id.PackageSize);
		String size = updateInfo.getRsize();
		if(size != null){
			PackageSize.setText(size);
		}
		
		//更新简介
		PackageContent = (TextView) findViewById(R.id.uploadInformation_text);
		String content = updateInfo.getUinfo();
		if(content != null){
			PackageContent.setText(content);
		}
		serviceBound = bindService(new Intent(VersionsUpdate.this, BKService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		// Starting the service as well as binding it keeps the service running after this activity
		// unbinds and finishes.
		startService(new Intent(VersionsUpdate.this, BKService.class));
		
	}
	
	public void updateClick(View v){
		if(v.getId() == R.id.download_ok){
			// If the connection has not arrived yet, the click closes the screen without starting
			// the update.
			if (downloadService != null) {
				downloadService.srvMarketUpdate(VersionsUpdate.this, updateInfo);

			}
			unbindService(serviceConnection);
			serviceBound = false;
			finish();
			
		}else if(v.getId() == R.id.exit_update){
			unbindService(serviceConnection);
			serviceBound = false;
			finish();
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onDestroy();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {//绑定下载service
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = (TJServiceInterface) service;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
		}
	};

}
