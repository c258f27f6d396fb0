package com.dravodex.pelbenor.lib.instapic.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.view.ViewPagerCounterView;
import com.dravodex.pelbenor.lib.instapic.model.AppModuleInstapic;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;
import com.dravodex.pelbenor.lib.instapic.storagemanager.InstapicSkinsStorageManager;
import com.dravodex.pelbenor.lib.instapic.view.InstapicCameraBaseView;
import com.dravodex.pelbenor.lib.instapic.view.InstapicCameraView;
import com.dravodex.pelbenor.lib.instapic.view.InstapicToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Instapic camera screen. It shows the camera in a square, pages through skins, takes a picture,
 * and stores or shares the merged image. Back while a picture is shown returns to the camera
 * instead of leaving.
 */
public class InstapicActivity extends AppModuleStartBaseActivity
                              implements InstapicSkinsStorageManager.InstapicSkinsStorageManagerListener, InstapicCameraBaseView.InstapicCameraLayoutBaseListener, InstapicToolbar.InstapicToolbarListener
{
    // AppModule
    private AppModuleInstapic appModuleInstapic;

    // Layout
    private InstapicCameraBaseView instapicCamera = null;
    private ViewPagerCounterView viewPagerCounter = null;
    private InstapicToolbar instapicToolbar = null;

    // Storage manager
    private InstapicSkinsStorageManager instapicSkinsStorageManager = null;

    // Async
    private int storageManagerAsyncToken = 0;
    /**
     * Together with storageManagerAsyncToken, this filters listener callbacks. Only a reply
     * carrying the latest token while a request is pending gets handled.
     */
    private Status status = Status.Idle;
    // Internal status
    private enum Status
    {
        Idle,
        RetrievingFirstPage,
        RetrievingNewPage
    }

    // Current skin (0-based)
    private int currentInstapicSkin = 0;

    // Shown picture
    private boolean isShowingTakenPicture = false;
    /**
     * This guard writes each picture only once across pause, back, share and new picture. It is
     * reset when a new picture is taken or the skin changes.
     */
    private boolean pictureWasStored = false;
    private String storedPictureLocation = null;

    // Are we taking an instapic picture
    private boolean isTakingPicture = false;

    // This activity doesn't initially show ads
    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState)
    {
        // Call base class implementation
        super.onPreCreateActivity(savedInstanceState);

        // Get module instance
        appModuleInstapic = new AppModuleInstapic(appModule);

        // We don't show ads for this screen
        initiallyShowAds = false;
    }

    // Called on create
    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        // Call base class implementation
        super.onCreateActivity(savedInstanceState);

        // Build UI
        buildUi();
    }

    // Called after creation is finished
    @Override
    protected void onPostCreateActivity(Bundle savedInstanceState)
    {
        // Call base class implementation
        super.onPostCreateActivity(savedInstanceState);

        // Our initial status is not showing any picture
        isShowingTakenPicture = false;
        pictureWasStored = false;

        // Get Instapic storage manager instance, and register ourselves
        // as listeners so we are notified on updates to our data
        instapicSkinsStorageManager = InstapicSkinsStorageManager.getInstance();
        // Balanced by unregisterListener in onDestroy. Until then, callbacks can arrive while the
        // activity is paused.
        instapicSkinsStorageManager.registerListener(this);

        // If we're downloading already, simulate the call to the started method so we start our own
        // status in a valid state
        if (instapicSkinsStorageManager.isDataDownloading(appModuleId))
            onUpdateDataStarted(appModuleId);

        // Start downloading data for the instapic skins
        instapicSkinsStorageManager.startDownloadData(appModuleId,
                                                      appModuleInstapic.getVersionServiceUrl(),
                                                      appModuleInstapic.getDataServiceUrl());

        // Start retrieving skin data
        startRetrievingFirstPage();
    }

    // Called when the activity is resumed from a paused state
    @Override
    protected void onResume()
    {
        // Call base class implementation
        super.onResume();

        // If we are showing a picture we need to take care of this state
        boolean pictureWasShown = false;

        // Only the flag survives a state restore, not the bitmap. If the camera view no longer has
        // a picture, the camera is shown instead.
        if ((isShowingTakenPicture)&&(instapicCamera != null)&&(instapicCamera.getCurrentPicture() != null)&&(instapicToolbar != null))
        {
            // Show the taken picture again so it can be shared
            instapicToolbar.setNewPictureShareMode();
            instapicCamera.showPicture();
            pictureWasShown = true;
        }

        // If we had a picture to show but it was not possible to do so, start showing the camera
        if (!pictureWasShown)
            showInstapicCamera();
    }

    // called when the activity is paused
    @Override
    protected void onPause()
    {
        // See if we need to store current picture
        storePicture();

        // Pause camera if needed
        if (instapicCamera != null)
            instapicCamera.stopInstapicCamera();

        // Call base class implementation
        super.onPause();
    }

    // Called when activity is restored (mainly restoring state) and after onCreate
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Call base implementation
        super.onRestoreInstanceState(savedInstanceState);

        // Just remember if we were showing a picture
        // NOTE: we do not restore the image itself
        if (savedInstanceState.containsKey("current_instapic_skin"))
            currentInstapicSkin = savedInstanceState.getInt("current_instapic_skin", 0);

        if (savedInstanceState.containsKey("must_resume_with_taken_picture"))
            isShowingTakenPicture = savedInstanceState.getBoolean("must_resume_with_taken_picture", false);
    }

    // Called to save instance state
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Remember current skin if applicable
        if (currentInstapicSkin > 0)
            outState.putInt("current_instapic_skin", currentInstapicSkin);

        // Add flag to remember that we were showing the taken picture
        outState.putBoolean("must_resume_with_taken_picture", isShowingTakenPicture);

        // Call base implementation
        super.onSaveInstanceState(outState);
    }

    // Called on destroy
    @Override
    protected void onDestroy()
    {
        // Unregister ourselves from the storage manager as listeners
        if (instapicSkinsStorageManager != null)
            instapicSkinsStorageManager.unregisterListener(this);

        // Call base class implementation
        super.onDestroy();
    }

    // Called when back is pressed
    @Override
    public void onBackPressed()
    {
        // Back while a picture is shown stores it and returns to the camera instead of closing the
        // screen.
        if (isShowingTakenPicture)
            prepareForNewPicture();
        else
        {
            // Let base class handle this
            super.onBackPressed();
        }
    }

    // Builds the UI
    private void buildUi()
    {
        // Create layout for this toolbar activity and prepare it as needed
        LinearLayout toolbarActivityContainer = (LinearLayout)View.inflate(this, R.layout.toolbar_activity, null);
        toolbarActivityContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        appModuleBaseActivityMainContainer.addView(toolbarActivityContainer);
        RelativeLayout toolbarActivityMainContainer = (RelativeLayout)toolbarActivityContainer.findViewById(R.id.toolbar_activity_main_container);
        RelativeLayout toolbarActivityToolbarContainer = (RelativeLayout)toolbarActivityContainer.findViewById(R.id.toolbar_activity_toolbar_container);

        // Create and add to our main ViewGroup our main layout
        RelativeLayout instapicContainer = (RelativeLayout)View.inflate(this, R.layout.instapic_activity, null);
        instapicContainer.setBackgroundColor(Color.BLACK);

        // Prepare image container to be a square
        // The size of our instapic container is equal to the smallest size of the device display
        RelativeLayout imageContainer = (RelativeLayout)instapicContainer.findViewById(R.id.instapic_activity_image_container);
        // The image area is a square as wide as the shorter display side. A 1080x1920 display
        // gives 1080x1080.
        Point displaySize = new Point();
        Configuration.getDisplaySize(displaySize);
        int imageSize = Math.min(displaySize.x, displaySize.y);
        imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));

        // Add Instapic layout into image container
        instapicCamera = new InstapicCameraView(this, this);
        imageContainer.addView(instapicCamera);

        // Add viewpager counter into its container
        RelativeLayout viewpagerCounterContainer = (RelativeLayout)instapicContainer.findViewById(R.id.instapic_activity_viewpager_counter_container);
        // The 40 is in dip and is converted to pixels for the current display.
        viewPagerCounter = new ViewPagerCounterView(this, Configuration.fromDipToPixels(40));
        // Alpha 200 of 255 makes this a mostly opaque black band.
        viewPagerCounter.setBackgroundColor(Color.argb(200, 0, 0, 0));
        viewpagerCounterContainer.addView(viewPagerCounter);

        // Add this into main container
        toolbarActivityMainContainer.addView(instapicContainer);

        // Force a dark action bar color for this screen
        int forcedActionbarColor = Color.parseColor("#FF1A1A1A");
        // The action bar and toolbar share this color so they read as one dark bar.
        actionBar.forceCustomColor(forcedActionbarColor, Color.WHITE);

        // Add Instapic toolbar
        instapicToolbar = new InstapicToolbar(this, this, forcedActionbarColor);
        toolbarActivityToolbarContainer.addView(instapicToolbar);
    }

    // Starts processing the request to retrieve the first page of skins
    private void startRetrievingFirstPage()
    {
        // Retrieve first page from the local storage
        status = Status.RetrievingFirstPage;
        // Asks for everything from index 0 up to the count currently stored, which can be 0 before
        // any download finishes. Each call replaces the token, so a reply to an earlier call is
        // ignored.
        storageManagerAsyncToken = instapicSkinsStorageManager.asyncGetInstapicSkins(appModuleId,
                                                                                     0,
                                                                                     instapicSkinsStorageManager.getInstapicSkinsCount(appModuleId));
    }

    // Starts showing the camera
    private void showInstapicCamera()
    {
        // Show the camera
        if (instapicCamera != null)
            instapicCamera.showCamera();

        // Set toolbar to take picture mode
        if (instapicToolbar != null)
            instapicToolbar.setTakePictureMode();

        // We are no longer showing any picture
        isShowingTakenPicture = false;
    }

    // Does what it says, it prepares the app for a new picture
    private void prepareForNewPicture()
    {
        // Store current picture if available
        storePicture();

        // Show instapic camera
        showInstapicCamera();
    }

    // Stores current picture if not already stored
    private void storePicture()
    {
        // Only if current picture wasn't already stored
        if (!pictureWasStored)
        {
            // Default is simply that this will not be stored, as from now on
            // what we're doing is trying to store the picture. If null, the
            // picture wasn't stored
            storedPictureLocation = null;

            // Only if we have a picture to store
            if ((instapicCamera.getCurrentPicture() != null))
            {
                // Store current picture
                Bitmap mergedImage = instapicCamera.getCurrentMergedImage();

                // If for some reason the merged image is null
                // it means there was an error generating it
                if (mergedImage == null)
                    Toast.makeText(this, R.string.mod_instapic_image_cannot_store, Toast.LENGTH_SHORT).show();
                else
                {
                    // Try to store it
                    try
                    {
                        // Picture will be stored at the application public data directory
                        File storeDirectory = Configuration.getApplicationPublicDataDirectory();
                        // This stays null on the MediaStore path, so the gallery scan below runs
                        // only for files written here.
                        File storeFile = null;

                        // If we don't have a directory to store it, use media store
                        if (storeDirectory == null)
                            storedPictureLocation = MediaStore.Images.Media.insertImage(getContentResolver(), mergedImage, "", "");
                        else
                        {
                            // Create a temporal file in the destination directory and use the JPEG extension
                            storeFile = File.createTempFile("img", ".jpg", storeDirectory);

                            // Store it using compression quality 90
                            FileOutputStream outputStream = new FileOutputStream(storeFile);
                            try
                            {
                                // JPEG quality is on a 0-100 scale. 90 keeps files smaller with little
                                // visible loss.
                                mergedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                outputStream.flush();
                            }
                            finally
                            {
                                outputStream.close();
                            }

                            // Now store location
                            storedPictureLocation = "file://" + storeFile.getAbsolutePath();
                        }

                        // The media store answers null when it could not keep the picture.
                        if (storedPictureLocation == null)
                            throw new RuntimeException("The picture was not stored");
                        
                        // Recycle bitmap and remember we stored it
                        mergedImage.recycle();
                        // This is set only after a write succeeds. Any exception leaves it false,
                        // so the next pause, back or share tries again.
                        pictureWasStored = true;

                        // Tell Android to scan this new image
                        try
                        {
                            // Only a file written directly needs scanning for the gallery to list
                            // it.
                            if (storeFile != null)
                            {
                                // Tell Android to scan new file so it shows up in the gallery
                                MediaScannerConnection.scanFile(this,
                                                                new String[] { storeFile.getAbsolutePath() },
                                                                null,
                                                                null);
                            }
                        }
                        catch (Throwable t)
                        {
                            // A failed scan is only logged. The picture still counts as stored and
                            // can be shared.
                            Log.e("PelbeNor", "Error telling android to scan new stored image", t);
                        }
                    }
                    catch (Throwable t)
                    {
                        // Log error, but mark picture was not stored
                        Log.e("PelbeNor", "Error storing image", t);
                        // storedPictureLocation stays null here, so a share that follows launches
                        // nothing.
                        Toast.makeText(this, R.string.mod_instapic_image_cannot_store, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    // *******************************************************************************************
    // **** Implementation of InstapicSkinsStorageManagerListener
    // *******************************************************************************************

    @Override
    public void onGetInstapicSkinsOk(int token, int moduleId, List<InstapicSkin> instapicSkins, boolean hasMore)
    {
        // Check that the response is for us
        if ((token == storageManagerAsyncToken)&&(moduleId == appModuleId)&&
            ((status == Status.RetrievingFirstPage)||(status == Status.RetrievingNewPage)))
        {
            // Check if this is a first page or a new page
            if (status == Status.RetrievingFirstPage)
            {
                // Let instapic camera view know of the new skins we got
                instapicCamera.replaceSkinList(instapicSkins);

                // If current skin was marked, set it
                if (currentInstapicSkin > 0)
                    instapicCamera.setCurrentSkin(currentInstapicSkin);

                // Update viewpager
                viewPagerCounter.setCurrentViewPagerItem(currentInstapicSkin + 1, instapicSkins.size());
            }
            else
            {
                // New pages are not handled
            }

            // We're done with our request
            status = Status.Idle;
        }
    }

    /**
     * Only the state is reset, and any skins already given to the camera view stay as they were.
     */
    @Override
    public void onGetInstapicSkinsError(int token, int moduleId)
    {
        // Check that the response is for us
        if ((token == storageManagerAsyncToken)&&(moduleId == appModuleId)&&
            ((status == Status.RetrievingFirstPage)||(status == Status.RetrievingNewPage)))
        {
            // Simply update state
            status = Status.Idle;

            // Log error
            Log.e("PelbeNor", "InstapicActivity: Error retrieving skins from local storage");
        }
    }

    /**
     * Also called directly from onPostCreateActivity when a download was already running, so the
     * spinner shows from the start.
     */
    @Override
    public void onUpdateDataStarted(int moduleId)
    {
        // If it's for our module
        if (moduleId == appModuleId)
        {
            // Let us know we're downloading data
            actionBar.showSpinningWheel(null);
        }
    }

    /**
     * Newly downloaded skins reach the camera view only through this reload from local storage.
     */
    @Override
    public void onUpdateDataFinished(int moduleId)
    {
        // If it's for our module
        if (moduleId == appModuleId)
        {
            // Stop spinning wheel
            actionBar.hideSpinningWheel();

            // Start requesting skins from local storage
            startRetrievingFirstPage();
        }
    }

    /**
     * The error toast shows only when nothing was ever downloaded. With earlier data the screen
     * keeps working without a message.
     */
    @Override
    public void onUpdateDataError(int moduleId)
    {
        // If it's for our module
        if (moduleId == appModuleId)
        {
            // Stop spinning wheel
            actionBar.hideSpinningWheel();

            // If there's no data, show error so the user knows what happened
            if ((instapicSkinsStorageManager != null)&&(!instapicSkinsStorageManager.hasDataDownloaded(moduleId)))
                Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    // ************ InstapicCameraLayoutBaseListener implementation
    @Override
    public void onInstapicCameraError(Throwable error)
    {
        // Mark we're not taking picture
        isTakingPicture = false;

        // Show error
        Toast.makeText(this, R.string.mod_instapic_error_connecting_camera, Toast.LENGTH_SHORT).show();

        // Stop camera
        if (instapicCamera != null)
            instapicCamera.stopInstapicCamera();

        // And simply finish
        finish();
    }

    /**
     * The taken picture is read back later from the camera view, not from this argument.
     */
    @Override
    public void onPictureTaken(Bitmap bitmap)
    {
        // Mark we're not taking a picture now
        isTakingPicture = false;

        // We're now showing a taken picture
        isShowingTakenPicture = true;
        // A new picture has not been stored yet, even if the one before it was.
        pictureWasStored = false;

        // We modify our toolbar to our second mode
        instapicToolbar.setNewPictureShareMode();
    }

    /**
     * prepareForNewPicture tries storePicture first, which does nothing when the camera view has
     * no picture.
     */
    @Override
    public void onTakePictureError(Throwable th)
    {
        // Mark we're not taking a picture
        isTakingPicture = false;

        // Simply show error
        Toast.makeText(this, R.string.mod_instapic_error_taking_picture, Toast.LENGTH_SHORT).show();

        // Prepare for taking a new picture (this will start showing camera)
        prepareForNewPicture();
    }

    /**
     * A skin change clears the stored flag, so the next store or share writes a new file instead
     * of reusing the earlier one.
     */
    @Override
    public void onCurrentSkinChanged(int position, int skinCount)
    {
        // Change position
        pictureWasStored = false;
        // Skin positions are 0-based, and the counter shows them from 1.
        currentInstapicSkin = position;

        // We give 1 as friendlier count than 0
        viewPagerCounter.setCurrentViewPagerItem(currentInstapicSkin + 1, skinCount);
    }

    // ************** InstapicToolbarListener implementation

    @Override
    public void onTakePictureButtonClicked()
    {
        // Simply ask camera to take a picture if not already taking one
        if (!isTakingPicture)
        {
            // The flag is set before the call, so extra taps are ignored until onPictureTaken,
            // onTakePictureError or onInstapicCameraError clears it.
            isTakingPicture = true;
            instapicCamera.takePicture();
        }
    }

    @Override
    public void onNewPictureButtonClicked()
    {
        // Start a new picture
        prepareForNewPicture();
    }

    /**
     * Storing failed if the location is still null, and the user has already seen a toast for it.
     */
    @Override
    public void onSharePictureButtonClicked()
    {
        // Store current picture (if not already stored)
        storePicture();

        // Share picture if it was stored
        if (storedPictureLocation != null)
        {
            // Use helper to launch share dialog
            ActivityLauncherHelper.shareImage(this, storedPictureLocation);
        }
    }
}
