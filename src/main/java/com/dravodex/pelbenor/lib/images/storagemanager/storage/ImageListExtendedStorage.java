/*
 * Gives static access to the image-list database through one helper created when the class is
 * loaded. List and image writes are upserts made of a lookup followed by either an insert or an
 * update. Paged reads fetch one extra row to tell whether more images follow, and batches of
 * incremental changes are applied in order as either deletions or upserts.
 */
package com.dravodex.pelbenor.lib.images.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.images.model.Image;
import com.dravodex.pelbenor.lib.images.model.ImageListExtended;

import java.util.ArrayList;
import java.util.List;

public class ImageListExtendedStorage {

    /**
     * Carries one page of images together with a flag telling whether rows remain after this page.
     */
    public static class GetImagesResult {
        public List<Image> imageList;
        public boolean thereAreMore;
    }

    /**
     * Created eagerly during class initialization, so Configuration.getContext() must already
     * return a usable context when this class is first touched.
     */
    private static ImageListExtendedStorage _instance = new ImageListExtendedStorage();

    private ImageListExtendedDbHelper imageListExtendedDbHelper = null;

    private ImageListExtendedStorage() {
        try {
            imageListExtendedDbHelper = new ImageListExtendedDbHelper(Configuration.getContext());
        } catch (Throwable throwable) {
            Log.e("PelbeNor", "Error initializing ImageListExtendedDbHelper", throwable);
            // Because this runs inside a static initializer, the rethrow surfaces as an
            // ExceptionInInitializerError, and later uses of the class then fail as well.
            throw new RuntimeException(throwable);
        }
    }

    public static ImageListExtended getListExtended(int appModuleId) {
        return _instance.imageListExtendedDbHelper.findList(appModuleId);
    }

    /**
     * The lookup and the write are separate database calls with no transaction between them.
     */
    public static void putListExtended(ImageListExtended imageList) {

        // find list
        ImageListExtended existingListExtended = getListExtended(imageList.getAppModuleId());

        // if not found, lets create
        if (existingListExtended == null) {
            _instance.imageListExtendedDbHelper.insertList(imageList);

            // if found lets update
        } else {
            _instance.imageListExtendedDbHelper.updateList(imageList);
        }

    }

    public static GetImagesResult getImages(int appModuleId, int offset, int limit) {
        // get images
        List<Image> resultImageList = _instance.imageListExtendedDbHelper.getImages(appModuleId, offset, limit + 1);
        if (resultImageList == null) {
            resultImageList = new ArrayList<Image>();
        }

        // trace if there are more imagens
        boolean resultThereAreMore = false;
        if (resultImageList.size() > limit) {
            resultThereAreMore = true;
            // subList returns a view backed by the fetched list, holding only the first limit
            // items, so the extra look-ahead row is dropped.
            resultImageList = resultImageList.subList(0, limit);
        }

        // prepare result
        GetImagesResult result = new GetImagesResult();
        result.imageList = resultImageList;
        result.thereAreMore = resultThereAreMore;

        return result;
    }

    public static void removeAllImages(int appModuleId) {
        _instance.imageListExtendedDbHelper.removeAllImagesFromList(appModuleId);
    }

    public static void putImage(int appModuleId, Image image) {

        // find image
        Image existingImage = _instance.imageListExtendedDbHelper.findImage(image.getId());

        // if not found, lets create
        if (existingImage == null) {
            _instance.imageListExtendedDbHelper.insertImage(appModuleId, image);

            // if found lets update
        } else {
            _instance.imageListExtendedDbHelper.updateImage(appModuleId, image);
        }

    }

    /**
     * Items are applied in list order, so a removal followed by an upsert of the same id leaves
     * the image stored; a null list does nothing, but a null element throws.
     */
    public static void putImages(int appModuleId, List<Image> imageList) {
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                Image image = imageList.get(i);
                if (image.isIncrementalTypeRemove()) {
                    _instance.imageListExtendedDbHelper.removeImage(image.getId());
                } else {
                    ImageListExtendedStorage.putImage(appModuleId, image);
                }
            }
        }
    }

    public static int getImagesCount(int appModuleId) {
        return _instance.imageListExtendedDbHelper.getImagesCount(appModuleId);
    }

    public static Image getImage(int appModuleId, int position) {
        return _instance.imageListExtendedDbHelper.findImageByPosition(appModuleId, position);
    }

}
