/*
 * Holds a category's id, title and hex colour string, and supplies a rounded-square marker bitmap
 * for that colour. Bitmaps are drawn once per colour and kept in a static cache shared by every
 * category and by the uncategorised default.
 */
package com.dravodex.pelbenor.lib.locations.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import com.dravodex.pelbenor.lib.core.helper.Configuration;

import java.io.Serializable;

public class Category implements Serializable {
	private static final long serialVersionUID = 1157287000066425766L;
	
	private String id;
	private String title;
	private String color;
	
	/**
	 * Keyed by the full ARGB colour int; entries are never removed.
	 */
	private static SparseArray<Bitmap> markerBitmapCache = new SparseArray<Bitmap>();
	
	/**
	 * The lock covers only the lookup and the store, and drawing happens outside it, so two
	 * threads may draw the same colour at once and the later put replaces the earlier bitmap.
	 */
	static public Bitmap getMarkerBitmap(int colorInt){
		Bitmap result = null;
		
		synchronized (Category.markerBitmapCache) {
			result = Category.markerBitmapCache.get(colorInt);
		}
		
		if(result == null){
			// A 22 dp square with 3 dp corner radius, converted to pixels for the current screen
			// density.
			int bitmapSize = Configuration.fromDipToPixels(22);
			int roundRectRadius = Configuration.fromDipToPixels(3);
			result = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(result); 
			Paint paint = new Paint(); 
			paint.setColor(colorInt); 
			RectF bitmapRect = new RectF(0, 0, bitmapSize,bitmapSize);
			canvas.drawRoundRect(bitmapRect, roundRectRadius, roundRectRadius, paint);
			
			synchronized (Category.markerBitmapCache) {
				Category.markerBitmapCache.put(colorInt, result);
			}
		}
		
		return result;
	}
	
	static public Bitmap getDefaultMarkerBitmap(){
		return Category.getMarkerBitmap(0xFFAAAAAA);
	}
	
	
	public Category(String id, String title, String color){
		this.id = id;
		this.title = title;
		this.color = color;
	}
	
	public String getId(){
		return this.id;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getColor() {
		return this.color;
	}
	
	/**
	 * The colour must be bare hex digits. For example, "FF0000" parses to 0x00FF0000, and adding
	 * 0xFF000000 gives 0xFFFF0000, which is opaque red. Text that is not hex throws
	 * NumberFormatException.
	 */
	public int getColorInt() {
		// adds a fully opaque alpha to the RGB hex value
		return Integer.parseInt(this.color, 16) + 0xFF000000;
	}
	
	public Bitmap getMarkerBitmap(){
		return Category.getMarkerBitmap(this.getColorInt());
	}
	
}
