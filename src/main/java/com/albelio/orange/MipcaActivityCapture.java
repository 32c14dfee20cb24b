/*
 * Reads a QR code from the camera preview and returns its text to the caller. onCreate asks for
 * camera permission if it is missing. The camera is opened either in onResume or when the
 * permission is granted, and open ignores repeat calls while a camera is held. Each preview frame
 * goes to a ZXing reader. The first frame that decodes releases the camera, sets RESULT_OK with
 * the text under "result", and finishes. onPause releases the camera so it is not held while the
 * screen is in the background.
 */
package com.albelio.orange;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

//扫描设备CCID二维码, 结果以 "result" 返回
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback {
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	Camera camera;
	SurfaceView preview;
	final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capture);
		preview = (SurfaceView) findViewById(R.id.preview_view);
		if (!cameraGranted()) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
		}
	}

	boolean cameraGranted() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraGranted()) {
			open();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			open();
		}
	}

	void open() {
		// Needed because the onResume path and the permission-result path can both reach open.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("aabbcc", "camera", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		release();
	}

	void release() {
		if (camera != null) {
			// The callback is unhooked first so no frame is delivered to a stopped camera. Setting
			// the field to null lets open start again after resume.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// Only the luminance plane is read, over the full preview size with no crop. The size
			// is read from the camera on every frame.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
			// The camera is released before finishing so no further frames decode. The later
			// onPause release then finds camera null and does nothing.
			release();
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (Exception e) {
			//本帧未识别到二维码
		}
	}
}
