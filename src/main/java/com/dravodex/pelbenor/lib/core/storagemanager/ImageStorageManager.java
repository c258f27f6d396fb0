/*
 * Loads images by URL into bitmaps, keeping the encoded files in FileStorage and decoded bitmaps
 * in a memory cache sized at an eighth of the maximum heap. syncGetBitmap reads only from the
 * memory cache or stored files and never goes to the network. asyncGetBitmap registers a listener
 * in currentDownloads, keyed by ImageDefinition, so that concurrent requests for the same image
 * share one GetBitmapTask. That task reads the stored file, or downloads and stores it first, then
 * detaches the subscriber list and decodes the file. It then hands the bitmap to the ImageView
 * each listener returns. Decoding retries with larger downsample factors on OutOfMemoryError.
 */
package com.dravodex.pelbenor.lib.core.storagemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.helper.MD5Helper;
import com.dravodex.pelbenor.lib.core.network.proxy.WebClient;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Every member is static, so the pending-request map and the memory cache are shared by all
 * callers.
 */
public class ImageStorageManager {
      
   /* Public interface */
   
   public enum ImageStorageManagerPriority {
      DontDareRemoveMe,
      RemoveOthersIfPossible,
      RemoveMeWhenRequired
   };

   // Return null if not loaded
   public static Bitmap syncGetBitmap(String url) {
      // A downsample of 1 decodes the image at full size.
      return syncGetBitmap(url,1);
   }

