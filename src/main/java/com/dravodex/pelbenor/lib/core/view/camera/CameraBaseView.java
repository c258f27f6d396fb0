package com.dravodex.pelbenor.lib.core.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * A view showing a camera preview that can take pictures. Errors and pictures go to the listener
 * given at construction.
 */
public abstract class CameraBaseView extends RelativeLayout {

	public interface CameraLayoutBaseListener {
		void onCameraError(Throwable e);
		void onTakePictureError(Throwable e);
		/**
		 * The receiver owns the picture from then on (and recycles it).
		 */
		void onPictureTaken(Bitmap picture);
	}

	protected CameraLayoutBaseListener listener = null;

	public CameraBaseView(Context context, CameraLayoutBaseListener _listener) {
		super(context);
		if (_listener == null) {
			throw new RuntimeException("CameraLayoutBaseListener must NOT be null");
		}
		listener = _listener;
	}

	/**
	 * Opens the camera and shows its preview; also restarts the preview after a picture.
	 */
	public abstract void startCamera();

	/**
	 * Releases the camera so other apps can use it.
	 */
	public abstract void stopCamera();

	public abstract void takePicture(boolean autoFocus);
}
