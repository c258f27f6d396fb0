/*
 * Wraps the app's private internal file storage, reached through the Context from Configuration,
 * to read files, write them from a stream or as PNG bitmaps, delete them, test that they exist,
 * and make new unique names. Reading and existence checks turn any failure into null or false
 * instead of throwing. Writes wrap open and I/O errors in FileStorageException. Names are plain
 * file names inside that one directory.
 */
package com.dravodex.pelbenor.lib.core.storagemanager.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.MD5Helper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileStorage {
	
	public static class FileStorageException extends Exception {
		private static final long serialVersionUID = -2014346176638905560L;

		public FileStorageException() {
		}
		
		public FileStorageException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * On success the caller owns the returned stream and must close it. Any failure, a missing
	 * file included, gives null.
	 */
	public static FileInputStream get(final String fileName) {
		FileInputStream fileStream = null;
		
		try {
			fileStream = Configuration.getContext().openFileInput(fileName);
		} catch (Throwable e) {
			// Missing or unreadable file: return null
		}
		
		return fileStream;
	}

	/**
	 * Replaces any existing file, since MODE_PRIVATE does not append. Copies in 8192-byte chunks
	 * until read returns -1, and takes ownership of inputStream by closing it in every case,
	 * errors included.
	 */
	public static void put(final String fileName, InputStream inputStream) throws FileStorageException {
		FileOutputStream fileWriter = null;
		
		try {
			fileWriter = Configuration.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[8192];
            int bytesRead;
            
            while ((bytesRead = inputStream.read(buffer)) > 0) {
            	fileWriter.write(buffer, 0, bytesRead);
            }
            
            
		} catch (FileNotFoundException e) {
			throw new FileStorageException(e);
		} catch (IOException e) {
			throw new FileStorageException(e);
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					Log.e("PelbeNor", "Error closing file", e);
				}				
			}

            if (inputStream != null) {
            	try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("PelbeNor", "Error closing input stream", e);
				}
            }
		}
	}
	
	public static void put(final String fileName, Bitmap imageBitmap) throws FileStorageException {
		FileOutputStream fileWriter = null;
 
	    try {
	        fileWriter = Configuration.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
	 
	        // PNG is lossless, so the quality argument of 100 has no effect for this format.
	        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileWriter);
	    } catch (FileNotFoundException e) {
	    	throw new FileStorageException(e);
	    } finally {
	        if (fileWriter != null) {
	            try {
					fileWriter.close();
				} catch (IOException e) {
					Log.e("PelbeNor", "Error closing file", e);
				}
	        }				
	    }
	}

	/**
	 * Returns false when the file could not be deleted, for example when it does not exist.
	 */
	public static boolean delete(String fileName) {
		return Configuration.getContext().deleteFile(fileName);
	}

	/**
	 * Existence is tested by opening the file for reading, so a file that exists but cannot be
	 * opened also reports false.
	 */
	public static boolean exists(String fileName) {
		FileInputStream fileStream = get(fileName);
		
		if (fileStream == null) {
			return false;
		}
		
		try {
			fileStream.close();
		} catch (IOException e) {
			Log.e("PelbeNor", "Error closing file", e);
		}
		
		return true;
	}
	
	/**
	 * Hashes the current time to the millisecond together with a random long through MD5Helper, so
	 * two calls in the same millisecond still differ by their random part. The extension is
	 * appended exactly as given, so callers pass the dot, such as ".json". A null extension adds
	 * no suffix.
	 */
	public static String randomFileName(String extension) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String dateString = sdf.format(new Date());
		
		Random random = new Random();
		String numberString = Long.toString(random.nextLong());
		
		String randomString = MD5Helper.md5(dateString + numberString);
		
		if (extension != null) {
			randomString += extension;
		}
		
		return randomString;
	}
}
