/*
 * Shows guide pages in a HelpScrollLayout with one indicator ImageView for each page; the current
 * page's indicator is disabled and the rest are enabled. The layout calls OnViewChange on this
 * activity when the page changes, and setcurrentPoint moves the disabled state. The start button
 * reuses the incoming intent to open HomeActivity, sets RESULT_OK and finishes. The help flag is
 * saved as soon as the view is built, before the user reaches the end of the guide.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsanix.main.interfaces.OnViewChangeListener;
import com.melsanix.main.ui.widget.HelpScrollLayout;
import com.melsanix.main.util.Preference;

public class HelpLeadActivity extends Activity implements OnViewChangeListener {
	private HelpScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private Button startBtn;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		intent = getIntent();
		initView();
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {		
		 Preference.setHelpFlag(this);
		mScrollLayout = (HelpScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		// The indicator container needs at least one ImageView child for each scroll page. With
		// fewer children, getChildAt returns null and setEnabled throws; with zero pages, imgs[0]
		// throws.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reusing the incoming intent carries its extras on to HomeActivity.
			intent.setClass(HelpLeadActivity.this, HomeActivity.class);
			startActivity(intent);
			HelpLeadActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * 当前屏幕
	 * 
	 * @param position
	 */
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	/**
	 * 当前点
	 * 
	 * @param position
	 */
	private void setcurrentPoint(int position) {
		// Positions that are out of range or already current are ignored. With 3 pages and
		// currentItem 0, position 3 returns at once, while position 1 enables imgs[0], disables
		// imgs[1] and sets currentItem to 1.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
}
