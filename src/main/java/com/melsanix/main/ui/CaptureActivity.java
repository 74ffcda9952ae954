package com.melsanix.main.ui;

import java.io.IOException;

import com.melsanix.main.R;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melsanix.main.myzxing.result.ResultHandlerFactory;

/**
 * QR code scanner: shows the camera preview, decodes each preview frame and hands the first code
 * it finds to its result handler. The camera is held only between onResume and onPause.
 */
public class CaptureActivity extends BaseActivity {
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	private int previewWidth, previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		holder = preview.getHolder();
		holder.addCallback(surfaceCallback);
		// Needed for a camera preview before Android 3.0.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the surface is not there yet, surfaceCreated opens the camera.
		if (hasSurface)
			openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (camera != null)
			return;
		camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	private void closeCamera() {
		if (camera == null)
			return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			openCamera();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	};

	/**
	 * Decodes the luminance (Y) plane that starts each NV21 preview frame. The first code found
	 * stops decoding until the camera is opened again.
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
			Result rawResult;
			try {
				rawResult = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				return; // 此帧无二维码, 等下一帧
			} finally {
				reader.reset();
			}
			cam.setPreviewCallback(null);
			ResultHandlerFactory.makeResultHandler(CaptureActivity.this, rawResult).handle();
		}
	};
}
