/*
 * Base for the app's screens. Each time a screen resumes, it binds BKService, storing the binder
 * in a static TJServiceInterface shared by all subclasses. It also registers a receiver for
 * broadcasts whose action is the package name, and that receiver finishes the screen. Overriding
 * setContentView means every subclass gets title text and search detection right after setting its
 * layout. The search key and goToSearch open SearchActivity.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.service.BKService;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.Preference;

public class BaseActivity extends Activity {
    private boolean isRun = true;
    private boolean bSearchEnable = false;
    /**
     * Static, so every subclass sees the binder from whichever screen connected last; null until
     * connected and after a disconnect.
     */
    protected static TJServiceInterface downloadService;

    // 统计分析服务链接
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = (TJServiceInterface) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
            Log.i(" CountService ", " onServiceDisconnected");
        }

    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after each layout change so the view lookups see the new layout rather than the old
        // one.
        Init();
    }

    private void Init() {
        ImageView SearchButton = (ImageView) findViewById(R.id.search_action);
        TextView SearchText = (TextView) findViewById(R.id.search_text);
        if (SearchButton != null && SearchText != null) {
            bSearchEnable = true;
        } else
            bSearchEnable = false;

        TextView title = (TextView) findViewById(R.id.title_text);
        if (title != null)
            title.setText(getTitle());
    }

    public void goBack(View btn) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventSuccess = false;
        // The search key is consumed only when the layout has both search views; otherwise it and
        // all other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && bSearchEnable) {
            GotoSearchPage();
            isEventSuccess = true;
        } else {
            isEventSuccess = super.onKeyDown(keyCode, event);
        }
        return isEventSuccess;
    }

    private void GotoSearchPage() {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        startActivity(intent);
    }

    public void goToSearch(View btn) {
        GotoSearchPage();
    }

    boolean serviceConnectionBinded = false;

    @Override
    public void onResume() {
    	
        super.onResume();
        isRun = true;

        // 绑定统计分析服务
        if (serviceConnection != null) {
            // Binding is repeated on every resume, and the flag is set at once, before
            // onServiceConnected has delivered the binder.
            bindService(new Intent(this, BKService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceConnectionBinded = true;

            Constants.init(this);
        }
    	
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();

        if (intentFilter != null && broadcastReceiver != null) {
            // Because the action is the package name, one such broadcast closes every screen that
            // currently has this receiver registered.
            intentFilter.addAction(getPackageName());
            registerReceiver(broadcastReceiver, intentFilter);
            broadcastRegistered = true;
        }
    }
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores Integer.MAX_VALUE under "ActivityName" through Preference before the screen
            // is finished.
            Preference.saveScreenshotStart(context, Integer.MAX_VALUE, "ActivityName");
            // 结束本页面
            ((Activity) context).finish();
        }
    };
    boolean broadcastRegistered = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;

        // The flags keep onDestroy from unregistering or unbinding something that onResume never
        // set up.
        if (broadcastReceiver != null && broadcastRegistered)
            unregisterReceiver(broadcastReceiver);

        if (serviceConnection != null && serviceConnectionBinded)
            unbindService(serviceConnection);

    }
}
