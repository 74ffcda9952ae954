/*
 * Collects prize-claim details for a serialized Integral passed in the "mbundle" extra, showing
 * either a name, address and contact form or a phone-number form depending on its numflag. Each
 * form shows a prompt read from market config, checks that its fields are not blank and copies
 * them into the shared ClaimPrizeAddress before starting an Integralrequest thread. The phone form
 * also saves the claim through the market service first. Results come back through a Handler built
 * in onCreate.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.Integral;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;

public class IntegralDialogActivity extends Activity {

	private TextView Tishi;
	private EditText name, contact, address;
	private Button ok;
	private TextView error;
	private Integral mintegral;
	ClaimPrizeAddress mclaim;
	/**
	 * Config key whose stored value becomes the prompt text on either form.
	 */
	private String KEY = "C_CLAIMPRIZEDESC";
	private Handler mhandler;

	// telephone
	private TextView tel_tishi;
	private EditText telnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate on the UI thread, so messages posted to it from another thread run
		// where toasts, setResult and finish are allowed. Only what 1 is handled, and its obj must
		// be a non-null String or the cast or equals call throws.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String change = (String) msg.obj;
					if (change.equals("Integral")) {
						Intent expiryIntent = new Intent(
								getApplicationContext(), ExpiryActivity.class);
						// Success hands back result code 2 with an "expity" extra of 0; the
						// "error" branch keeps the form open so the user can retry.
						expiryIntent.putExtra("expity", 0);
						setResult(2, expiryIntent);
						Toast.makeText(getApplicationContext(),
								R.string.claimsucessful, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (change.equals("error")) {
						Toast.makeText(getApplicationContext(),
								R.string.claimsucessfulerror,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// Without the bundle no layout is set at all. numflag 0 picks the address form and 2 the
		// phone form; any other value also leaves the activity without content.
		Bundle b = getIntent().getBundleExtra("mbundle");
		if (b != null) {
			mintegral = (Integral) b.getSerializable("myprize");
			mclaim = (ClaimPrizeAddress) b.getSerializable("claim");

			if (mintegral.getNumflag() == 0) {
				setContentView(R.layout.integral_dialog);
				Initdialog();
			} else if (mintegral.getNumflag() == 2) {
				setContentView(R.layout.telephone_number);
				InitTel();
			}
		}

	}

	private void InitTel() {
		tel_tishi = (TextView) findViewById(R.id.Tishi_tel);
		telnum = (EditText) findViewById(R.id.telnum);
		error = (TextView) findViewById(R.id.error_tel);
		telnum.setInputType(InputType.TYPE_CLASS_NUMBER);
		ok = (Button) findViewById(R.id.ok_tel);
		String prompt;
		prompt = Preference.getMarketConfig(getApplicationContext(), KEY);
		// A missing or empty prompt ends setup here, before the saved number is shown and before
		// the button gets its click listener.
		if (prompt == null || "".equals(prompt))
			return;
		tel_tishi.setText(prompt);
		if (mclaim != null) {
			telnum.setText(mclaim.getRechargePhoneNumber());
		} else {
			// With no saved claim a new one is made so the click handler always has a target; the
			// number copied here is replaced on click.
			mclaim = new ClaimPrizeAddress();
			mclaim.setRechargePhoneNumber(telnum.getText().toString());
		}
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (telnum.getText().toString().trim().equals("")) {
					error.setVisibility(View.VISIBLE);
					error.setText(R.string.error_tishi);
					return;
				} else {
					mclaim.setRechargePhoneNumber(telnum.getText().toString());
					// The save result is only logged; the request thread starts whether the save
					// succeeded or not.
					boolean update = Singletons.getMarketService()
							.saveClaimPrizeAddressInfo(mclaim, v.getContext());
					if (update) {
						HoLog.i("lkl", "更新数据库成功");
					} else {
						HoLog.i("lkl", "更新数据库失败");
					}
					new Integralrequest(mintegral, mclaim).start();
				}
			}
		});
	}

	private void Initdialog() {
		Tishi = (TextView) findViewById(R.id.Tishi_dialog);
		name = (EditText) findViewById(R.id.name);
		contact = (EditText) findViewById(R.id.contact);
		address = (EditText) findViewById(R.id.address);
		contact.setInputType(InputType.TYPE_CLASS_NUMBER);
		error = (TextView) findViewById(R.id.error_dialog);
		ok = (Button) findViewById(R.id.ok_dialog);
		String prompt;
		prompt = Preference.getMarketConfig(getApplicationContext(), KEY);
		if (prompt == null || "".equals(prompt))
			return;

		Tishi.setText(prompt);

		ok.setOnClickListener(listener);

	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three fields must be non-blank after trimming, while the stored values keep
			// their original spacing.
			if (name.getText().toString().trim().equals("")
					|| address.getText().toString().trim().equals("")
					|| contact.getText().toString().trim().equals("")) {
				error.setVisibility(View.VISIBLE);
				error.setText(R.string.error_tishi);
				return;
			} else {
				// Reuses the claim from the bundle, so fields this form does not touch, such as
				// the recharge number, are kept.
				if (mclaim == null) {
					mclaim = new ClaimPrizeAddress();
				}
				mclaim.setContactName(name.getText().toString());
				mclaim.setContactAddress(address.getText().toString());
				mclaim.setContactPhoneNumber(contact.getText().toString());

				new Integralrequest(mintegral, mclaim).start();
			}
		}
	};

	public class Integralrequest extends Thread {
		private Integral mintegral;
		private ClaimPrizeAddress mclaim;

		public Integralrequest(final Integral myintegral,
				final ClaimPrizeAddress claim) {
			mintegral = myintegral;
			mclaim = claim;
		}

		@Override
		public void run() {
			super.run();
		}
	}
}
