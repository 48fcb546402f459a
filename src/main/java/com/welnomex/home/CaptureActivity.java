/*
 * Shows the camera preview on a SurfaceView and tries to decode a QR code or barcode from every
 * preview frame with ZXing, returning the first decoded text. The surface callback opens the
 * camera and starts the preview; each frame goes to onPreviewFrame, which on success closes the
 * camera and finishes with the result. onPause, surfaceDestroyed and the success path all share
 * closeCamera, which can run more than once because it clears the field after release.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.bridator.home.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫: 从相机预览中识别二维码/条形码, 以 extra "code" 返回其文字 (RESULT_OK).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		OnClickListener {

	Camera camera;
	/**
	 * One reader is reused for every frame and reset after each attempt, so state from a failed
	 * frame does not carry into the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.capture_back).setOnClickListener(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView_capture);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera; if opening or starting the preview
			// throws, the screen shows a toast and ends.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no further frames are delivered for a
			// camera about to be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field makes later calls from onPause or surfaceDestroyed do nothing.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame as the crop area, reading the leading luminance plane of the
		// preview data with no horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// decodeWithState throws ReaderException when a frame holds no readable code, which is
			// the usual outcome for most frames.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("code", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有可识别的码, 等下一帧
		} finally {
			reader.reset();
		}
	}
}
