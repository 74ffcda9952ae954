/*
 * Cancelable dialog that shows a progress layout using a dedicated progress dialog theme.
 */
package com.melsanix.main.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.melsanix.main.R;

public class HoProgressDialog extends Dialog {
	public HoProgressDialog(Context context) {
		super(context, R.style.Theme_ProgressDialog);
		setContentView(R.layout.progress);
		setCancelable(true);
	}
}
