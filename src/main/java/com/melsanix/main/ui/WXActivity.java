/*
 * Shares a webpage through WXUtil from the data in the launching intent, and shows a progress
 * dialog while a background task runs the send. The activity closes only after two events have
 * both happened, in either order: that task has finished, and a "com.melsanix.main.share_resp"
 * broadcast has arrived. The two events meet on bNeedFinish under syncObj. The first event sets
 * it, and the second cancels the dialog and calls finish(). The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import com.melsanix.main.R;
import com.melsanix.main.pojo.Share;
import com.melsanix.main.pojo.ShareWeixin;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.WXUtil;

public class WXActivity extends Activity {

    /**
     * Only the value 5 triggers a send. It stays 0, not -1, when the intent has no bundle, so the
     * task still runs but sends nothing.
     */
    private int flag ; //哪个微信按钮
    /**
     * For action 5, true selects the CheckTimelineSupported send type and false selects LaunchWX.
     */
    private boolean isSupported ;
    /**
     * Must hold a ShareWeixin whenever flag is 5, because doInBackground casts it and reads its
     * fields.
     */
    private Parcelable data;

    private boolean broadcastRegistered = false;// 判断广播是否注册了
    private boolean	bNeedFinish = false;		// 判断是否需要关闭当前页
    private Object	syncObj = new Object();
    private ProgressDialog proDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle, isSupported and flag keep their defaults (false and 0). flag becomes -1
        // only when the bundle exists but has no "action" entry.
        Bundle bundle = getIntent().getBundleExtra(Share.Type.weixin+"");
        if(bundle != null) {
        	isSupported = bundle.getBoolean(2+"");
        	flag = bundle.getInt("action",-1);
            data = bundle.getParcelable("data");
        }

        IntentFilter filter = new IntentFilter();
        if(filter != null && broadcastReceiver != null) {
            filter.addAction("com.melsanix.main.share_resp");
            // The receiver is registered before the task starts, so a response that arrives while
            // the send is still running still reaches the latch.
            registerReceiver(broadcastReceiver, filter);
            broadcastRegistered = true;
        }

        HoLog.i("WX_测试", " isSupported = " + isSupported + " flag = " + flag + " data = " + data);

        // When flag is -1 no task runs, so only broadcasts can set and then act on bNeedFinish.
        // The page then closes on the second response broadcast.
        if(flag != -1) {
            new mAsyncTask().execute(data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is why broadcastRegistered guards this call.
        if(broadcastRegistered) {
            unregisterReceiver(broadcastReceiver);
            broadcastRegistered = false;
        }
    }

    class mAsyncTask extends AsyncTask<Object, Void, Object>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelled by whichever completion event closes the page, or dismissed
            // in onDestroy if it is still showing.
            proDialog = new ProgressDialog(WXActivity.this, 1);
            proDialog.setProgress(1);
            proDialog.setTitle(R.string.get_url);
            proDialog.setProgress(59);
            proDialog.setCancelable(true);
            proDialog.setIndeterminate(true);
            proDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {

            Context context = WXActivity.this;
            ShareWeixin  share = (ShareWeixin) params[0];
            // Only action 5 sends anything; any other flag returns null without touching WXUtil.
            // setSendType comes before sendWebpage so that the send uses the chosen type.
            if (flag == 5 && isSupported) {
                WXUtil.setSendType(WXUtil.Type.CheckTimelineSupported);
                WXUtil.sendWebpage(context, share.url, share.title, share.msg, share.img);
            }else if (flag == 5 && !isSupported) {

                WXUtil.setSendType(WXUtil.Type.LaunchWX);
                WXUtil.sendWebpage(context, share.url, share.title, share.msg, share.img);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            HoLog.i("onPostExecute", "bNeedFinish=" + bNeedFinish);
            // If the broadcast has not arrived yet, this only sets the flag. If it already has,
            // this call closes the page.
            synchronized (syncObj) {
                HoLog.i("onPostExecute sync", "bNeedFinish=" + bNeedFinish);
                if(bNeedFinish) {
                    if(proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    finish();
                }else {
                    bNeedFinish = true;
                }
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {

                HoLog.i("onReceive", intent.toString());

                if("com.melsanix.main.share_resp"
                        .equals(intent.getAction())) {

                    HoLog.i("onReceive", "action is equal");
                    // Mirrors onPostExecute, so either completion order ends with the dialog
                    // cancelled and finish() called exactly once.
                    synchronized (syncObj) {
                        HoLog.i("onReceive", "bNeedFinish=" + bNeedFinish);
                        if (bNeedFinish) {
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                            finish();
                        } else {
                            bNeedFinish = true;
                        }
                    }
                }
            }
        }
    };
}
