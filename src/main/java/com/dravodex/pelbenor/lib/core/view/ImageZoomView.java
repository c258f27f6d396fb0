package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms its picture with a pinch or a double tap and pans it while zoomed. Zoom
 * level 1 shows the whole picture fitted and centred; the listener hears of every change.
 */
public class ImageZoomView extends ImageView {

	public interface ZoomListener {
		void onZoomChanged(float zoomLevel);
	}

	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 4.0f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private ZoomListener zoomListener = null;
	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;
	private final Matrix imageMatrix = new Matrix();

	private float zoomLevel = MIN_ZOOM;
	// Position of the picture's top left corner in view coordinates.
	private float translateX = 0;
	private float translateY = 0;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = (zoomLevel > MIN_ZOOM) ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
				zoomBy(target / zoomLevel, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoomLevel <= MIN_ZOOM || scaleDetector.isInProgress()) {
					return false;
				}
				translateX -= distanceX;
				translateY -= distanceY;
				updateMatrix();
				return true;
			}
		});
	}

	public void setZoomListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set an image before this class's fields exist.
		if (scaleDetector != null) {
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed the pager must not take the drag away from the panning.
		if (zoomLevel > MIN_ZOOM && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void resetZoom() {
		translateX = 0;
		translateY = 0;
		setZoomLevel(MIN_ZOOM);
		updateMatrix();
	}

	/**
	 * Multiplies the zoom by factor (kept within the limits) keeping the point under the focus
	 * where it is.
	 */
	private void zoomBy(float factor, float focusX, float focusY) {
		float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel * factor));
		float applied = newZoom / zoomLevel;
		translateX = focusX - (focusX - translateX) * applied;
		translateY = focusY - (focusY - translateY) * applied;
		setZoomLevel(newZoom);
		updateMatrix();
	}

	private void setZoomLevel(float newZoom) {
		if (newZoom != zoomLevel) {
			zoomLevel = newZoom;
			if (zoomListener != null) {
				zoomListener.onZoomChanged(zoomLevel);
			}
		}
	}

	/**
	 * Builds the matrix from the zoom and position. A picture side smaller than the view is
	 * centred; a larger one may not leave a gap at either edge.
	 */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			imageMatrix.reset();
			setImageMatrix(imageMatrix);
			return;
		}
		float fitScale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
		float scale = fitScale * zoomLevel;
		float shownWidth = drawable.getIntrinsicWidth() * scale;
		float shownHeight = drawable.getIntrinsicHeight() * scale;

		translateX = clampTranslation(translateX, shownWidth, viewWidth);
		translateY = clampTranslation(translateY, shownHeight, viewHeight);

		imageMatrix.setScale(scale, scale);
		imageMatrix.postTranslate(translateX, translateY);
		setImageMatrix(imageMatrix);
	}

	private static float clampTranslation(float translation, float shownSize, float viewSize) {
		if (shownSize <= viewSize) {
			return (viewSize - shownSize) / 2;
		}
		return Math.max(viewSize - shownSize, Math.min(0, translation));
	}
}
