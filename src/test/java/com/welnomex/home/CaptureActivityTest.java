/*
 * Tests the QR scanner activity end to end under Robolectric. The test calls surfaceCreated on the
 * fake holder's callbacks by hand, so the activity opens its camera, then feeds synthetic NV21
 * preview frames through the shadow camera. A blank frame must leave the activity running, while a
 * frame holding a QR code must finish it with RESULT_OK and the decoded text in the "code" extra.
 * frame() builds those frames.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bridator.home.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** An NV21 preview frame of the given size showing the text as a QR code (or nothing). */
	static byte[] frame(int width, int height, String text) throws Exception {
		// NV21 holds width*height luma bytes followed by interleaved chroma at a quarter
		// resolution, so the total is width*height*3/2; for 640x480 that is 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// Chroma 128 means no colour, and the luma plane is then set to 255, so the frame starts
		// out plain white.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, width * height, (byte) 255);
		if (text != null) {
			// The code is a square with a side of height, drawn in the top-left of the frame, so
			// the frame should be at least as wide as it is tall.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < height; x++) {
					if (qr.get(x, y)) {
						// Only luma is written: dark modules become black pixels at row y, column
						// x.
						nv21[y * width + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void scannedCodeIsReturnedAsExtraCode() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("device", "device")).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.surfaceView_capture)).getFakeSurfaceHolder();
		// Robolectric does not fire surface callbacks itself, so each registered one is told the
		// surface exists, which lets the activity open its camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera field is read directly, so its preview size gives the frame dimensions the
		// activity expects.
		Camera camera = activity.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
		// A frame without a code must not finish the activity.
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "06-a1f3c9"));
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The scanned text comes back unchanged in the result's "code" extra.
		assertEquals("06-a1f3c9", shadow.getResultIntent().getStringExtra("code"));
	}
}
