/*
 * Base activity for a screen of swipeable pages, with a cursor image under the tabs that slides to
 * the selected tab. A subclass calls the three-argument onCreate with its layout and page count.
 * That call sets the content view, sizes and places the cursor, and attaches the ViewPager adapter
 * over viewList. Page changes call pageSelected and animate the cursor, and LabelOnClickListener
 * lets tab labels jump to a page.
 */
package com.melsanix.main.ui;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsanix.main.R;
import com.melsanix.main.ui.adapter.ViewPagerAdapter;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 多窗体切换的基类
 * 
 * 
 */
public class ViewPagerActivity extends FrameworkActivity {

	ViewPager parentLayout; // 页面容器

	/**
	 * Passed to ViewPagerAdapter in initPagerView as the page views.
	 */
	List<View> viewList = new ArrayList<View>(); // 窗体数据
	private boolean bExitAll;
	private ImageView cursor;// 动画图片
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Must be positive, because initCursor and the page listener divide the screen width by it.
	 */
	private int pageCount = 0; // 总共的页面数
	private int screenW = 0 ; //屏幕宽度

	/**
	 * @用处 ：初始化必要的参数
	 * @param savedInstanceState
	 * @param layout
	 *            ：xml文件；
	 * @param pageCount
	 *            : xml文件中总页面数
	 */
	public void onCreate(Bundle savedInstanceState, int layout, int pageCount) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		this.pageCount = pageCount;
		
		// initCursor must run first: it sets screenW, which the page listener reads when
		// initPagerView creates it.
		initCursor();
		initPagerView();// 将窗体设置到viewpager中

		bExitAll = true;

	}
	
	

	/**
	 * Left empty, so the back key does nothing on these screens.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * @用处 ：页面切换时调用，子类可重写
	 * @param index
	 */
	public void pageSelected(int index) {
	}

	/**
	 * @用处 ：配置viewPager
	 */
	private void initPagerView() {

		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(viewList);

		parentLayout = (ViewPager) findViewById(R.id.friend_viewpager);

		parentLayout.setAdapter(pagerAdapter);
		parentLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Tab start positions in pixels, fixed when the listener is created; with a 1080-pixel
			// screen and 3 pages, one is 360 and two is 720.
			int one = screenW / pageCount; 
			int two =screenW * 2 / pageCount;
			
			@Override
			public void onPageSelected(int position) {

				// Reselecting the current page does nothing, so no animation replays.
				if (position == currIndex)
					return;
				pageSelected(position);// 通知当前切换的页面

				Animation animation = null;
				// 调整标签page0,page1,page2 的标签位置
				Matrix matrix = new Matrix();
				if (matrix == null)
					return;
				matrix.postTranslate(offset, 0);
				cursor.setImageMatrix(matrix);// 设置当前页面切换的动画位置

				// 调整标签page0,page1,page2标签偏移量
				switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one,
								offset, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, offset, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one,
								0, 0);
					} 
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, two,
								0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two,
								0, 0);
					} 
					break;
				}
				currIndex = position;
				if (animation == null)
					return;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 初始化动画图片
	 */
	private void initCursor() {

		cursor = (ImageView) findViewById(R.id.vpline);

		DisplayMetrics dm = new DisplayMetrics();
		if (dm == null)
			return;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// 设置动画图片的宽度，长度
		bmpW = screenW / pageCount;
		
		HoLog.e("ViewPagerActivity", "bmpW" + bmpW);
		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				bmpW, LinearLayout.LayoutParams.WRAP_CONTENT);

		cursor.setLayoutParams(layout);// 设置参数

		if (layout != null)
			cursor.setLayoutParams(layout);
		// offset =（每页宽度 - 图片宽度）/ 2
		offset = (screenW / pageCount - bmpW) / 2;
		// 第一页的切换画面
		int one;
		// The cursor starts at offset, under the first tab, for any page count.
		if (pageCount == 3) { //offset
			one = offset;
		} else {
			one = offset;
		}
		Matrix matrix = new Matrix();
		if (matrix == null)
			return;
		matrix.postTranslate(one, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}




	/**
	 * Click listener for a tab label that switches the pager to the page index given at
	 * construction.
	 */
	public class LabelOnClickListener implements View.OnClickListener {

		private int index = 0;

		public LabelOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			parentLayout.setCurrentItem(index);// 跳转到该页面
		}
	}

}