   // Return null if not loaded
   public static Bitmap syncGetBitmap(String url, int requestedDownSample) {
      // Bitmaps stored here are the only entries ever put into bitmapCache, so results of the
      // async path never land in the memory cache.
      Bitmap bitmap = null;

      FileInputStream fileInputStream = null;
      try {
         ImageDefinition imageDefinition = new ImageDefinition();
         imageDefinition.url = url;
         imageDefinition.requestedDownSample = requestedDownSample;

         // The cache is read and written only inside a lock on it, as LruCache access here can
         // come from several threads.
         synchronized(bitmapCache) {
            bitmap = bitmapCache.get(imageDefinition.getFileName());
         }
         // A bitmap recycled since (recycleImageView) is decoded again and replaces it.
         if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
         }

         // A null stream means the file was never stored, so null is returned without any
         // download.
         fileInputStream = FileStorage.get(imageDefinition.getFileName());
         if (fileInputStream != null) {
            // Decoding may close the stream; the finally block below closes it again, and a second
            // close of a FileInputStream does nothing.
            bitmap = ImageStorageManager.decodeFileInputStream(imageDefinition, fileInputStream);
            if (bitmap != null) {
               synchronized(bitmapCache) {
                  bitmapCache.put(imageDefinition.getFileName(), bitmap);
               }
            }
            return bitmap;
         }

         return null;
      } finally {
         if (fileInputStream != null) {
            try {
               fileInputStream.close();
            } catch (Throwable t) {}
         }
      }
   }

   public static int asyncGetBitmap(String url, ImageStorageManagerPriority priority, GetBitmapListener getBitmapListener) {
      return ImageStorageManager.asyncGetBitmap(url, priority, 1, getBitmapListener);
   }
   
   // Returns the token that identifies this request in the listener callbacks
   public static int asyncGetBitmap(String url, ImageStorageManagerPriority priority, int requestedDownSample, GetBitmapListener getBitmapListener) {
      // The listener is checked up front because the task later calls it without a null check.
      if (getBitmapListener == null) {
         throw new RuntimeException("getBitmapListener cannot be null");
      }
      
      ImageDefinition imageDefinition = new ImageDefinition();
      imageDefinition.url = url;
      imageDefinition.requestedDownSample = requestedDownSample;
      
      // The returned value is a random token, not the task's own token, and may therefore repeat
      // across requests.
      return asyncGetBitmapSubscribe(imageDefinition, getBitmapListener);            
   }

   public static void recycleImageView(ImageView imageView) {
      Bitmap bitmap = null;

      // The drawable must be a BitmapDrawable or null; any other drawable type makes this cast
      // throw ClassCastException.
      BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
      if (bd != null)
         bitmap = bd.getBitmap();

      // The view is cleared before the recycle so it never draws a recycled bitmap; a recycled
      // bitmap still held by bitmapCache is replaced on the next syncGetBitmap.
      imageView.setImageBitmap(null);

      if (bitmap != null)
         bitmap.recycle();
   }

   /* Auxiliary classes */

   private static class ImageDefinition {
      String url = null;
      int width = 0;
      int height = 0;
      int requestedDownSample = 1;

      /**
       * Two requests are the same image when url, width, height and downsample all match, with a
       * null url matching only a null url.
       */
      public boolean equals(Object o) {
         if (o == null || !o.getClass().equals(this.getClass()))
            return false;

         ImageDefinition imageDefinition = (ImageDefinition) o;

         return ((url == null ? imageDefinition.url == null : url.equals(imageDefinition.url)) &&
            width == imageDefinition.width &&
            height == imageDefinition.height &&
            requestedDownSample == imageDefinition.requestedDownSample);
      }

      public int hashCode() {
         // Equal definitions build the same string, so the hash agrees with equals; for example
         // url "a", width 0, height 0 and downsample 1 give "a001".
         String hashCodeString = String.valueOf(url) + String.valueOf(width) + String.valueOf(height) + String.valueOf(requestedDownSample);
         return hashCodeString.hashCode();
      }

      public String getFileName() {
         // Used both as the storage file name and as the memory-cache key.
         // The downsample is part of it: each decoded size has its own cache entry, and each task
         // its own stored file.
         return String.valueOf(MD5Helper.md5(url)) + "_" + String.valueOf(width) + "_" + String.valueOf(height) + "_" + String.valueOf(requestedDownSample);
      }
   }

   public interface GetBitmapListener {
      public void onError(int token, String url);
      /**
       * The returned view receives the bitmap; returning null means this subscriber takes no
       * bitmap.
       */
      public ImageView onOk(int token, String url);
   }

   /**
    * One per listener; bitmap is filled only when the task decodes a separate copy for each
    * subscriber.
    */
   private static class GetBitmapSubscriber {
      int externalToken;
      GetBitmapListener getBitmapListener;
      Bitmap bitmap = null;
   }

   /**
    * generateCopiesForAllSubscribers chooses between one decode per subscriber and one shared
    * decode that is handed out as described in GetBitmapTask.onOk.
    */
   private static class GetBitmapIn {
      ImageDefinition imageDefinition;
      boolean generateCopiesForAllSubscribers = false;
   }

   private static class GetBitmapOut {
      Bitmap bitmap = null;
   }

   /* Private stuff */

   private static HashMap<ImageDefinition, List<GetBitmapSubscriber>> currentDownloads = new HashMap<ImageDefinition, List<GetBitmapSubscriber>>();
   /**
    * maxMemory is in bytes and sizeOf returns bytes, so with a 64 MB heap limit the cache holds up
    * to 8 MB of pixel data.
    */
   private static BitmapCache bitmapCache = new BitmapCache((int) Runtime.getRuntime().maxMemory()/8);
   
   // Subscribes the listener; only the first subscriber for an image starts the task
   private static int asyncGetBitmapSubscribe(ImageDefinition imageDefinition, GetBitmapListener getBitmapListener) {
      int externalToken;
      boolean getBitmapAlreadyExecuting;
      
      GetBitmapSubscriber getBitmapSubscriber = new GetBitmapSubscriber();
         
      // A fresh Random per call supplies the token that the listener sees in onOk and onError.
      externalToken = (new Random()).nextInt();
      getBitmapAlreadyExecuting = true;
      
      getBitmapSubscriber.externalToken = externalToken;
      getBitmapSubscriber.getBitmapListener = getBitmapListener;
      
      // Adding under the same lock the task uses to remove the list means a request arriving after
      // the list was taken creates a new entry and starts a new task, which then finds the file
      // already stored.
      synchronized(currentDownloads) {
         List<GetBitmapSubscriber> subscribers = currentDownloads.get(imageDefinition);
         if (subscribers == null) {
            subscribers = new ArrayList<GetBitmapSubscriber>();
            getBitmapAlreadyExecuting = false;
         }
         // The list is put back even when it already existed; this is harmless, since it is the
         // same object.
         subscribers.add(getBitmapSubscriber);
         currentDownloads.put(imageDefinition, subscribers);                 
      }
      
      // Only the call that created the list starts a task; later callers just wait on that list.
      if (!getBitmapAlreadyExecuting) {
         GetBitmapIn getBitmapIn = new GetBitmapIn();
         getBitmapIn.imageDefinition = imageDefinition;
         (new GetBitmapTask()).executeAsync(getBitmapIn);            
      }
      
      return externalToken;
   }

   static class GetBitmapTask extends CustomAsyncTask<GetBitmapIn, GetBitmapOut> {
      /**
       * Holds the subscriber list once generateGetBitmapOut has taken it from currentDownloads;
       * onError and onOk use it so that each list is removed only once.
       */
      private List<GetBitmapSubscriber> finishedSubscribers = null;

      private GetBitmapTask() {}
      
      @Override
      protected GetBitmapOut executeInBackground(GetBitmapIn in) throws Throwable {
         // A stored file skips the network entirely.
         FileInputStream fileInputStream = FileStorage.get(in.imageDefinition.getFileName());
         if (fileInputStream != null) {
            return generateGetBitmapOut(in, fileInputStream);
         }
         
         downloadImage(in.imageDefinition);
         
         // The file is read back from storage after the download, so the task decodes from disk
         // and not from the network stream.
         fileInputStream = FileStorage.get(in.imageDefinition.getFileName());
         if (fileInputStream == null) {
            // Throwing here sends all subscribers to onError.
            throw new RuntimeException("ImageStorageManager: Image file SHOULD be stored, but it is NOT: " + in.imageDefinition.url);
         }
         return generateGetBitmapOut(in, fileInputStream);
      }
      
      @Override
      protected void onError(int token, GetBitmapIn in, Throwable t) {
         List<GetBitmapSubscriber> subscribers = null;
         
         // A null field means the failure came before generateGetBitmapOut took the list, for
         // example a download error, so the list is removed here instead.
         if (finishedSubscribers == null) {
            synchronized(currentDownloads) {
               subscribers = currentDownloads.remove(in.imageDefinition);
            }            
         } else {
            subscribers = finishedSubscribers;
         }
         
         if (subscribers == null || subscribers.size() == 0) {
            Log.e("PelbeNor", "ImageStorageManager: no subscribers to report ERROR");
            return;
         }
         
         Log.e("PelbeNor", "ImageStorageManager: could NOT retrieve image " + in.imageDefinition.url);

         // Every waiting subscriber hears the error with its own token.
         for(GetBitmapSubscriber subscriber :  subscribers) {
            subscriber.getBitmapListener.onError(subscriber.externalToken, in.imageDefinition.url);
         }
      }
      
      @Override
      protected void onOk(int token, GetBitmapIn in, GetBitmapOut out) {
         if (finishedSubscribers == null || finishedSubscribers.size() == 0) {
            Log.e("PelbeNor", "ImageStorageManager: no subscribers to deliver image");
            return;
         }
         
         for(GetBitmapSubscriber subscriber : finishedSubscribers) {
            ImageView iv = subscriber.getBitmapListener.onOk(subscriber.externalToken, in.imageDefinition.url);
            // In copy mode each subscriber already holds its own decoded bitmap.
            if (in.generateCopiesForAllSubscribers) {
               // A copy that no view will show is recycled at once to free its memory.
               if (iv == null) {
                  if (subscriber.bitmap != null) {
                     subscriber.bitmap.recycle();
                     subscriber.bitmap = null;
                  }
               } else {
                  if (subscriber.bitmap == null) {
                     Log.e("PelbeNor", "ImageStorageManager: exception decoding bitmap for image " + in.imageDefinition.url);
                     subscriber.getBitmapListener.onError(subscriber.externalToken, in.imageDefinition.url);                   
                  } else {
                     deliverBitmapToImageView(iv, subscriber.bitmap);
                  }
               }                  
            } else {               
               // Shared mode: the first subscriber that returns a view gets out.bitmap itself, and
               // out.bitmap is then nulled so that later views decode their own copy from the
               // stored file.
               if (iv != null) {
                  if (out.bitmap != null) {
                     deliverBitmapToImageView(iv, out.bitmap);
                     out.bitmap = null;
                  } else {
                     // A failed copy decode reports onError to this subscriber only; the others
                     // still receive their bitmaps.
                     try {
                        deliverBitmapToImageView(iv, decodeFileInputStream(in.imageDefinition, FileStorage.get(in.imageDefinition.getFileName())));
                     } catch (Throwable t) {
                        Log.e("PelbeNor", "ImageStorageManager: exception decoding copy for image " + in.imageDefinition.url);
                        subscriber.getBitmapListener.onError(subscriber.externalToken, in.imageDefinition.url);                   
                     }
                  }
               }
            }
         }
         
         // Only still set when no subscriber returned a view, so the unused decode is recycled.
         if (out.bitmap != null) {
            out.bitmap.recycle();
            out.bitmap = null;
         }
      }
      
      /**
       * Download and storage failures are logged with the URL and rethrown; any other Throwable
       * passes through unlogged.
       */
      private void downloadImage(ImageDefinition imageDefinition) throws Throwable {
         try {
            InputStream inputStream = WebClient.getInstance().get(imageDefinition.url, null);
            FileStorage.put(imageDefinition.getFileName(), inputStream);
         } catch (WebClient.WebClientException e) {
            Log.e("PelbeNor", "ImageStorageManager: Error downloading image: " + imageDefinition.url, e);
            throw e;
         } catch (FileStorage.FileStorageException e) {
            Log.e("PelbeNor", "ImageStorageManager: Error storing image: " + imageDefinition.url, e);
            throw e;
         }            
      }
      
      private GetBitmapOut generateGetBitmapOut(GetBitmapIn in, FileInputStream fileInputStream) {
         GetBitmapOut out;         
         
         try {
            synchronized(currentDownloads) {
               // The subscribers are detached before decoding, so requests that arrive from now on
               // start their own task rather than joining a list that has already been served.
               finishedSubscribers = currentDownloads.remove(in.imageDefinition);
            }

            // Throwing makes the task report through onError, which then finds the already-taken,
            // empty list.
            if (finishedSubscribers == null || finishedSubscribers.size() == 0) {
               throw new RuntimeException("ImageStorageManager: imageDefinition has NO subscribers");
            }
            
            out = new GetBitmapOut();
            if (in.generateCopiesForAllSubscribers) {
               boolean firstRun = true;
               for(GetBitmapSubscriber subscriber : finishedSubscribers) {
                  if (firstRun) {
                     firstRun = false;
                     // The first subscriber reuses the stream that is already open; each later one
                     // opens the file again, since a decoded stream cannot be read twice.
                     subscriber.bitmap = decodeFileInputStream(in.imageDefinition, fileInputStream);
                  } else {
                     subscriber.bitmap = decodeFileInputStream(in.imageDefinition, FileStorage.get(in.imageDefinition.getFileName()));
                  }
               }
               return out;
            } else {
               out.bitmap = decodeFileInputStream(in.imageDefinition, fileInputStream);
               return out;
            }            
         } finally {
            if (fileInputStream != null) {
               try {
                  fileInputStream.close();
               } catch (Throwable t) {}
            }
         }
      }
      
      /**
       * Views not yet visible are faded in using the platform fade_in animation.
       */
      private void deliverBitmapToImageView(final ImageView imageView, Bitmap bitmap) {
         imageView.setImageBitmap(bitmap);
         
         if (imageView.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation animation) {                  
                  // The view becomes visible when the animation starts, so the fade is seen from
                  // its first frame.
                  imageView.setVisibility(View.VISIBLE);
               }
               
               @Override
               public void onAnimationRepeat(Animation animation) {}                  
               
               @Override
               public void onAnimationEnd(Animation animation) {}
            });
            imageView.startAnimation(anim);
         }
      }
   };

   // On OutOfMemoryError the stream is reopened and decoding is retried with a larger downsample
   private static Bitmap decodeFileInputStream(ImageDefinition imageDefinition, FileInputStream fileInputStream) {
      Bitmap bitmap = null;
      int downSample;

      // Allows four attempts: a requested downsample of 1 tries 1, 2, 3 and 4, and a requested 2
      // tries 2 through 5.
      int maxErrors = 4;
      for(downSample = imageDefinition.requestedDownSample; downSample<=(imageDefinition.requestedDownSample+maxErrors-1); downSample++) {
         try {
            if (downSample > imageDefinition.requestedDownSample) {
               Log.e("PelbeNor", String.format("ImageStorageManager: Retrying image load with downSample=%d, (%s)", downSample, imageDefinition.url));
            }
            // At downsample 1 no Options object is created, and the decoder keeps its default full
            // size.
            if (downSample == 1) {
               bitmap = BitmapFactory.decodeStream(fileInputStream);
            } else {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inSampleSize = downSample;
               bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            }
         } catch (java.lang.OutOfMemoryError e) {
            bitmap = null;
            if (fileInputStream != null) {
               try {
                  fileInputStream.close();
               } catch (Throwable t) {}
            }
            // The failed decode consumed part of the stream, so the file is reopened before the
            // next, smaller attempt.
            fileInputStream = FileStorage.get(imageDefinition.getFileName());
            if (fileInputStream == null) {
               // If the file can no longer be opened, the original OutOfMemoryError is rethrown to
               // the caller.
               throw e;
            }
         }
         if (bitmap != null) {
            break;
         }
      }

      // The stream is always closed here, including the caller's own stream when no retry replaced
      // it.
      if (fileInputStream != null) {
         try {
            fileInputStream.close();
         } catch (Throwable t) {}
      }

      if (bitmap == null) {
         return null;
      }

      // Marks the bitmap with the screen density from Configuration, so that drawing does not
      // rescale it.
      bitmap.setDensity(Configuration.getScreenDpi());
      return bitmap;
   }

   /* LRUCache Class */

   private static class BitmapCache extends LruCache<String, Bitmap> {

      public BitmapCache(int maxRamSpace) {
         super(maxRamSpace);
      }

      protected int sizeOf (String key, Bitmap bitmap) {
         // Counts each bitmap by its pixel bytes, using rowBytes times height on platform versions
         // below HONEYCOMB_MR1, where getByteCount is unavailable.
         return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight());
      }
   }

}
