/*
 * Drives the QR scanner end to end. It opens the scanner from the More tab and raises the preview
 * surface by hand. It then takes the activity's camera and feeds it one NV21 frame with a QR code
 * drawn into its luminance plane. A URL code must end as an external ACTION_VIEW intent for that
 * URL. A plain text code must appear in the capture_text view.
 */
package com.melsanix.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsanix.main.AppHost;
import com.melsanix.main.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Set by scan, so the tests can read the external intents it recorded.
	 */
	private AppHost host;

	/**
	 * Opens the scanner from the More tab, lets its preview surface appear and hands the camera a frame holding a QR
	 * code of text.
	 */
	private CaptureActivity scan(String text) throws Exception {
		host = AppHost.home();
		host.top().findViewById(R.id.moretab).performClick();
		host.waitFor(MoreActivity.class, 5000).findViewById(R.id.more_scan).performClick();
		CaptureActivity activity = host.waitFor(CaptureActivity.class, 5000);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Robolectric's fake holder does not create the surface itself, so each registered
		// callback is told here.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The camera is a private field, so it is read by reflection.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21: a Y plane of the preview size, then interleaved chroma at mid grey.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		// The code is square with the preview's height as its side. For a 640x480 preview it fills
		// columns 0 to 479, and columns 480 to 639 stay white.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// Only the Y plane is written: 0 for a set module inside the square, 255 everywhere else.
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = x < size.height && code.get(x, y) ? 0 : (byte) 255;
		// Delivers the frame as if the camera had captured it; step then lets the decode result be
		// handled.
		shadowOf(camera).invokePreviewCallback(frame);
		host.step();
		return activity;
	}

	@Test
	public void urlOpensView() throws Exception {
		scan("http://example.com/x");
		// The most recent external intent is the one the scan produced.
		Intent intent = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/x", intent.getDataString());
	}

	@Test
	public void textIsShown() throws Exception {
		CaptureActivity activity = scan("hello qr");
		assertEquals("hello qr", ((TextView) activity.findViewById(R.id.capture_text)).getText().toString());
	}
}
