/*
 * Combines a live camera, a still picture and a swipeable skin pager into one full-screen view. A
 * capture goes from CameraView into onPictureTaken, which keeps the bitmap, shows it and tells the
 * listener. showCamera drops that bitmap and restarts the camera. replaceSkinList must run before
 * setCurrentSkin or getCurrentMergedImage, because those use the pager it creates.
 * getCurrentMergedImage scales the stored picture to the current skin's size, or to a
 * density-based default, and draws the skin over it into a new bitmap.
 */
package com.dravodex.pelbenor.lib.instapic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.view.camera.CameraBaseView;
import com.dravodex.pelbenor.lib.core.view.camera.CameraView;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;

import java.util.List;

public class InstapicCameraView extends InstapicCameraBaseView implements CameraBaseView.CameraLayoutBaseListener, InstapicSkinViewPagerView.InstapicSkinViewPagerLayoutListener {

	/**
	 * Capture size passed to CameraView, and also the default merge size on screens that are
	 * neither low nor medium density.
	 */
	private static  final int PICTURE_WIDTH = 640;
	private static  final int PICTURE_HEIGHT = 640;
	
	private CameraBaseView camera = null;
	private ImageView pictureView = null;
	private Bitmap pictureBitmap = null;
	
	private InstapicSkinViewPagerView skinViewPager = null;
	
	public InstapicCameraView(Context context, InstapicCameraLayoutBaseListener _listener) {
        super(context, _listener);
        
        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        
        buildUi();
    }
	
	private void buildUi() {
        // set black background
        setBackgroundColor( Color.BLACK );
        
        // The camera is added first and the picture view after it, so the picture draws above the
        // camera when both are visible.
        camera = new CameraView( getContext(), PICTURE_WIDTH, PICTURE_HEIGHT, this );
        addView( camera );
        
        pictureView = new ImageView( getContext() );
        pictureView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        pictureView.setScaleType( ImageView.ScaleType.FIT_CENTER );
        addView( pictureView );

    }
	
	/**
	 * Returns a new bitmap with the picture's size and config, drawing the picture at the origin
	 * and then the skin over it at (0,0), unscaled. Returns null for a null picture or when
	 * creating or drawing fails, so callers must handle null.
	 */
	private Bitmap mergePictureWithSkin( Bitmap _pictureBitmap, Bitmap skinBitmap ) {
		// this method joins all given images, then returns a merged bitmap
		
		Bitmap merged = null;
		if ( _pictureBitmap == null ) {
			return merged;
		}
		
		try {
			merged = Bitmap.createBitmap( _pictureBitmap.getWidth(), _pictureBitmap.getHeight(), _pictureBitmap.getConfig() );
			merged.setDensity( Configuration.getScreenDpi() );
			
	        Canvas canvas = new Canvas( merged );
	        // An identity Matrix draws the picture unchanged, filling the new bitmap exactly.
	        canvas.drawBitmap( _pictureBitmap, new Matrix(), null );
	        
	        if ( skinBitmap != null ) {
	        	// draw the skin over the picture
	        	canvas.drawBitmap( skinBitmap, 0, 0, null );
	        }
		} catch ( Throwable e) {
			Log.e("PelbeNor", "Error on mergePictureWithSkin", e);
			merged = null;
		}
        
		return merged;
	}

	@Override
	public void onCameraError(Throwable e) {		// interface with CameraView
		listener.onInstapicCameraError( e );
	}
	

	@Override
	public void onTakePictureError(Throwable e) {	// interface with CameraView
		listener.onTakePictureError( e );
	}

