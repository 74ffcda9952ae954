/*
 * An ImageView that keeps its own copy of an icon and, through ShowNotify, swaps between that icon
 * and a copy with a red dot badge, or toggles its visibility instead. setImageBitmap and
 * setImageResource only record the icon and its pixel size. Nothing appears until ShowNotify calls
 * the superclass setImageDrawable. Three styled attributes, read by index, set the badge size,
 * whether a badged image is drawn or visibility is toggled, and the show-number mode.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsanix.main.R;
import com.melsanix.main.util.HoLog;

public class NotifyImageView extends ImageView {
	private Drawable m_OriginalIcon;
	private Drawable m_NewIcon;

	private int m_Number = 0;

	private int m_IconWidth;
	private int m_IconHeight;

	private float m_IndicationSize = 25;
	private boolean m_bShowNotify;
	private boolean m_bComplexPicture = true;
	private boolean m_bShowNum = false; // whether show the number of message



	/**
	 * Returns whether the notification ends up shown. With show-number mode on, the field
	 * m_bShowNotify, not the parameter, decides between the prepared badged icon and the plain
	 * one. Otherwise each call rebuilds the badged icon from the stored original.
	 */
	public boolean ShowNotify(boolean m_bShowNotify){
		if (m_bShowNotify)
		{
			if(m_bShowNum){
				if(this.m_bShowNotify){
					super.setImageDrawable(m_NewIcon);
				}
				else{
					if(m_bComplexPicture){
						super.setImageDrawable(m_OriginalIcon);
					}
					else{
						super.setVisibility(INVISIBLE);
					}
					return false;
				}
			}
			else{
				if(m_bComplexPicture){
					m_NewIcon = generatorNotifyNumFromIcon(m_OriginalIcon, m_Number);
					super.setImageDrawable(m_NewIcon);
				}
				else{
					super.setVisibility(VISIBLE);
				}
			}
			
			
			return true;
		}
		else
		{			
			if(m_bComplexPicture){
				super.setImageDrawable(m_OriginalIcon);
			}
			else{
				super.setVisibility(INVISIBLE);
			}
			return false;
		}
	}

	public NotifyImageView(Context context) {
		super(context);
		m_IndicationSize = 25;
		m_bComplexPicture = true;
		m_bShowNum = false;
	}

	public NotifyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotifyImageView);
		// Indices 0 to 2 follow the attribute order in the NotifyImageView styleable; changing
		// that order changes which value lands in each field.
		m_IndicationSize = a.getDimension(2, 25);
		m_bComplexPicture = a.getBoolean(1, true);
		m_bShowNum = a.getBoolean(0, false);
		a.recycle();

	}

	public NotifyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotifyImageView);
		m_IndicationSize = a.getDimension(2, 25);
		m_bComplexPicture = a.getBoolean(1, true);
		m_bShowNum = a.getBoolean(0, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (null != bm) {

			// Stored only; the superclass is not called here, so the view shows nothing until
			// ShowNotify runs.
			m_OriginalIcon = new BitmapDrawable(bm);

			m_IconHeight = bm.getHeight();
			m_IconWidth = bm.getWidth();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		// Decoding the resource a second time gives the pixel size that generatorNotifyNumFromIcon
		// needs.
		m_OriginalIcon = this.getResources().getDrawable(resId);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
		m_IconHeight = bm.getHeight();
		m_IconWidth = bm.getWidth();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
	}

	@Override
	protected boolean verifyDrawable(Drawable dr) {
		// Always true, so any drawable that invalidates itself makes this view redraw.
		return true;
	}

	/**
	 * Expects Icon to be a BitmapDrawable and the size fields to have been set by setImageBitmap
	 * or setImageResource. For example, a 48×48 icon with size 25 gives a 73×73 canvas. The icon
	 * sits at the top left, and the circle is centred at (48, 25): white with radius 25, then red
	 * with radius 22, leaving a 3-pixel white ring.
	 */
	private Drawable generatorNotifyNumFromIcon(Drawable Icon, int Number) {
		// draw a round notification indication on the icon

		int HalfIndicationSize = (int) m_IndicationSize;

		int NewIconHeight = m_IconHeight + HalfIndicationSize;
		int NewIconWidth = m_IconWidth + HalfIndicationSize;

		HoLog.i("ImageViewEx", "NotifyImageView generatorNotifyNumFromIcon HalfIndicationSize=" + HalfIndicationSize + ",m_IconHeight="
				+ m_IconHeight + ",m_IconWidth=" + m_IconWidth);

		BitmapDrawable bd = (BitmapDrawable) Icon;
		Bitmap IconHd = bd.getBitmap();

		Bitmap NewIcon = Bitmap.createBitmap(NewIconWidth, NewIconHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(NewIcon);
		// cover the origin icon
		canvas.drawBitmap(IconHd, 0, 0, null);
		// draw indication circle
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

		// draw the side of circle
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(m_IconWidth, HalfIndicationSize, HalfIndicationSize, paint);
		// draw the body of circle
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(m_IconWidth, HalfIndicationSize, HalfIndicationSize - 3, paint);

		return new BitmapDrawable(NewIcon);
	}
}
