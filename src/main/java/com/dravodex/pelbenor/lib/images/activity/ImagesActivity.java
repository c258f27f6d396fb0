/*
 * Shows a module's images in a paged grid read from the shared storage manager, while asking that
 * manager to refresh the module's data from the two service URLs in the module configuration.
 * After creation it registers as listener, shows a spinner if a download is already under way,
 * starts the download and requests the first stored page. Page requests are asynchronous: each
 * call records the returned token, and a result is applied only when its token and module id match
 * the latest request, with the status choosing whether the grid is replaced or appended to. A
 * finished data update reloads the first page, and clicking an image opens the full-screen viewer
 * at that image's position.
 */
package com.dravodex.pelbenor.lib.images.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.images.model.AppModuleImages;
import com.dravodex.pelbenor.lib.images.model.Image;
import com.dravodex.pelbenor.lib.images.storagemanager.ImagesStorageManager;
import com.dravodex.pelbenor.lib.images.view.ImageGridView;

import java.util.List;

public class ImagesActivity extends AppModuleStartBaseActivity
        implements ImagesStorageManager.ImagesStorageManagerListener, ImageGridView.ImageGridViewListener {

    /**
     * Page size for every request: offset 0 asks for images 0 to 47, and later pages use the
     * offset the grid passes in.
     */
    public static int ImagesActivity_IMAGES_PER_PAGE = 48;


    /**
     * Idle means no page request is pending; only Idle admits a new-page request, while a
     * first-page request may start at any time.
     */
    private enum ImagesActivity_Status {
        Idle, RetrievingFirstPage, RetrievingNewPage
    }

    private ImagesActivity_Status status = ImagesActivity_Status.Idle;
    private ImagesStorageManager imagesStorageManager;
    /**
     * Token of the most recent asyncGetImages call; callbacks carrying any other token belong to
     * superseded requests and are dropped.
     */
    private int storageManagerAsyncToken = 0;

    private ImageGridView imageGridView;
    private AppModuleImages appModuleImages;

    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);
        // Built before the UI so that the service URLs can be read in onPostCreateActivity.
        appModuleImages = new AppModuleImages(appModule);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        buildUi();
    }

    @Override
    protected void onPostCreateActivity(Bundle savedInstanceState) {
        super.onPostCreateActivity(savedInstanceState);

        imagesStorageManager = ImagesStorageManager.getInstance();
        imagesStorageManager.registerListener(this);

        // Shows the spinner for a download that is already in progress when this listener
        // registers.
        if (imagesStorageManager.isDataDownloading(appModuleId)) {
            onUpdateDataStarted(appModuleId);
        }

        imagesStorageManager.startDownloadData(appModuleId,
                appModuleImages.getVersionServiceUrl(),
                appModuleImages.getDataServiceUrl());

        // Loads whatever is already stored without waiting for the download; onUpdateDataFinished
        // reloads this page once new data arrives.
        startRetrievingFirstPage();
    }

    @Override
    protected void onDestroy() {
        if (imagesStorageManager != null) {
            imagesStorageManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    private void buildUi() {
        imageGridView = new ImageGridView(this, this);
        appModuleBaseActivityMainContainer.addView(imageGridView);
    }

    private void startRetrievingFirstPage() {
        // Runs regardless of status, so a pending new-page request is superseded: its token is
        // overwritten and its result ignored.
        status = ImagesActivity_Status.RetrievingFirstPage;
        storageManagerAsyncToken = imagesStorageManager.asyncGetImages(
                appModuleId,
                0,
                ImagesActivity_IMAGES_PER_PAGE
        );
    }

    private void startRetrievingNewPage(int offset) {
        // Requests arriving while any retrieval is pending are ignored, so repeated scroll
        // requests cannot append the same page twice.
        if (status == ImagesActivity_Status.Idle) {
            status = ImagesActivity_Status.RetrievingNewPage;
            storageManagerAsyncToken = imagesStorageManager.asyncGetImages(
                    appModuleId,
                    offset,
                    ImagesActivity_IMAGES_PER_PAGE
            );
        }

    }


    //region ImagesStorageManagerListener
    @Override
    public void onGetImagesOk(int token, int appModuleId, List<Image> imageList,
                              boolean thereAreMore) {
        // Both checks are needed because the storage manager is shared and may answer requests
        // from other screens or modules.
        if ((token == storageManagerAsyncToken) && (appModuleId == this.appModuleId)) {
            if ((status == ImagesActivity_Status.RetrievingFirstPage) ||
                    (status == ImagesActivity_Status.RetrievingNewPage)) {
                if (status == ImagesActivity_Status.RetrievingFirstPage) {
                    imageGridView.replaceImages(imageList, thereAreMore);
                } else if (status == ImagesActivity_Status.RetrievingNewPage) {
                    imageGridView.addMoreImages(imageList, thereAreMore);
                }
                // Returning to Idle is what lets the grid ask for the next page.
                status = ImagesActivity_Status.Idle;
            }
        }
    }

    @Override
    public void onGetImagesError(int token, int appModuleId) {
        if ((token == storageManagerAsyncToken) && (appModuleId == this.appModuleId)) {
            if ((status == ImagesActivity_Status.RetrievingFirstPage) ||
                    (status == ImagesActivity_Status.RetrievingNewPage)) {
                // The grid stays as it was and the status returns to Idle, so a later request can
                // try again.
                status = ImagesActivity_Status.Idle;
                Log.e("PelbeNor", "ImagesActivity: Error retrieving events from local storage");
            }
        }
    }

    @Override
    public void onUpdateDataStarted(int appModuleId) {
        if (appModuleId == this.appModuleId) {
            actionBar.showSpinningWheel(null);
        }
    }

    @Override
    public void onUpdateDataFinished(int appModuleId) {
        if (appModuleId == this.appModuleId) {
            actionBar.hideSpinningWheel();
            // Reloads from offset 0 and replaces the grid, discarding pages loaded from the old
            // data.
            startRetrievingFirstPage();
        }
    }

    @Override
    public void onUpdateDataError(int appModuleId) {
        if (appModuleId == this.appModuleId) {
            actionBar.hideSpinningWheel();
            if (imagesStorageManager != null) {
                // The network-error toast appears only when nothing has been downloaded yet;
                // otherwise the earlier data stays on screen silently.
                if (!imagesStorageManager.hasDataDownloaded(appModuleId)) {
                    Toast.makeText(this, R.string.generic_network_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onImageClicked(Image image) {
        // A null bundle is accepted because start creates a new one for the position.
        ImageFullScreenActivity.start(this,
                appCode,
                appModuleId,
                image.getPosition(),
                null);
    }

    @Override
    public void onMoreImagesRequested(int offset) {
        startRetrievingNewPage(offset);
    }
    //endregion
}
