/*
 * Turns a stored image file into a square thumbnail with rounded corners. The file is decoded with
 * a power-of-two downsample close to the target size. The centred square is then cut out and
 * scaled so its side is about maxSidePixels, and the result is masked with rounded corners. Any
 * step that fails returns null.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageHelper {
	
	// Simétrica
	public static Bitmap scaleAndSquare(String originalImageFileName, int maxSidePixels) {		
		
		Bitmap decodedBitmap = decodeBitmap(originalImageFileName, maxSidePixels);
		
		// Failed decodes are rejected, and so are decoded images under 10 pixels on either side.
		if (decodedBitmap == null || decodedBitmap.getWidth() < 10 || decodedBitmap.getHeight() < 10) {
			return null; // "Couldn't decode bitmap: it's null"
		}
        
        Bitmap croppedSquaredBitmap = scaleAndCropBitmap(decodedBitmap, maxSidePixels);
        
        if (croppedSquaredBitmap == null) return null; //"Couldn't crop bitmap: it's null"
                
        // The corner radius is one eighth of the side, for example 25 px for a 200 px square.
        return roundCorners(croppedSquaredBitmap, croppedSquaredBitmap.getWidth() / 8);
	}

	public static Bitmap roundCorners(Bitmap originalBitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
		        Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
	
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
	
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
		// SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, so the
		// corners stay transparent. The ARGB_8888 output is what can hold that transparency.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(originalBitmap, rect, rect, paint);
	
		return output;
	}
	
	private static Bitmap decodeBitmap(String originalImageFileName, int maxDimensionPixels) {
		FileInputStream originalImage1 = FileStorage.get(originalImageFileName); 
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        
		bitmapOptions.inJustDecodeBounds = true;
        
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. It
        // consumes the stream, which is why the file is opened a second time below.
        BitmapFactory.decodeStream(originalImage1, null, bitmapOptions);
        
        int scale = 1;
        if(bitmapOptions.outHeight > maxDimensionPixels || bitmapOptions.outWidth > maxDimensionPixels){
        	double desiredScale = (double) maxDimensionPixels / Math.max(bitmapOptions.outHeight, bitmapOptions.outWidth);
        	// The sample size is 2 raised to round(log2(1/desiredScale)). Example: 1600x1200 with
        	// max 200 gives 0.125, exponent 3, scale 8, decoded 200x150. For 1000 px with max 300,
        	// 0.3 gives exponent 1.74, rounded to 2, scale 4, decoded 250. Because of the
        	// rounding, the decoded side can end up above or below the max.
        	scale = (int)Math.pow(2, (int) Math.round(Math.log(desiredScale) / Math.log(0.5)));
        }
        
        try {
			originalImage1.close();
        }
        catch(IOException e) {
            Log.e("PelbeNor", "Error decoding image (closing originalImage1)", e);
            return null;
        }
        
        Bitmap decodedBitmap = null;
		FileInputStream originalImage2 = FileStorage.get(originalImageFileName);
		BitmapFactory.Options bitmapOptions2 = new BitmapFactory.Options();
		bitmapOptions2.inSampleSize = scale;
		
		decodedBitmap = BitmapFactory.decodeStream(originalImage2, null, bitmapOptions2);
		
		try {
			originalImage2.close();
        }
        catch(IOException e) {
            Log.e("PelbeNor", "Error decoding image (closing originalImage2)", e);
            decodedBitmap = null;
        }
		
		return decodedBitmap;
	}
	
	private static Bitmap scaleAndCropBitmap(Bitmap decodedBitmap, int maxDimensionPixels) {

        int x, y, dimension;
        float scale;
        
        int imageWidth = decodedBitmap.getWidth();
        int imageHeight = decodedBitmap.getHeight();

        // The scale maps the shorter side to maxDimensionPixels, so a 200x150 bitmap with max 200
        // is scaled by about 1.33.
        scale = ((float)maxDimensionPixels) / Math.min(imageWidth, imageHeight);

        if (imageWidth > imageHeight) {
            dimension = imageHeight;
            // The crop is centred on the longer axis: 200x150 gives a 150 px square starting at
            // x=25, y=0.
            x = (imageWidth - imageHeight) / 2;
            y = 0;
        } else {
            dimension = imageWidth;
            x = 0;
            y = (imageHeight - imageWidth) / 2;
        }

        // scale and crop
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The matrix applies to the cropped square, so its side becomes about dimension times
        // scale. The final true filters while scaling.
        return Bitmap.createBitmap(decodedBitmap, x, y, dimension, dimension, matrix, true);
    }
}
