/*
 * Adds nothing to its base activity; creation is passed straight to BaseActivity.
 */
package com.melsanix.main.ui;

import android.os.Bundle;

public class UserInputActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
