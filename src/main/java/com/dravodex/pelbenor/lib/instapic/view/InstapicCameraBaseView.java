/*
 * Defines the contract for a camera view that lays picture skins over its photos. It is an
 * abstract RelativeLayout that stores a required listener, through which subclasses report camera
 * errors, capture results and skin changes. Subclasses implement starting and stopping the camera,
 * switching between live camera and taken picture, loading and selecting skins, capturing, and
 * returning the picture alone or merged with the current skin.
 */
package com.dravodex.pelbenor.lib.instapic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;

import java.util.List;

public abstract class InstapicCameraBaseView extends RelativeLayout {
    // Classes
	// interface for notify another layers
    public interface InstapicCameraLayoutBaseListener {
    	public void onInstapicCameraError( Throwable e );
    	public void onPictureTaken( Bitmap picture );
        public void onTakePictureError( Throwable e );
        /**
         * Receives the newly selected skin index together with the number of skins, so a caller
         * can show a position such as 2 of 5.
         */
        public void onCurrentSkinChanged(int currentSkinIndex, int totalOfSkins);
    }
    
    // class variables
    protected InstapicCameraLayoutBaseListener listener = null;
    
    // Constructor
    public InstapicCameraBaseView(Context context, InstapicCameraLayoutBaseListener _listener) {
        super(context);
        
        // Rejecting a null listener here lets every subclass call listener directly without its
        // own null checks.
        if ( _listener == null ) {
    		throw new RuntimeException("InstapicCameraLayoutBaseListener must NOT be null");
    	}
        
        listener = _listener;
    }
    // abstract interface methods
    public abstract void startInstapicCamera();
	public abstract void stopInstapicCamera();
	public abstract void showCamera();
	public abstract void showPicture();
	public abstract void replaceSkinList( List<InstapicSkin> instapicSkinList );
	public abstract void takePicture();
	public abstract void setCurrentSkin( int skinNumber );
	
    public abstract Bitmap getCurrentMergedImage();
	public abstract Bitmap getCurrentPicture();
}
