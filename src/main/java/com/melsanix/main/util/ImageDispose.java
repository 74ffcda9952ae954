package com.melsanix.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 图片处理: scaling and decoding of the user portrait */
public class ImageDispose {

	/** 将图片缩放到指定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 将字节数组解码为图片, null when the bytes are missing or not an image */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
