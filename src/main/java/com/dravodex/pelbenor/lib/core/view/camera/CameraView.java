package com.dravodex.pelbenor.lib.core.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview on the device's first camera (platform android.hardware.Camera) that takes JPEG
 * pictures and hands them over as bitmaps of exactly the size asked for.
 */
@SuppressWarnings("deprecation")
public class CameraView extends CameraBaseView implements SurfaceHolder.Callback {

	private static final int CAMERA_ID = 0;

	private final int pictureWidth;
	private final int pictureHeight;
	private final SurfaceView surfaceView;
	private Camera camera = null;
	private boolean surfaceReady = false;
	private boolean takingPicture = false;
	// Degrees the sensor image must turn to look upright on the current screen.
	private int rotationDegrees = 0;

	public CameraView(Context context, int _pictureWidth, int _pictureHeight, CameraLayoutBaseListener _listener) {
		super(context, _listener);
		pictureWidth = _pictureWidth;
		pictureHeight = _pictureHeight;

		// The caller adds this view without layout parameters; the preview fills its parent.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void startCamera() {
		takingPicture = false;
		try {
			if (camera == null) {
				camera = Camera.open(CAMERA_ID);
				if (camera == null) {
					throw new RuntimeException("No camera " + CAMERA_ID);
				}
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = closestSize(parameters.getSupportedPictureSizes());
				if (size != null) {
					parameters.setPictureSize(size.width, size.height);
				}
				parameters.setPictureFormat(ImageFormat.JPEG);
				camera.setParameters(parameters);
				rotationDegrees = computeRotationDegrees();
				camera.setDisplayOrientation(rotationDegrees);
				if (surfaceReady) {
					camera.setPreviewDisplay(surfaceView.getHolder());
				}
			}
			// Without a surface yet the preview begins once surfaceCreated supplies one. After a
			// picture the preview has stopped, so it is started again here.
			camera.startPreview();
		} catch (Throwable e) {
			Log.e("PelbeNor", "Error starting camera", e);
			releaseCamera();
			listener.onCameraError(e);
		}
	}

	@Override
	public void stopCamera() {
		releaseCamera();
	}

	/**
	 * With autoFocus true the camera focuses before taking the picture (skipped when the camera
	 * has no auto focus).
	 */
	@Override
	public void takePicture(boolean autoFocus) {
		if (camera == null) {
			listener.onTakePictureError(new IllegalStateException("Camera not started"));
			return;
		}
		if (takingPicture) {
			return;
		}
		takingPicture = true;
		try {
			String focusMode = camera.getParameters().getFocusMode();
			if (autoFocus && (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode))) {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera focusedCamera) {
						// A picture out of focus is still better than none.
						shoot();
					}
				});
			} else {
				shoot();
			}
		} catch (Throwable e) {
			pictureFailed(e);
		}
	}

	private void shoot() {
		if (camera == null) {
			// Stopped while focusing.
			takingPicture = false;
			return;
		}
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera takenCamera) {
					takingPicture = false;
					try {
						Bitmap picture = toPicture(data);
						if (picture == null) {
							throw new IOException("The camera's JPEG could not be decoded");
						}
						listener.onPictureTaken(picture);
					} catch (Throwable e) {
						pictureFailed(e);
					}
				}
			});
		} catch (Throwable e) {
			pictureFailed(e);
		}
	}

	private void pictureFailed(Throwable e) {
		Log.e("PelbeNor", "Error taking picture", e);
		takingPicture = false;
		listener.onTakePictureError(e);
	}

	/**
	 * Decodes the JPEG, turns it upright and centre-crops and scales it to pictureWidth x
	 * pictureHeight.
	 */
	private Bitmap toPicture(byte[] jpeg) {
		if (jpeg == null || jpeg.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		// Decoding at a reduced size that still covers the target saves memory.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= Math.max(pictureWidth, pictureHeight)
				&& options.outHeight / (sample * 2) >= Math.max(pictureWidth, pictureHeight)) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		if (decoded == null) {
			return null;
		}

		boolean sideways = (rotationDegrees % 180) != 0;
		int uprightWidth = sideways ? decoded.getHeight() : decoded.getWidth();
		int uprightHeight = sideways ? decoded.getWidth() : decoded.getHeight();
		float scale = Math.max((float) pictureWidth / uprightWidth, (float) pictureHeight / uprightHeight);
		// Crop of the upright picture (in its own pixels) that has the asked aspect ratio.
		int cropWidth = Math.min(uprightWidth, Math.round(pictureWidth / scale));
		int cropHeight = Math.min(uprightHeight, Math.round(pictureHeight / scale));

		Matrix matrix = new Matrix();
		matrix.postRotate(rotationDegrees, decoded.getWidth() / 2f, decoded.getHeight() / 2f);
		// Move the rotated picture's centre to the crop's centre, then scale to the asked size.
		matrix.postTranslate(cropWidth / 2f - decoded.getWidth() / 2f, cropHeight / 2f - decoded.getHeight() / 2f);
		matrix.postScale((float) pictureWidth / cropWidth, (float) pictureHeight / cropHeight);

		Bitmap picture = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
		new android.graphics.Canvas(picture).drawBitmap(decoded, matrix, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
		decoded.recycle();
		return picture;
	}

	/**
	 * The supported size nearest to the asked one (sum of the width and height differences).
	 */
	private Camera.Size closestSize(List<Camera.Size> sizes) {
		Camera.Size best = null;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (best == null || distance(size) < distance(best)) {
					best = size;
				}
			}
		}
		return best;
	}

	private int distance(Camera.Size size) {
		return Math.abs(size.width - pictureWidth) + Math.abs(size.height - pictureHeight);
	}

	private int computeRotationDegrees() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(CAMERA_ID, info);
		} catch (RuntimeException e) {
			// Without the camera's description the preview still works, just unturned.
			Log.w("PelbeNor", "No camera info, preview not rotated", e);
			return 0;
		}
		int screenDegrees = 0;
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		switch (windowManager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: screenDegrees = 90; break;
			case Surface.ROTATION_180: screenDegrees = 180; break;
			case Surface.ROTATION_270: screenDegrees = 270; break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + screenDegrees) % 360) % 360;
		}
		return (info.orientation - screenDegrees + 360) % 360;
	}

	private void releaseCamera() {
		takingPicture = false;
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Throwable e) {
				Log.e("PelbeNor", "Error releasing camera", e);
			}
			camera = null;
		}
	}

	// SurfaceHolder.Callback

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Throwable e) {
				Log.e("PelbeNor", "Error showing camera preview", e);
				releaseCamera();
				listener.onCameraError(e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
