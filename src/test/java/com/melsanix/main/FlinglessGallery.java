package com.melsanix.main;

import android.view.KeyEvent;
import android.widget.Gallery;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * Part of the host (registered in robolectric.properties): Robolectric's clock stands still while it runs the main
 * looper, so a Gallery's fling, which posts itself until its Scroller's time is up, would never end. A key step of
 * the Gallery (the home carousel's timer sends DPAD_LEFT) moves the selection at once instead.
 */
@Implements(Gallery.class)
public class FlinglessGallery extends ShadowAbsSpinner {
	@RealObject
	private Gallery gallery;

	@Implementation
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
		int position = gallery.getSelectedItemPosition() + step;
		if (step == 0 || position < 0 || position >= gallery.getCount()) {
			return false;
		}
		gallery.setSelection(position);
		return true;
	}
}
