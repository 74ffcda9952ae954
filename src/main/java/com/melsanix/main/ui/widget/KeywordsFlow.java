package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsanix.main.pojo.SearchKeyWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Keyword cloud of the search screen. Keywords are fed one at a time, then go2Show lays them out
 * as TextViews at random positions and sizes and flies them in from the centre. A click on a
 * keyword goes to the item click listener with the TextView as its view.
 */
public class KeywordsFlow extends FrameLayout {

	/** go2Show: fly the keywords in from the centre. */
	public static final int ANIMATION_IN = 1;
	/** Most keywords shown at once. */
	public static final int MAX = 13;
	private static final int[] COLORS = { 0xff1e88e5, 0xffe53935, 0xff43a047,
			0xfffb8c00, 0xff8e24aa, 0xff00897b, 0xff6d4c41 };

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	// Draws refused since the last cleanKeyword. The sample list may hold duplicates, so when
	// refusals keep coming the distinct keywords are taken to be all held.
	private int refused;
	// Animation asked for before the view had a size; shown after the next layout.
	private int pendingAnim;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/** Forgets the fed keywords; the shown ones stay until the next go2Show. */
	public void cleanKeyword() {
		keywords.clear();
		refused = 0;
	}

	/**
	 * Adds one keyword for the next go2Show. Returns 0 when added, 2 when no more can be added
	 * (full, or every keyword of the sample is held), 1 when refused (empty or already held).
	 */
	public int feedKeyword(SearchKeyWord keyword, int sampleSize) {
		if (keywords.size() >= MAX || keywords.size() >= sampleSize)
			return 2;
		String kw = keyword.getKw() == null ? "" : keyword.getKw().trim();
		if (kw.length() == 0 || keywords.contains(kw)) {
			if (++refused > sampleSize * 10)
				return 2;
			return 1;
		}
		keywords.add(kw);
		return 0;
	}

	/** Shows the fed keywords in place of the old ones; anim 1 flies them in. */
	public void go2Show(int anim) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnim = anim;
			return;
		}
		pendingAnim = 0;
		removeAllViews();
		int count = keywords.size();
		if (count == 0)
			return;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// One row per keyword, in shuffled order, so that no two overlap.
		int rowHeight = height / count;
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < count; i++)
			rows.add(i);
		Collections.shuffle(rows, random);
		float density = getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			String kw = keywords.get(i);
			tv.setText(kw);
			tv.setSingleLine(true);
			int pad = (int) (4 * density);
			tv.setPadding(pad, pad, pad, pad);
			float size = Math.min((14 + random.nextInt(11)) * density, rowHeight * 0.7f);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, 8 * density));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setShadowLayer(1, 1, 1, Color.LTGRAY);
			tv.setOnClickListener(itemClickListener);
			int textWidth = (int) tv.getPaint().measureText(kw) + tv.getPaddingLeft()
					+ tv.getPaddingRight();
			int textHeight = (int) (tv.getPaint().getFontMetrics().descent
					- tv.getPaint().getFontMetrics().ascent) + 2 * pad;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = random.nextInt(Math.max(width - textWidth, 0) + 1);
			lp.topMargin = rows.get(i) * rowHeight
					+ Math.max(rowHeight - textHeight, 0) / 2;
			addView(tv, lp);
			if (anim == ANIMATION_IN)
				tv.startAnimation(flyIn(width / 2 - lp.leftMargin - textWidth / 2,
						height / 2 - lp.topMargin - textHeight / 2));
		}
	}

	/** Moves from the given offset (the centre) to its place while growing and fading in. */
	private AnimationSet flyIn(int fromX, int fromY) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		return set;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingAnim != 0 && getWidth() > 0 && getHeight() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (pendingAnim != 0)
						go2Show(pendingAnim);
				}
			});
		}
	}
}
