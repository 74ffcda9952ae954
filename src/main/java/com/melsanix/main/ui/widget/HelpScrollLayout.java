package com.melsanix.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.melsanix.main.interfaces.OnViewChangeListener;

/**
 * Pager of the first-run guide: its children are laid side by side, one page wide each. A drag
 * moves the pages, and on release they snap to the nearest page, or to the next one on a fling.
 * The listener hears the page index after each snap.
 */
public class HelpScrollLayout extends ViewGroup {

	// Fling speed, in pixels per second, that turns the page.
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public HelpScrollLayout(Context context) {
		this(context, null);
	}

	public HelpScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HelpScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (changed && mScroller.isFinished())
			scrollTo(mCurScreen * getWidth(), 0);
	}

	/** Snaps to the page that holds most of the screen. */
	private void snapToDestination() {
		int width = getWidth();
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null)
			mOnViewChangeListener.OnViewChange(mCurScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop)
				mDragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Buttons on the pages keep their taps; a horizontal drag is taken over.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0 || getWidth() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			int maxX = (getChildCount() - 1) * getWidth();
			// Keep within the first and the last page.
			deltaX = Math.max(-getScrollX(), Math.min(deltaX, maxX - getScrollX()));
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0)
				snapToScreen(mCurScreen - 1);
			else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1)
				snapToScreen(mCurScreen + 1);
			else
				snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