	@Override
	public void onPictureTaken(Bitmap picture) {	// interface with CameraView
		
		// The ImageView is cleared before recycling, so it never holds a recycled bitmap. The view
		// owns pictureBitmap, and a new capture frees the previous one.
		if ( pictureBitmap != null ) {
			pictureView.setImageBitmap(null);
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
		
		pictureBitmap = picture;
		pictureView.setImageBitmap( picture );
		
		// The listener gets the same bitmap object the view keeps, which is recycled by the next
		// capture or by showCamera.
		listener.onPictureTaken( picture );
		
		// now we must show our layer above our camera
		showPicture();
	}


	@Override
	public void startInstapicCamera() {
		camera.startCamera();
	}

	@Override
	public void stopInstapicCamera() {
		camera.stopCamera();
	}
	
	@Override
	public void takePicture() {
		camera.takePicture( true );
	}

	@Override
	public void showCamera() {
		// Freeing the picture here means getCurrentPicture and getCurrentMergedImage return null
		// until the next capture.
		if ( pictureBitmap != null ) {
			pictureView.setImageBitmap(null);
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
		
		camera.setVisibility( View.VISIBLE );
		pictureView.setVisibility( View.GONE );
		
		// when you show camera, show start camera
		startInstapicCamera();
		
	}

	@Override
	public void showPicture() {
		pictureView.setVisibility( View.VISIBLE );
		camera.setVisibility( View.GONE );
	}


	@Override
	public void replaceSkinList(List<InstapicSkin> instapicSkinList) {
		// The old pager is removed before a new one is built, so only one pager exists. The new
		// pager is added last, so it sits above both the camera and the picture.
		if ( skinViewPager != null ) {
			removeView( skinViewPager );
			skinViewPager = null;
		}
		
		skinViewPager = new InstapicSkinViewPagerView( getContext(), this, instapicSkinList );
		addView( skinViewPager );
	}

	@Override
	public void onCurrentSkinChanged(int currentSkin, int total) {	// Interface with InstapicSkinViewPagerView
		listener.onCurrentSkinChanged(currentSkin, total);
	}

	@Override
	public void setCurrentSkin(int currentSkin) {
		// Needs replaceSkinList to have run, since skinViewPager is only created there.
		skinViewPager.setCurrentSkin( currentSkin );
	}

	/**
	 * The target size comes in three steps. It starts at 640x640, becomes 320x320 on low or medium
	 * density, and becomes the skin's own size if a skin bitmap is loaded. For example, on medium
	 * density with no skin loaded, a 640x640 picture is scaled to 320x320. With a 600x600 skin, it
	 * is scaled to 600x600 on any density. Returns null when no picture has been taken or when
	 * scaling or merging fails.
	 */
	@Override
	public Bitmap getCurrentMergedImage() {
		Bitmap merged = null;
		
		if ( pictureBitmap != null ) {
			// A null skin, for example one that has not finished loading, leaves the picture
			// unskinned and keeps the density default size.
			Bitmap skinBitmapToMerge = skinViewPager.getCurrentSkin();
			
			// recover the skinBitmap (if exists) and merge resized / not resized images
			int defaultWidth = PICTURE_WIDTH;
			int defaultHeight = PICTURE_HEIGHT;
			
			try {
				// first scale pictures according to screen density
				if ( Configuration.isDensityLow() || Configuration.isDensityMedium() ) {
					// change default sizes because on small resolutions we don't have 640x640 pictures
					defaultWidth = 320;
					defaultHeight = 320;
				}
				
			
				if ( skinBitmapToMerge != null ) {
					defaultWidth = skinBitmapToMerge.getWidth();
					defaultHeight = skinBitmapToMerge.getHeight();
				}

				Bitmap pictureBitmapToMerge = null;
				// When the sizes already match, the stored bitmap is used as is. This is safe
				// because mergePictureWithSkin draws it into a new bitmap rather than returning
				// it.
				if ( ( pictureBitmap.getWidth() == defaultWidth ) && ( pictureBitmap.getHeight() == defaultHeight ) ) {
					// picture already has the target dimensions
					pictureBitmapToMerge = pictureBitmap;
				} else {
					// scale image
					pictureBitmapToMerge = Bitmap.createScaledBitmap( pictureBitmap, defaultWidth, defaultHeight, true );
					pictureBitmapToMerge.setDensity( Configuration.getScreenDpi() );
				}
				
				
				if ( pictureBitmapToMerge == null ) {
					Log.e( "PelbeNor", "Error scaling pictureBitmap" );
				} else {
					merged = mergePictureWithSkin( pictureBitmapToMerge, skinBitmapToMerge );
				}
			} catch ( Throwable e ) {
				Log.e("PelbeNor", "Error scaling/generating merged image", e);
			}
		}
		return merged;
	}

	@Override
	public Bitmap getCurrentPicture() {
		// Returns the view's own bitmap, not a copy. It becomes recycled after the next capture or
		// showCamera.
		return pictureBitmap;
	}
}
