/*
 * Collects the contact details needed to claim a prize and submits them. onCreate reads the claim,
 * prize and source type from the launching intent's bundle. The prize's numflag picks the form: a
 * name, phone and address form, or a single phone-number form. Submitting fills the shared
 * ClaimPrizeAddress, starts an Expiryrequest thread that calls the market service, and saves the
 * claim locally at the same time. The thread reports back through mhandler, which shows a toast,
 * sets a result code for the caller and finishes the activity.
 */
package com.melsanix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

/** 
 * 处理兑奖填写个人信息的activity
 *
*/
public class UsermassageActivity extends BaseActivity {

	private TextView mtitle;
	private EditText contactname;
	private EditText contactaddress;
	private EditText contacttel;
	private TextView Tishi_text;
	private TextView error;
	private Button button_ok;
	private Handler mhandler;
	private ClaimPrizeAddress claim;
	private Prize myprize;
	private EditText telphone;
	private TextView tel_tishi;
	private TextView Tel_error;
	private int sourcetype;
	/**
	 * Static handle to the live instance; onDestroy clears it only while it still points at this
	 * instance, so destroying an older instance does not drop a newer one.
	 */
	public static UsermassageActivity mdialog;
	/**
	 * Market-config key for custom prompt text; when the stored value is null or empty, both forms
	 * fall back to text_CLAIM_PRIZE_TISHI.
	 */
	private String KEY = "C_CLAIMPRIZEDESC";
	/**
	 * Progress dialog shown on submit, kept so onDestroy can dismiss it before the activity's
	 * window goes away.
	 */
	private AlertDialog submitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		mdialog = this;
		Bundle mbundle = i.getBundleExtra("bundle");
		// Expects the intent to carry a bundle under "bundle"; claim may be null and is then
		// created during form setup, while myprize is dereferenced below whenever type is not 0.
		claim = (ClaimPrizeAddress) mbundle.getSerializable("claim");
		myprize = (Prize) mbundle.getSerializable("myprize");
		sourcetype = mbundle.getInt("type", 0);
		// Type 0 is the default when the key is missing, so a launch without a source type closes
		// at once; 1 means claim the prize and 2 means convert it to credit, as Expiryrequest.run
		// shows.
		if (sourcetype == 0) {
			this.finish();
		} else {
			HoLog.i("lkl", "对话框拿到的myprize.getNumflag()= " + myprize.getNumflag());
			
			// Numflag 0 selects the full address form and 2 the phone-only form; any other value
			// leaves the activity without a content view.
			if (myprize.getNumflag() == 0) {
				this.setContentView(R.layout.forecast_message_dialog);
				InitUI();
			} else if (myprize.getNumflag() == 2) {
				this.setContentView(R.layout.phone);
				Inittel();
			}

			
			// Created in onCreate on the main thread, so messages posted by Expiryrequest are
			// handled on the UI thread, where toasts and finish may run; it exists before any
			// click can start a request.
			mhandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// what 1 carries a string: "Expiry" for a successful claim, "error" for any
					// failure.
					if (msg.what == 1) {// 兑奖请求的回调

						String change = (String) msg.obj;
						if (change.equals("Expiry")) {// 领取成功
							Toast.makeText(getApplicationContext(), R.string.text_CLAIMPRIZE_SUCCESS,
									Toast.LENGTH_SHORT).show();
							Intent ii = new Intent(getApplicationContext(), ExpiryActivity.class);
							ii.putExtra("expity", 1);
							// Result code 1 with expity 1 tells the caller the claim succeeded;
							// the error branch finishes without setting a result.
							setResult(1, ii);
							finish();
						} else if (change.equals("error")) {
							Toast.makeText(getApplicationContext(), R.string.text_CLAIMPRIZE_ERROR, Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					} else if (msg.what == 3) {// 兑换积分的回调
						// what 3 is only sent with a non-null CreditInfo; the new total score is
						// stored before the points toast is shown and result code 2 with expity 0
						// is returned.
						CreditInfo change = (CreditInfo) msg.obj;
						if (change != null) {
							CreditMgr.setTotalScores(change.getTotalScores());
						}
						CreditMgrToastCut(UsermassageActivity.this, change);
						Intent ii = new Intent(getApplicationContext(), ExpiryActivity.class);
						ii.putExtra("expity", 0);
						setResult(2, ii);

						Toast.makeText(getApplicationContext(), R.string.text_CLAIMPRIZE_SUCCESS, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				};
			};
		}

	}

	@Override
	protected void onDestroy() {
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
		if (mdialog == this) {
			mdialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Fills text_TOAST_MSG with the credit's description and then its score, in that order, and
	 * shows the result as a long toast.
	 */
	private static void CreditMgrToastCut(Context context, CreditInfo creditInfo) {
		String toastString = context.getResources().getString(R.string.text_TOAST_MSG);
		toastString = String.format(toastString, creditInfo.getActdesc(), creditInfo.getScore());
		Toast mToast = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
		if (mToast != null) {
			mToast.show();
		}
	}

	/**
	 * Sets up the phone-only form: numeric input, prompt text, prefill from an existing claim, and
	 * the submit handler.
	 */
	public void Inittel() {
		tel_tishi = (TextView) findViewById(R.id.tel_tishi);
		telphone = (EditText) findViewById(R.id.telphone);
		Tel_error = (TextView) findViewById(R.id.Tel_error);
		telphone.setInputType(InputType.TYPE_CLASS_NUMBER);
		button_ok = (Button) findViewById(R.id.exchangeticket_button_ok);
		mtitle = (TextView) findViewById(R.id.toptitle);
		mtitle.setText(R.string.text_USERMASSAGE);
		String prompt = Preference.getMarketConfig( UsermassageActivity.this.getApplicationContext(), KEY);
		if(prompt == null || "".equals(prompt)){
			tel_tishi.setText(getString(R.string.text_CLAIM_PRIZE_TISHI));
		}else{
			tel_tishi.setText(prompt);
		}
		
		// An existing claim prefills the field; otherwise a new claim is created so the click
		// handler always has one to fill.
		if (claim != null) {
   		 telphone.setText(claim.getRechargePhoneNumber());
   		}else{
   		  claim = new ClaimPrizeAddress();
			claim.setRechargePhoneNumber(telphone.getText().toString());
			
   		}
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only shows the error text; nothing is
				// sent.
				if (telphone.getText().toString().trim().equals("")) {
					Tel_error.setVisibility(View.VISIBLE);
					Tel_error.setText(R.string.text_BUSINESSHANDLING_ERROR);
				} else {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog,
							(ViewGroup) findViewById(R.id.dialog));
					submitDialog = new AlertDialog.Builder(UsermassageActivity.this)
							.setTitle(R.string.text_submissionsuccess).setView(layout)
							.show();
					// Disabling the button stops a second tap from starting another request; the
					// activity is closed later by mhandler.
					button_ok.setEnabled(false);
					claim.setRechargePhoneNumber(telphone.getText().toString());
					// 发送请求
					if (myprize != null) {
						// The request runs on its own thread while saveClaimPrizeAddressInfo runs
						// here on the UI thread; both use the same claim object, which already
						// holds the new phone number.
						new Expiryrequest(myprize, claim, sourcetype).start();
						// 写入数据库
						boolean update = Singletons.getMarketService()
								.saveClaimPrizeAddressInfo(claim,
										v.getContext());
						if (update) {
							HoLog.i("lkl", "更新数据库成功");
						} else {
							HoLog.i("lkl", "更新数据库失败");
						}
					}

				}
			}
		});
	}

	/**
	 * Sets up the full contact form: numeric phone input, prompt text, digit-blocking watchers on
	 * name and address, and prefill from an existing claim.
	 */
	public void InitUI() {
		mtitle = (TextView) findViewById(R.id.toptitle);
		mtitle.setText(R.string.text_USERMASSAGE);
		Tishi_text = (TextView) findViewById(R.id.Tishi_text);
		contactname = (EditText) findViewById(R.id.contactname);
		contacttel = (EditText) findViewById(R.id.contacttel);
		contactaddress = (EditText) findViewById(R.id.contactaddress);
		contacttel.setInputType(InputType.TYPE_CLASS_NUMBER);
		error = (TextView) findViewById(R.id.error_text);
		button_ok = (Button) findViewById(R.id.forecast_message_button_ok);
		button_ok.setOnClickListener(listener);
		String prompt = Preference.getMarketConfig( UsermassageActivity.this.getApplicationContext(), KEY);
		if(prompt == null || "".equals(prompt)){
			Tishi_text.setText(getString(R.string.text_CLAIM_PRIZE_TISHI));
		}else{
			Tishi_text.setText(prompt);
		}
		
		contactname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable v) {
				String temp = v.toString();
				// Only the last character is checked, and 48 to 57 are the codes of '0' to '9'.
				// Typing "Li3" shows the toast and deletes the 3, leaving "Li". The delete fires
				// this watcher again with "Li", whose last character passes. Digits earlier in
				// pasted text are not removed.
				try {
					// 输入的最后一个字符为数字时删除
					String tem = temp.substring(temp.length() - 1,
							temp.length());

					char[] temC = tem.toCharArray();
					if (temC != null) {
						int mid = (int) temC[0];
						if (mid >= 48 && mid <= 57) {
							Toast.makeText(getApplicationContext(),R.string.text_CONTCTCONTENT_ERROR,Toast.LENGTH_SHORT).show();
							v.delete(temp.length() - 1, temp.length());
						}
					}

				} catch (Exception e) {
					// An empty field makes substring start at -1 and throw, which lands here; a
					// new exception carrying the text_ERROR_EXCEPTION message is thrown, caught
					// and only printed.
					try {
						throw new Exception(
								getResources().getString(
										R.string.text_ERROR_EXCEPTION));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

		});

		contactaddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable v) {
				String temp = v.toString();
				try {
					// Same rule as the name field: a trailing digit is removed, and an empty field
					// throws from substring into the catch below.
					String tem = temp.substring(temp.length() - 1,
							temp.length());

					char[] temC = tem.toCharArray();
					int mid = (int) temC[0];

					if (mid >= 48 && mid <= 57) {
						Toast.makeText(getApplicationContext(),R.string.text_CONTCTCONTENT_ERROR,Toast.LENGTH_SHORT).show();
						v.delete(temp.length() - 1, temp.length());

					}

				} catch (Exception e) {
					try {
						throw new Exception(
								getResources().getString(
										R.string.text_ERROR_EXCEPTION));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

		});

		// A saved claim prefills all three fields; otherwise a new claim is built from the current
		// field text so the click listener has one to fill.
		if (claim != null) {
			contactname.setText(claim.getContactName());
			contacttel.setText(claim.getContactPhoneNumber());
			contactaddress.setText(claim.getContactAddress());

		} else {
			if (claim == null) {
				claim = new ClaimPrizeAddress();
				claim.setContactName(contactname.getText().toString());
				claim.setContactAddress(contactaddress.getText().toString());
				claim.setContactPhoneNumber(contacttel.getText().toString());
			}

		}
	}

	/**
	 * Background request that submits the claim to the market service and reports the outcome to
	 * mhandler as a message.
	 */
	public class Expiryrequest extends Thread {
		private Prize myprize;
		private ClaimPrizeAddress claim;
		private int SourceType;

		public Expiryrequest(Prize prize, ClaimPrizeAddress claim, int sourcetype) {
			myprize = prize;
			this.claim = claim;
			this.SourceType = sourcetype;
			// The network check runs in the constructor, on the caller's thread; with no network
			// it posts an "error" message at once, and the started thread still makes its request.
			boolean net = Util.checkNet(UsermassageActivity.this.getApplicationContext());
			if (!net) {
				HoLog.i("lkl", "发送失败消息********");
				Message message = Message.obtain();
				message.what = 1;
				message.obj = "error";
				mhandler.sendMessage(message);
			}
		}

		@Override
		public void run() {
			super.run();
			// An exception is printed and reported to the handler as an error.
			try {
				HoLog.i("lkl", "线程请求兑奖********");
				if (myprize != null) {
					// Type 1 sends a claim and maps the boolean result to "Expiry" or "error".
					// Type 2 converts to credit and sends what 3 with the CreditInfo, or "error"
					// on null. Other types, or a null prize, post nothing.
					if (SourceType == 1) {// 进行兑奖
						boolean request = Singletons.getMarketService().LotteryClaimPrize(
								myprize, claim,
								UsermassageActivity.this.getApplicationContext());
						if (request) {
							HoLog.i("lkl", "发送成功消息********");
							Message message = Message.obtain();
							message.what = 1;
							message.obj = "Expiry";
							mhandler.sendMessage(message);
						} else {
							HoLog.i("lkl", "发送失败消息********");
							Message message = Message.obtain();
							message.what = 1;
							message.obj = "error";
							mhandler.sendMessage(message);
						}
					} else if (SourceType == 2) {// 进行兑换积分
						CreditInfo request = Singletons.getMarketService().LotteryIntegral(myprize, claim,
								UsermassageActivity.this.getApplicationContext());
						if(request !=null){
							HoLog.i("lkl", "发送成功消息********");
							Message message = Message.obtain();
							message.what = 3;
							message.obj = request;
							mhandler.sendMessage(message);
						}else{
							Message message = Message.obtain();
							message.what = 1;
							message.obj = "error";
							mhandler.sendMessage(message);
						}
					
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				Message message = Message.obtain();
				message.what = 1;
				message.obj = "error";
				mhandler.sendMessage(message);
			}
		}

	}

	/**
	 * Submit handler for the full form: all three fields must be non-blank after trimming,
	 * otherwise only the error text is shown.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (contactname.getText().toString().trim().equals("")
					|| contactaddress.getText().toString().trim().equals("")
					|| contacttel.getText().toString().trim().equals("")) {

				error.setVisibility(View.VISIBLE);
				error.setText(R.string.text_BUSINESSHANDLING_ERROR);

			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog,
						(ViewGroup) findViewById(R.id.dialog));
				submitDialog = new AlertDialog.Builder(UsermassageActivity.this)
						.setTitle(R.string.text_submissionsuccess).setView(layout)
						.show();
				// Disabled before the request starts so a second tap cannot submit again; the
				// claim is updated from all three fields before the thread and the local save read
				// it.
				button_ok.setEnabled(false);
				claim.setContactName(contactname.getText().toString());
				claim.setContactAddress(contactaddress.getText().toString());
				claim.setContactPhoneNumber(contacttel.getText().toString());
				// 发送请求
				new Expiryrequest(myprize, claim, sourcetype).start();
				// 写入数据库

				boolean update = Singletons.getMarketService()
						.saveClaimPrizeAddressInfo(claim,
								v.getContext());
				if (update) {
					HoLog.i("lkl", "更新数据库成功");
				} else {
					HoLog.i("lkl", "更新数据库失败");
				}

			}
		}
	};
}
