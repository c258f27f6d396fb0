// Stand-in for Google Play Services (maps): the view a SupportMapFragment shows in place of the
// real map tiles. Not served by any registry here; not a public class of the real library.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Locale;

/**
 * A plain drawing of a GoogleMap in Web Mercator: markers (their bitmap, or a red dot), the
 * device position (a blue dot), the open info window, and the camera target (a cross at the
 * centre, with its coordinates and zoom). A drag moves the camera when scroll gestures are on; a
 * tap goes to the map's marker and info-window listeners. Its content description sums up what
 * the map shows.
 */
final class MapCanvasView extends View {

	/** Width of the whole world at zoom 0, in dp. */
	static final double TILE_DP = 256.0;

	private final GoogleMap map;
	private final float density;
	private final int touchSlop;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging = false;

	MapCanvasView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		this.density = context.getResources().getDisplayMetrics().density;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		strokePaint.setStyle(Paint.Style.STROKE);
		titlePaint.setTextSize(14 * density);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setColor(Color.BLACK);
		textPaint.setTextSize(12 * density);
		textPaint.setColor(Color.DKGRAY);
		onMapChanged();
	}

	/***** Web Mercator: the world as the unit square, x east from -180, y south from the top *****/

	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		// The poles are infinitely far in Mercator; this keeps them finite.
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitudeOf(double worldY) {
		return 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((worldY - 0.5) * 2 * Math.PI)));
	}

	private static double longitudeOf(double worldX) {
		return worldX * 360.0 - 180.0;
	}

	private double worldSizePx() {
		return TILE_DP * density * Math.pow(2, map.getCameraPosition().zoom);
	}

	PointF toScreen(LatLng point) {
		CameraPosition camera = map.getCameraPosition();
		double size = worldSizePx();
		double dx = worldX(point.longitude) - worldX(camera.target.longitude);
		// The shorter way round the world.
		if (dx > 0.5) {
			dx -= 1;
		} else if (dx < -0.5) {
			dx += 1;
		}
		double dy = worldY(point.latitude) - worldY(camera.target.latitude);
		return new PointF((float) (getWidth() / 2.0 + dx * size), (float) (getHeight() / 2.0 + dy * size));
	}

	private LatLng fromScreen(float x, float y) {
		CameraPosition camera = map.getCameraPosition();
		double size = worldSizePx();
		double wx = worldX(camera.target.longitude) + (x - getWidth() / 2.0) / size;
		double wy = worldY(camera.target.latitude) + (y - getHeight() / 2.0) / size;
		wy = Math.max(0, Math.min(1, wy));
		return new LatLng(latitudeOf(wy), longitudeOf(wx));
	}

	/***** Hit testing *****/

	private RectF markerRect(Marker marker) {
		PointF p = toScreen(marker.getPosition());
		Bitmap bitmap = marker.getIcon().getBitmap();
		if (bitmap != null) {
			// Anchored at the bottom centre, like the real marker image.
			return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(),
					p.x + bitmap.getWidth() / 2f, p.y);
		}
		float r = 6 * density;
		return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
	}

	/**
	 * The top-most marker under the point, with a little room for a finger.
	 */
	Marker markerAt(float x, float y) {
		List<Marker> markers = map.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			RectF rect = markerRect(markers.get(i));
			rect.inset(-8 * density, -8 * density);
			if (rect.contains(x, y)) {
				return markers.get(i);
			}
		}
		return null;
	}

	boolean infoWindowContains(Marker marker, float x, float y) {
		return new InfoWindow(marker).box.contains(x, y);
	}

	/**
	 * Where an info window goes and the texts it shows: title over snippet, just above the marker.
	 */
	private final class InfoWindow {
		final RectF box;
		final CharSequence title;
		final CharSequence snippet;

		InfoWindow(Marker marker) {
			float padding = 8 * density;
			float maxTextWidth = Math.max(40 * density, Math.min(getWidth(), 320 * density) - 2 * padding);
			title = marker.getTitle() == null ? null
					: TextUtils.ellipsize(marker.getTitle(), titlePaint, maxTextWidth, TextUtils.TruncateAt.END);
			snippet = marker.getSnippet() == null ? null
					: TextUtils.ellipsize(marker.getSnippet(), textPaint, maxTextWidth, TextUtils.TruncateAt.END);

			float width = 0;
			float height = 0;
			if (title != null) {
				width = Math.max(width, titlePaint.measureText(title, 0, title.length()));
				height += titlePaint.getFontSpacing();
			}
			if (snippet != null) {
				width = Math.max(width, textPaint.measureText(snippet, 0, snippet.length()));
				height += textPaint.getFontSpacing();
			}
			RectF anchor = markerRect(marker);
			float bottom = anchor.top - 4 * density;
			float centerX = anchor.centerX();
			box = new RectF(centerX - width / 2 - padding, bottom - height - 2 * padding,
					centerX + width / 2 + padding, bottom);
		}

		void draw(Canvas canvas) {
			float padding = 8 * density;
			fillPaint.setColor(Color.WHITE);
			canvas.drawRoundRect(box, 4 * density, 4 * density, fillPaint);
			strokePaint.setColor(Color.GRAY);
			strokePaint.setStrokeWidth(density);
			canvas.drawRoundRect(box, 4 * density, 4 * density, strokePaint);

			float y = box.top + padding;
			if (title != null) {
				y += titlePaint.getFontSpacing();
				canvas.drawText(title, 0, title.length(), box.left + padding, y - titlePaint.descent(), titlePaint);
			}
			if (snippet != null) {
				y += textPaint.getFontSpacing();
				canvas.drawText(snippet, 0, snippet.length(), box.left + padding, y - textPaint.descent(), textPaint);
			}
		}
	}

	/***** Drawing *****/

	/**
	 * Called by the map after every change of camera, markers or device position.
	 */
	void onMapChanged() {
		CameraPosition camera = map.getCameraPosition();
		StringBuilder summary = new StringBuilder(String.format(Locale.US,
				"Map centre %.5f, %.5f, zoom %.1f; %d markers", camera.target.latitude,
				camera.target.longitude, camera.zoom, map.getMarkers().size()));
		Location myLocation = map.getShownMyLocation();
		if (myLocation != null) {
			summary.append(String.format(Locale.US, "; my location %.5f, %.5f",
					myLocation.getLatitude(), myLocation.getLongitude()));
		}
		Marker windowMarker = map.getInfoWindowMarker();
		if (windowMarker != null) {
			summary.append("; info window: ").append(windowMarker.getTitle() != null ? windowMarker.getTitle() : "");
			if (windowMarker.getSnippet() != null) {
				summary.append(" - ").append(windowMarker.getSnippet());
			}
		}
		setContentDescription(summary.toString());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));

		for (Marker marker : map.getMarkers()) {
			Bitmap bitmap = marker.getIcon().getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				RectF rect = markerRect(marker);
				canvas.drawBitmap(bitmap, rect.left, rect.top, null);
			} else {
				PointF p = toScreen(marker.getPosition());
				fillPaint.setColor(Color.rgb(0xE0, 0x30, 0x30));
				canvas.drawCircle(p.x, p.y, 6 * density, fillPaint);
				strokePaint.setColor(Color.rgb(0x70, 0x10, 0x10));
				strokePaint.setStrokeWidth(1.5f * density);
				canvas.drawCircle(p.x, p.y, 6 * density, strokePaint);
			}
		}

		Location myLocation = map.getShownMyLocation();
		if (myLocation != null) {
			PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			fillPaint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 9 * density, fillPaint);
			fillPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
			canvas.drawCircle(p.x, p.y, 7 * density, fillPaint);
		}

		// The camera target: a cross at the centre.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float arm = 8 * density;
		strokePaint.setColor(Color.DKGRAY);
		strokePaint.setStrokeWidth(density);
		canvas.drawLine(cx - arm, cy, cx + arm, cy, strokePaint);
		canvas.drawLine(cx, cy - arm, cx, cy + arm, strokePaint);

		Marker windowMarker = map.getInfoWindowMarker();
		if (windowMarker != null) {
			new InfoWindow(windowMarker).draw(canvas);
		}

		CameraPosition camera = map.getCameraPosition();
		String label = String.format(Locale.US, "%.5f, %.5f  z%.1f", camera.target.latitude,
				camera.target.longitude, camera.zoom);
		float padding = 4 * density;
		float labelWidth = textPaint.measureText(label);
		fillPaint.setColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
		canvas.drawRect(0, getHeight() - textPaint.getFontSpacing() - 2 * padding,
				labelWidth + 2 * padding, getHeight(), fillPaint);
		canvas.drawText(label, padding, getHeight() - padding - textPaint.descent(), textPaint);
	}

	/***** Touch *****/

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
					&& Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// The point under the finger stays under it: the centre moves the other way.
				LatLng target = fromScreen(getWidth() / 2f - (event.getX() - lastX),
						getHeight() / 2f - (event.getY() - lastY));
				map.moveCamera(CameraUpdateFactory.newLatLng(target));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
				map.onTap(event.getX(), event.getY());
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
