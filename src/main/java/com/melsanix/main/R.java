package com.melsanix.main;

public final class R {
	
	public static final class styleable {
		
		public static final int[] picGallery = {android.R.attr.galleryItemBackground};
		
		public static final int[] NotifyImageView = { 2130771968, 2130771969, 2130771970 };
	}
	
}
