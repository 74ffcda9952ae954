/*
 * Shares a text-and-image post to Sina Weibo. A ShareSinaWeibo payload arrives in the launching
 * intent, and its text and image are shown for editing. The send button starts single sign-on
 * authorization through SsoHandler, whose outcome comes back through onActivityResult into
 * AuthDialogListener. A valid token leads to a progress dialog, a PNG copy of the image in the
 * cache directory, and an asynchronous POST upload. Every authorization or request outcome goes
 * through FeedBackSendResult and MsgHandler to CloseUI, which shows a toast, sets the activity
 * result and then finishes.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.pojo.Share;
import com.melsanix.main.pojo.ShareSinaWeibo;
import com.melsanix.main.sns.sinaweibo.AccessTokenKeeper;
import com.melsanix.main.sns.sinaweibo.AsyncWeiboRunner;
import com.melsanix.main.sns.sinaweibo.Oauth2AccessToken;
import com.melsanix.main.sns.sinaweibo.RequestListener;
import com.melsanix.main.sns.sinaweibo.SsoHandler;
import com.melsanix.main.sns.sinaweibo.Weibo;
import com.melsanix.main.sns.sinaweibo.WeiboAuthListener;
import com.melsanix.main.sns.sinaweibo.WeiboDialogError;
import com.melsanix.main.sns.sinaweibo.WeiboException;
import com.melsanix.main.sns.sinaweibo.WeiboParameters;
import com.melsanix.main.util.HoLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SinaShareActivity extends BaseActivity {
	private Weibo mWeibo;

	private Context context;
	/**
	 * Read from the bundle's "action" int, and -1 when that key is absent.
	 */
	private int flag; // 对应操作类型
	private ShareSinaWeibo data; // 要分享的内容

	private String tempFilePath ; //临时图片地址
	private EditText mUserInputEditText;//上传的內容

	private ProgressDialog proDialog;
	/**
	 * Created with the activity, so handleMessage runs on the main thread. Message 0 carries a
	 * boxed Boolean send result for CloseUI, and message 1 finishes the activity.
	 */
	private Handler MsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;

			switch (msg.what) {
			case 0:// 隐藏提示框，反馈发送结果
				// The cast relies on FeedBackSendResult having boxed a boolean into obj.
				Boolean sendResult = (Boolean) msg.obj;
				CloseUI(sendResult, SinaShareActivity.this);
				break;

			case 1:// 关闭界面
				SinaShareActivity.this.finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取分享提交类型
		setContentView(R.layout.taiyang_weibo);
		context = this;
		Intent mIntent = getIntent();
		if (mIntent != null) {// 有参数
			// The extras bundle is keyed by the string form of Share.Type.sina, which comes from
			// concatenating with "".
			Bundle bundle = getIntent().getBundleExtra(Share.Type.sina + "");
			if (bundle != null) {
				flag = bundle.getInt("action", -1);
				data = bundle.getParcelable("data");
			}
		}

		// Without a payload there is nothing to share, so the activity closes here, and InitUI and
		// Send can use data without null checks.
		if (data == null) {
			finish();
			return;
		}
		
		//参数对应的是申请的结构
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html");

		File cacheDir = getCacheDir();  
		// A fixed name inside the app cache, so each send overwrites the previous temporary image.
		tempFilePath = cacheDir.getAbsolutePath() + File.separator + "sinawbpost"+".png";
		InitUI();
	}

	public void InitUI() {
		// 界面初始化

		mUserInputEditText = (EditText) findViewById(R.id.edtText_shareText);

		// An absent image view is tolerated, and a payload without a bitmap hides the image area.
		ImageView FixedShareContentImageView = (ImageView) findViewById(R.id.edtText_shareImg);
		if (FixedShareContentImageView != null) {
			Bitmap img = data.getImg();
			if (img != null) {
				FixedShareContentImageView.setImageBitmap(img);
			} else {
				FixedShareContentImageView.setVisibility(View.GONE);// 如果没有图片则隐藏此区域
			}
		}

		if (mUserInputEditText != null) {
			mUserInputEditText.setText(data.getContent());
		}

		Button btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh SsoHandler is made per tap and kept in the field so onActivityResult can
				// hand it the sign-on result.
				mSsoHandler = new SsoHandler(SinaShareActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
		});

	}


	/**
	 * 微博授权的回调
	 */
	class AuthDialogListener implements WeiboAuthListener {

		/**
		 * 授权成功后的动作
		 * @param values  新浪返回的数据
		 */
		@Override
		public void onComplete(Bundle values) {
			// Both values are read as strings from the authorization bundle, and expires_in is
			// passed on unparsed to Oauth2AccessToken.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			HoLog.i("SinaShareActivity", "Auth success,expires_in=" + expires_in);

			//保持授权账户信息
			Oauth2AccessToken access_token = new Oauth2AccessToken(token,
					expires_in);
			AccessTokenKeeper
					.keepAccessToken(SinaShareActivity.this, access_token);

			// Also published through the static field, so the token outlives this activity
			// instance.
			accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.keepAccessToken(SinaShareActivity.this,
					accessToken);
			
			//授权有效时才发送
			if (access_token.isSessionValid()) {
				
				//提示框
				proDialog = new ProgressDialog(SinaShareActivity.this);
				proDialog.setProgress(1);
				proDialog.setTitle(R.string.sending_weibo);
				proDialog.setProgress(59);
				proDialog.setIndeterminate(false);
				// Cancelling only dismisses the dialog: the upload keeps running, and its result
				// still reaches CloseUI.
				proDialog.setCancelable(true);
				proDialog.show();
				proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}

					}
				});
				// The text is read at send time, so the user's edits to the prefilled content are
				// what gets posted.
				String text = mUserInputEditText.getText().toString();
				
				//发送tweet微博
				Send(access_token, text, 0, "0", "", 0, 0,
						context.getResources().getString(
								R.string.app_download_url_tiaozao), new RequestResult());
			}
		}

		
       //授权出现异常
		@Override
		public void onWeiboException(WeiboException e) {
			HoLog.e("SinaShareActivity", "Auth Exception");
			e.printStackTrace();

			// Any authorization failure is reported as a failed send, which also closes the
			// activity.
			FeedBackSendResult(false);
		}

		@Override
		public void onError(WeiboDialogError e) {
			HoLog.e("SinaShareActivity", "Auth error,msg="
					+ e.getLocalizedMessage());
			e.printStackTrace();

			FeedBackSendResult(false);
		}

		@Override
		public void onCancel() {
			HoLog.e("SinaShareActivity", "Auth cancel");

			FeedBackSendResult(false);
		}
	}
	
	
	//微博回调,仅仅停止弹出
	class RequestResult implements RequestListener {
		@Override
		public void onComplete(String response) {
			// Any response string counts as success, because the response body is not inspected.
			FeedBackSendResult(true);
		}

		@Override
		public void onError(WeiboException e) {
			e.printStackTrace();
			FeedBackSendResult(false);
		}

	}

	/**
	 * Deletes any old file, then writes the payload bitmap as PNG at quality 100 and returns
	 * whether the write finished. With no image, img.compress throws a NullPointerException, the
	 * Throwable branch catches it, and the method returns false.
	 */
	private boolean StorageImage2Local(String path) {
		boolean ret = false;
		Bitmap img = data.getImg();

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fOut = null;
		try {
			file.createNewFile();
			fOut = new FileOutputStream(file);
			img.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			ret = true;
		} catch (FileNotFoundException e) {
			ret = false;
			e.printStackTrace();
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
		} catch (Throwable e) {
			ret = false;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Builds the form fields source, status, optional pic (a local file path) and access_token,
	 * then POSTs them to the upload endpoint through AsyncWeiboRunner. The listener receives the
	 * outcome.
	 */
	public void Send(Oauth2AccessToken access_token, String content, int visible,
			String id, String pic, long lat, long wei, String ours,
			RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("source", "YOUR_WEIBO_APP_KEY");
		params.add("status", content);

		// The pic field is added only when the PNG was written. For example, a payload without a
		// bitmap posts text only.
		if (StorageImage2Local(tempFilePath)) {
			params.add("pic", tempFilePath);
		}

		params.add("access_token", access_token.getToken());
		
		//以POST方式上传带图片的微博
		AsyncWeiboRunner.request(
				"https://upload.api.weibo.com/2/statuses/upload.json", params,
				"POST", listener);
	}

	SsoHandler mSsoHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mSsoHandler != null) {
			// Without this forward, SsoHandler never learns the sign-on result and
			// AuthDialogListener is never called.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * 提交结果的反馈
	 * 
	 * @param result 是否发送成功
	 */
	private void FeedBackSendResult(boolean result) {
		// Reusing a pooled message with what 0 routes the boxed result to CloseUI on the handler's
		// thread.
		Message msg = MsgHandler.obtainMessage();
		msg.obj = result;
		msg.what = 0;
		MsgHandler.sendMessage(msg);
	}

	/**
	 * 关闭提示窗，并告诉用户，成功or失败
	 */
	private void CloseUI(boolean successSend, Context context) {
		// The dialog may be null or hidden, for example when authorization failed before it was
		// created.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}

		if (successSend) {
			Toast.makeText(context, context.getString(R.string.share_success),
					Toast.LENGTH_SHORT).show();
			// The result is set before finishing so the launching activity sees RESULT_OK, or
			// RESULT_CANCELED on failure.
			setResult(Activity.RESULT_OK);
		} else {
			Toast.makeText(context,
					context.getString(R.string.share_fail_wangluo),
					Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
		}

		// Finishing is queued as message 1, so it runs after the toast and setResult above.
		MsgHandler.sendEmptyMessage(1);
	}

	/**
	 * Static, so the last authorized token is shared across instances of this activity.
	 */
	public static Oauth2AccessToken accessToken;
}
