/*
 * Shows the logged-in user's profile and sends single-field edits back to the market service. On
 * start a background task fetches the profile, and setUser fills the labels. Tapping a field opens
 * an editing screen, a picker or a dialog. The value returned through onActivityResult is written
 * to its label and handed to onClickSubmit, which runs SyncUpdateUserInfoTask to save to MarketDB
 * and then call the service when online. The userInfo field is the shared cached copy that edits
 * also modify, and proDialog is the one progress dialog that both tasks open and close.
 */
package com.melsanix.main.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketService;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.usermgr.UserMgr;
import com.melsanix.main.util.Base64;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.ImageDispose;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserInfoManageActivity extends BaseActivity implements View.OnClickListener{
	private TextView name,credit;
	private TextView nicknameHint,sexHint,birthdayHint,addressHint,emailHint,phoneHint;
	private ImageView portrait,explainBut;
	private String[] sexArr;
	private Context m_ctx;
	private Bitmap bmpHeadportrait;
    private UserInfo userInfo;
    private ProgressDialog proDialog;
    /**
     * Gate for startActivityForResult: it is cleared when a child screen is launched and set again
     * in onResume, so a second tap before returning launches nothing.
     */
    private AtomicBoolean isStartActivity = new AtomicBoolean(true);
    /**
     * Receives messages from the help button listener and from the update task's background
     * thread; what 0 means the network check failed.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg!=null) {
				switch(msg.what) {
				case 0:
					Toast.makeText(m_ctx, R.string.network_offline, Toast.LENGTH_LONG).show();
					break;
				}
			}
    		if(msg==null||msg.obj==null) {
				Toast.makeText(UserInfoManageActivity.this, R.string.server_offline, Toast.LENGTH_LONG).show();
    			return;
    		}
    		if(msg.obj instanceof UserInfo) {
    			UserInfo us = (UserInfo)msg.obj;
    			if(us!=null) {
    				setUser(us);
    		    	proDialog.cancel();
    			}
    		} else if(msg.obj instanceof Boolean) {
    			// 服务端返回更新信息
    			Toast.makeText(UserInfoManageActivity.this, R.string.user_info_get_fail, Toast.LENGTH_LONG).show();
    		} else {
    			return;
    		}
    		
    	};
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfomanage);
		m_ctx = this;
		init();
		getUserInfo();
	}
	
	/**
	 * Starts the fetch only when a login session exists with a non-empty token and account;
	 * otherwise it shows the user_info_null toast and leaves the screen unchanged.
	 */
	private void getUserInfo(){
    	MarketService  marketService =  Singletons.getMarketService();
		UserSession us = marketService.UserGetLoginSession(m_ctx);
		if(us!=null) {
	        String token  = us.getToken();
	        String account = us.getAccount();
	        if(token==null||token.length()<=0||account==null||"".equals(account)) {
				Toast.makeText(this, R.string.user_info_null, Toast.LENGTH_LONG).show();
				return;
			}
		} else {
    		Toast.makeText(this, R.string.user_info_null, Toast.LENGTH_LONG).show();
    		return;
    	}
		SyncGetUserInfoTask GetUserInfoTask  = new SyncGetUserInfoTask(this);
		if (GetUserInfoTask != null){
			GetUserInfoTask.execute();
		}
	}
	
	/**
	 * Looks up each view once and must run before getUserInfo, because setUser and the click
	 * handlers write into these fields.
	 */
	private void init(){
		portrait = ((ImageView)findViewById(R.id.userinfomanage_portrait));
		explainBut =  ((ImageView)findViewById(R.id.mainmarket_explain));
		name = (TextView)findViewById(R.id.userinfomanage_name);
		credit = (TextView)findViewById(R.id.userinfomanage_credit);
		nicknameHint = (TextView)findViewById(R.id.userinfomanage_nickname_hint);
		sexHint = (TextView)findViewById(R.id.userinfomanage_sex_hint);
		birthdayHint = (TextView)findViewById(R.id.userinfomanage_birthday_hint);
		addressHint = (TextView)findViewById(R.id.userinfomanage_address_hint);
		emailHint = (TextView)findViewById(R.id.userinfomanage_email_hint);
		phoneHint = (TextView)findViewById(R.id.userinfomanage_phone_hint);
		sexArr = this.getResources().getStringArray(R.array.sex_array);
		
		ImageView share = (ImageView)this.findViewById(R.id.mainmarket_share);
		share.setImageResource(R.drawable.ic_action_share);
		share.setOnClickListener(this);
		setExplain();
	}
	private void setExplain(){
		explainBut.setImageResource(R.drawable.help_ico);
		explainBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The help screen opens only with a network connection; otherwise message 0 makes
				// the handler show the offline toast.
				if(Util.checkNet(UserInfoManageActivity.this)){
					Intent intent = new Intent(UserInfoManageActivity.this, UserHelpActivity.class);
					startActivity(intent);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	/**
	 * Caches the user in userInfo, which later edits modify and which is passed to the settings
	 * screen. The portrait is Base64 image text. A non-empty string that does not decode to a
	 * bitmap keeps the current image, while a null or empty one shows the default portrait.
	 */
	private void setUser(UserInfo user){
		if(user!=null){
			userInfo = user;
			sexHint.setText(user.getSexCH());
		    birthdayHint.setText(user.getBd());
		    addressHint.setText(user.getLoc());
		    emailHint.setText(user.getEmail());
		    phoneHint.setText(user.getMobile());
		    nicknameHint.setText(user.getNn());		
		    // The full-width colon is what onClickSubmit later searches for to cut the account
		    // back out of this label.
		    name.setText(getResources().getString(R.string.account)+"："+user.getAccount());
		    credit.setText(getResources().getString(R.string.user_info_credit)+user.getScores()+"分");
    		String pic = user.getPic();
    		if(pic != null && !pic.equals("")){
	    		byte[] pic_byte = Base64.decode(pic);
	    		Bitmap bt = ImageDispose.getPicFromBytes(pic_byte, null);
	    		if(bt !=null){
	    			portrait.setImageBitmap(bt);
	    		}
    		} else {
    			portrait.setImageResource(R.drawable.usercenter_default_portrait);
    		}
    		
		}
	}
	
	/**
	 * Passes the portrait view's current width and height as the "icon" extra so the picker can
	 * scale a camera photo. The request code is the portrait view id, which onActivityResult
	 * matches.
	 */
	public void onClickHeadportrait(View v) {
		Intent intent = new Intent(this, UserInfoSelectPortraitActivity.class);//选择头像
		int[] value = new int[]{portrait.getWidth(), portrait.getHeight()};
		intent.putExtra("icon", value);
		startActivityForResult(intent, R.id.userinfomanage_portrait);
	}
	
	/**
	 * Only updates the label; the chosen value is not submitted from here. Index 0 is checked
	 * initially.
	 */
	public void onClickSex(View v){
		new AlertDialog.Builder(this).setTitle(R.string.sex_choose).setSingleChoiceItems(sexArr, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sexHint.setText(sexArr[which]);
				dialog.dismiss();
			}
		}).create().show();
	}
	
	public void onClickDate(View v){
		Date date = new Date();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {  
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	// DatePicker months start at zero, hence the +1: year 1990, monthOfYear 4, day 7
            	// gives "1990-5-7", with no zero padding.
            	String str = new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();
                birthdayHint.setText(str);
                birthdayHint.getText();
                // The birthday is submitted as soon as it is picked, without going through
                // onActivityResult.
                onClickSubmit(R.id.userinfomanage_birthday, str);
            }  
        }, date.getYear()+1900, date.getMonth(), date.getDate()).show(); 
	}
	
	/**
	 * Copies the one field named by flag into a fresh UserInfo, which is sent with only that field
	 * set, and also into the cached userInfo. For the portrait the comment is ignored and
	 * bmpHeadportrait is encoded instead.
	 */
	private void onClickSubmit(int flag, String comment){
		String Name = getContent(name);
		String str = null;
		UserInfo item = new UserInfo();
		int id = 0;
		if (item ==null||item == null){
		} else {
			if (comment!=null&&comment.length()>0) {
				comment = comment.trim();
			}
			switch (flag){
			case R.id.userinfomanage_portrait:
				str = getBitmapString(bmpHeadportrait);
				
				item.setPic(str);
				userInfo.setPic(str);
				id = R.id.userinfomanage_portrait;
				break;
			case R.id.userinfomanage_nickname:
				item.setNn(comment);
				userInfo.setNn(comment);
				id = R.id.userinfomanage_nickname;
				break;
			case R.id.userinfomanage_sex:
				item.setSex(comment);
				userInfo.setSex(comment);
				id = R.id.userinfomanage_sex;
				break;
			case R.id.userinfomanage_birthday:
				item.setBd(comment);
				userInfo.setBd(comment);
				id = R.id.userinfomanage_birthday;
				break;
			case R.id.userinfomanage_address:
				item.setLoc(comment);
				userInfo.setLoc(comment);
				id = R.id.userinfomanage_address;
				break;
			case R.id.userinfomanage_email:
				item.setEmail(comment);
				userInfo.setEmail(comment);
				id = R.id.userinfomanage_email;
				break;
			case R.id.userinfomanage_phone:
				item.setMobile(comment);
				userInfo.setMobile(comment);
				id = R.id.userinfomanage_phone;
				break;
			}
			// isEmpty is true for non-empty text. With the label "Account：alice", indexOf finds
			// the colon at 7 and substring(8) gives "alice". Without a colon, indexOf is -1 and
			// the whole label is kept.
			if(isEmpty(Name)) {
				item.setAccount(Name.substring(Name.indexOf("：")+1));
			}
			SyncUpdateUserInfoTask UpdateUserInfoTask  = new SyncUpdateUserInfoTask(id,item,this);
			if (UpdateUserInfoTask != null){
				UpdateUserInfoTask.execute();
			}
		}
	}
	/**
	 * True only for a non-null string with length above zero.
	 */
	private boolean isEmpty(String s) {
		return s!=null && s.length()>0;
	}
	
	/**
	 * Returns null for a null bitmap, otherwise the PNG bytes as Base64. PNG is lossless, so the
	 * quality argument of 100 has no effect.
	 */
	private String getBitmapString(Bitmap bit){
		String str = null;
		if(bit==null) {
			return str;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		bit.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		byte[] bitmap1 = baos.toByteArray();
		str = Base64.encode(bitmap1);
		return str;
	}
	
	private String getContent(TextView v) {
		return v==null?"":v.getText().toString();
	}
	
	@Override
	public void onClick(View v) {
		// flag stays 0 for birthday and for the buttons, so only the field cases reach the
		// settings screen at the end.
		int flag = 0;
		switch(v.getId()){
		//设置
		case R.id.userinfomanage_nickname:
			flag = R.id.userinfomanage_nickname;
			break;
		case R.id.userinfomanage_sex:
			flag = R.id.userinfomanage_sex;
			break;
		case R.id.userinfomanage_birthday:
			onClickDate(v);
			break;
		case R.id.userinfomanage_address:
			flag = R.id.userinfomanage_address;
			break;
		case R.id.userinfomanage_email:
			flag = R.id.userinfomanage_email;
			break;
		case R.id.userinfomanage_phone:
			flag = R.id.userinfomanage_phone;
			break;
		case R.id.bt_forgotpassword:
			{
				Intent intent =  new Intent(this, UserResetPasswordActivity.class);
				startActivity(intent);
			}
			return;
		case R.id.bt_changeuser:
			{
				Intent intent = new Intent(this, UserLoginActivity.class);
		        startActivityForResult(intent, R.id.bt_changeuser);
			}
			return;
		case R.id.main_lottery:
			{
				Intent intent = new Intent(this, MainLotteryActivity.class);
		        startActivityForResult(intent, R.id.main_lottery);
			}
			return;
		case R.id.bt_synchronization:
			{
				synchronizationUserInfo();
			}
			break;
		case R.id.mainmarket_share:
			{
				startShare();
			}
			return;	
		}
		// Field taps open UserInfoSetingActivity with the field id as both the "flag" extra and
		// the request code, along with the cached userInfo. Its "comment" result comes back in
		// onActivityResult.
		if(flag != 0){
			Intent intent=new Intent(this,UserInfoSetingActivity.class);
			intent.putExtra("flag", flag);
			Bundle bundle=new Bundle();
			bundle.putSerializable("UserInfo", userInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, flag);
		}
	}
	private void startShare() {
		Util.shareMarket(this);
	}

	/**
	 * Re-sends the locally stored profile for the logged-in account. Using the portrait id makes
	 * the update task save the picture and push to the server even when the record equals the
	 * stored copy. Nothing happens if there is no local record.
	 */
	private void synchronizationUserInfo(){
		MarketService  marketService =  Singletons.getMarketService();
		UserSession us = marketService.UserGetLoginSession(this);
		String str = us==null?null:us.getAccount();
		UserInfo item = MarketDB.getUserInfo(str);
		if (item != null){
			str = item.getSavePic(this);
			if(isEmpty(str)) {
				item.setPic(str);
			}
			SyncUpdateUserInfoTask UpdateUserInfoTask  = new SyncUpdateUserInfoTask(R.id.userinfomanage_portrait,item,this);
			if (UpdateUserInfoTask != null){
				UpdateUserInfoTask.execute();
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		HoLog.i("devuser","resultCode = "+resultCode);
		// A cancelled or failed child screen changes nothing.
		if(resultCode==RESULT_OK) {
			String comment = null;
			int id = 0;
			if(data!=null){
				comment = data.getStringExtra("comment");
			}
			
			switch (requestCode){
			case R.id.userinfomanage_nickname:
				nicknameHint.setText(comment);
				id = R.id.userinfomanage_nickname;
				break;
			case R.id.userinfomanage_phone:
				phoneHint.setText(comment);
				id = R.id.userinfomanage_phone;
				break;
			case R.id.userinfomanage_email:
				emailHint.setText(comment);
				id = R.id.userinfomanage_email;
				break;
			case R.id.userinfomanage_sex:
				// The settings screen returns a code: "1" shows 男 and anything else shows 女.
				// comment must be non-null on this path.
				sexHint.setText(comment.trim().equals("1")?"男":"女");
				id = R.id.userinfomanage_sex;
				break;
			case R.id.userinfomanage_address:
				addressHint.setText(comment);
				id = R.id.userinfomanage_address;
				break;
			case R.id.userinfomanage_portrait:
				// The picker returns the scaled bitmap in the "data" extra. It is kept in
				// bmpHeadportrait because onClickSubmit encodes that field, not the comment.
				Bitmap ico = data.getParcelableExtra("data");
				portrait.setImageBitmap(ico);
				bmpHeadportrait = ico;
				id = R.id.userinfomanage_portrait;
				break;
			// After switching account or returning from the lottery screen, the profile is
			// reloaded rather than submitted.
			case R.id.bt_changeuser:
			    getUserInfo();
				break;
			case R.id.main_lottery:
			    getUserInfo();
				break;
			}
			// Only field edits submit; id stays 0 for the reload cases.
			if(id!=0){
				onClickSubmit(id,comment);
			}
		}
	}
	/**
	 * Fetches the profile off the main thread. doInBackground returns the UserInfo, the caught
	 * exception, or null, and onPostExecute branches on that type.
	 */
	private class SyncGetUserInfoTask extends AsyncTask<Void, Void, Object> {
    	Context context;
    	public SyncGetUserInfoTask(Context ctx)
    	{
    		context = ctx;
    	}
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startDialog(context);
		}
    	@Override
		protected Object doInBackground(Void... params) {
    		MarketService  marketService =  Singletons.getMarketService();
        	Object o = null;
			try {
				o = marketService.UserGetInfo(context);
			} catch (ServiceException e) {
				o = e;
				e.printStackTrace();
			} catch (NetworkException e) {
				o = e;
				e.printStackTrace();
			}
    		return o;
    	}
    	
    	@Override
    	protected void onPostExecute(Object result) {
    		closeDialog();
    		if(result instanceof UserInfo) {
    			UserInfo us = (UserInfo)result;
    			setUser(us);
    		}
    		if(result instanceof Exception) {
    			Toast.makeText(UserInfoManageActivity.this, R.string.user_info_get_fail, Toast.LENGTH_LONG).show();
    		}
    		// A null result closes the screen after the toast.
    		if(result == null) {
    			Toast.makeText(UserInfoManageActivity.this, R.string.user_info_load_fail, Toast.LENGTH_LONG).show();
    			finish();
    		}
    	}
    }
    //同步修改用户信息
    private class SyncUpdateUserInfoTask extends AsyncTask<Void, Void, Object> {
    	Context context;
    	UserInfo info;
    	UserSession us;
    	UserMgr um;
    	int id;
    	/**
    	 * id is the edited field's view id and decides how doInBackground treats the picture; info
    	 * holds the fields to send.
    	 */
    	public SyncUpdateUserInfoTask(int id,UserInfo info,Context ctx)
    	{
    		context = ctx;
    		this.info = info;
    		this.id = id;
    	}
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startDialog(context);
			// The session and UserMgr are read on the main thread before the work starts;
			// onPostExecute reuses the same session object.
			um = UserMgr.getInstance();
	    	MarketService  marketService =  Singletons.getMarketService();
	        us = marketService.UserGetLoginSession(context);
		}
    	@Override
		protected Object doInBackground(Void... params) {
    		Object ret = null;
    		boolean isUpdate = false;
    		// For the portrait, setSavePic runs first and isUpdate forces the write even when the
    		// data matches the stored copy.
    		if(id==R.id.userinfomanage_portrait) {
    			info.setSavePic(context);
    			isUpdate = true;
    		}
    		UserInfo dbInfo = MarketDB.getUserInfo(us==null?null:us.getAccount());
    		// Writes only when a stored record exists and differs from info, or for the portrait.
    		// Otherwise ret stays null and only the dialog is closed.
    		if((dbInfo!=null&&!dbInfo.equals(info))||isUpdate) {
    			//更新数据库
    			MarketDB.UpdateUserInfo(id, info);
        		try {
        			if(!Util.checkNet(context)){
        				// When offline, message 0 asks the handler for the offline toast, and the
        				// null result makes onPostExecute only close the dialog.
        				handler.sendEmptyMessage(0);
        				return null;
        			}
	    	    	MarketService  marketService =  Singletons.getMarketService();
	    	        ret = marketService.UserUpdateInfo(info,context);
				} catch (ServiceException e) {
					e.printStackTrace();
					return e;
				} catch (NetworkException e) {
					e.printStackTrace();
					return e;
				}
    		}
    		return ret;
    	}
    	
    	@Override
    	protected void onPostExecute(Object result) {
    		closeDialog();
    		// The service answers with a Boolean. Exceptions caught in the background come back as
    		// the result and show the failure toast.
    		if(result instanceof Boolean) {
				boolean b = (Boolean)result;
				if(b) {
					Toast.makeText(context, R.string.user_info_succ, Toast.LENGTH_LONG).show();
					String nn = info.getNn();
					// A successful nickname change is copied into the session and stored through
					// UserMgr.
					if(nn!=null&&!nn.equals("")) {
						us.setNn(nn);
						um.setCurUserSession(us);
					}
				} else {
					Toast.makeText(context, R.string.user_info_fail, Toast.LENGTH_LONG).show();
				}
			} else if(result instanceof Exception) {
				Toast.makeText(context, R.string.user_info_fail, Toast.LENGTH_LONG).show();
			}
    	}
    }
    /**
     * Each call replaces proDialog, so closeDialog reaches only the most recent dialog. Cancelling
     * the dialog also finishes the activity.
     */
    private void startDialog(Context ctx) {
		{
			proDialog = new ProgressDialog(ctx);
			proDialog.setProgress(1);
			proDialog.setTitle(R.string.dialog_title_loading);
			proDialog.setProgress(59);
			proDialog.setIndeterminate(false);
			proDialog.setCancelable(true);
			proDialog.show();
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					closeDialog();
					finish();
				}
			});
			
		}
	}
	
	/**
	 * Does nothing when there is no dialog or it is already hidden, so onPause and both tasks may
	 * call it in any order.
	 */
	private void closeDialog() {
		if(proDialog!=null) {
			if(proDialog.isShowing()) {
				proDialog.dismiss();
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeDialog();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reopens the launch gate once a child screen has returned.
		isStartActivity.set(true);
		// name is filled only by setUser, so returning here with an empty account label, meaning
		// the profile never loaded, closes the screen.
		if(name!=null) {
			String str = (String) name.getText();
			if(TextUtils.isEmpty(str)) {
				finish();
			}
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(isStartActivity.get()) {
			isStartActivity.set(false);
			super.startActivityForResult(intent, requestCode);
		}
	}
}
