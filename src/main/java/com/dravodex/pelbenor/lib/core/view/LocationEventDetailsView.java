/*
 * Builds a scrolling detail screen for a place or event from an inflated layout. The screen has a
 * title, shown either as plain text or over a downloaded image, plus a category, date and time, an
 * address with the user's distance, a description and a list of clickable child modules. Each
 * public setter stores its value, recomputes that section's show flag from whether the value is
 * present, and then calls configureDataViews, which redraws every section and picks which
 * separators appear between the visible ones. Clicks on the map button, the take-me-there button
 * and child rows go to the listener given at construction. The user location arrives through the
 * map fragment callback or updateUserLocation and is kept, so a later setLocation can still show
 * the distance.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.GooglePlayServicesHelper;
import com.dravodex.pelbenor.lib.core.helper.LocationUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.map.MapButtonFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

public class LocationEventDetailsView extends RelativeLayout {
    
    /**
     * Receives this view's user actions; the origin passed to onTakeMeThereButtonClicked is the
     * map fragment's own current user location, never one set through updateUserLocation.
     */
    public interface LocationEventDetailsViewListener {
        public void onMapButtonClicked();
        public void onTakeMeThereButtonClicked(Location _originLocation);
        public void onChildAppModuleClicked(AppModule _appModule);
    }
    
    /**
     * Non-null after construction, so the click handlers call it without checks.
     */
    private LocationEventDetailsViewListener locationEventDetailsViewListener;
    
    /**
     * Read once in the constructor and never re-checked; buildUi uses it to either wire the map
     * controls or hide them behind a message.
     */
    private boolean mapsV2Available;
    
    /**
     * Shown instead of the image title block when no title image URL is set; after
     * configureDataViews exactly one of the two title variants is visible.
     */
    private TextView titleAloneView;
    
    private RelativeLayout titleWithBackgroundContainer;
    private ImageView titleWithBackgroundImage;
    private RelativeLayout titleWithBackgroundTitleBackground;
    private TextView titleWithBackgroundTitle;
    
    private LinearLayout categoryContainer;
    private ImageView categoryImage;
    private TextView categoryTitleView;
    private RelativeLayout separatorUnderTitle;
    
    private LinearLayout datetimeContainer;
    private ImageView datetimeIconView;
    private TextView dateView;
    private TextView timeView;
    private RelativeLayout separatorUnderDatetime;
    
    private LinearLayout locationContainer;
    private ImageView locationIconView;
    private TextView addressView;
    private TextView distanceFromUserView;
    private MapButtonFragment mapButtonFragment;
    private TextView mapNotAvailableMessage;
    private CustomButton takeMeThereButton;
    private RelativeLayout separatorUnderLocation;
    
    private LinearLayout descriptionContainer;
    private ImageView descriptionIconView;
    private TextView descriptionView;
    
    private RelativeLayout separatorOverChildrenContainer;
    private LinearLayout childrenContainer;
    
    /**
     * Data stored by the public setters; configureDataViews reads all of these each time any
     * setter runs.
     */
    private String title;
    private String titleImageUrl;
    private String categoryTitle;
    private Bitmap categoryImageBitmap;
    private Date datetime;
    private LatLng latLng;
    private String address;
    private String description;
    private List<AppModule> childModules;
    
    /**
     * Token of the latest title image request; a bitmap callback carrying any other token is
     * ignored, so an older download cannot replace a newer one.
     */
    private int asyncGetBitmapToken =0;
    
    /**
     * Latest user location seen, possibly null; it is stored even while the location section is
     * hidden so that setLocation can use it later.
     */
    private Location userLocation;
    
    /**
     * Section flags, each recomputed by its own setter from whether the value is present; besides
     * showing sections, they drive the separator rules in configureDataViews.
     */
    private boolean showCategory =false;
    private boolean showDatetime =false;
    private boolean showLocation =false;
    private boolean showChildModules =false;
    private boolean showDescription =false;
    
    /**
     * Theme keys handed to DynamicTheme together with suffixes such as ".title" or
     * ".separator_color"; child rows receive the table key too.
     */
    public static final String LocationEventDetailsView_THEME_BUTTON = "button";
    
    public static final String LocationEventDetailsView_THEME_COLORSET = "colorset";
    public static final String LocationEventDetailsView_THEME_TABLE = "table1";
    
    
    /**
     * Throws a RuntimeException on a null listener; the context must be a FragmentActivity,
     * because buildUi casts it to look up the map fragment.
     */
    public LocationEventDetailsView(Context context, LocationEventDetailsViewListener _locationEventDetailsViewListener) {
        super(context);
        
        if (_locationEventDetailsViewListener == null) throw new RuntimeException("_locationEventDetailsViewListener CANNOT be null");
        
        locationEventDetailsViewListener =_locationEventDetailsViewListener;
        
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mapsV2Available =GooglePlayServicesHelper.isMapsV2Available();
        
        buildUi();
    }
    
    private void buildUi() {
        // All view lookups happen here, before adjustTitleImageHeight, the map wiring and
        // applyTheme, which all rely on these references being set.
        ScrollView _outerContainer =(ScrollView)View.inflate(getContext(),R.layout.location_event_details,null);
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_outerContainer);
        
        titleAloneView =(TextView)_outerContainer.findViewById(R.id.location_event_details_title_alone);
        
        titleWithBackgroundContainer =(RelativeLayout)_outerContainer.findViewById(R.id.location_event_details_title_with_background_container);
        titleWithBackgroundImage =(ImageView)_outerContainer.findViewById(R.id.location_event_details_title_with_background_image);
        titleWithBackgroundTitleBackground =(RelativeLayout)_outerContainer.findViewById(R.id.location_event_details_title_with_background_title_background);
        titleWithBackgroundTitle =(TextView)_outerContainer.findViewById(R.id.location_event_details_title_with_background_title);
        
        categoryContainer =(LinearLayout)_outerContainer.findViewById(R.id.location_event_details_category_container);
        categoryImage =(ImageView)_outerContainer.findViewById(R.id.location_event_details_category_image);
        categoryTitleView =(TextView)_outerContainer.findViewById(R.id.location_event_details_category_title);
        separatorUnderTitle =(RelativeLayout)_outerContainer.findViewById(R.id.location_event_details_separator_under_title);
        
        datetimeContainer =(LinearLayout)_outerContainer.findViewById(R.id.location_event_details_datetime_container);
        datetimeIconView =(ImageView)_outerContainer.findViewById(R.id.location_event_details_datetime_icon);
        dateView =(TextView)_outerContainer.findViewById(R.id.location_event_details_date);
        timeView =(TextView)_outerContainer.findViewById(R.id.location_event_details_time);
        separatorUnderDatetime =(RelativeLayout)_outerContainer.findViewById(R.id.location_event_details_separator_under_datetime);
        
        locationContainer =(LinearLayout)_outerContainer.findViewById(R.id.location_event_details_location_container);
        locationIconView =(ImageView)_outerContainer.findViewById(R.id.location_event_details_location_icon);
        addressView =(TextView)_outerContainer.findViewById(R.id.location_event_details_address);
        distanceFromUserView =(TextView)_outerContainer.findViewById(R.id.location_event_details_distance_from_user);
        // The map button is a fragment, so it is found through the activity's support fragment
        // manager rather than inside the inflated view.
        mapButtonFragment =(MapButtonFragment)((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentById(R.id.location_event_details_map_button);
        mapNotAvailableMessage =(TextView)_outerContainer.findViewById(R.id.location_event_details_map_not_available_message);
        takeMeThereButton =(CustomButton)_outerContainer.findViewById(R.id.location_event_details_take_me_there_button);
        separatorUnderLocation =(RelativeLayout)_outerContainer.findViewById(R.id.location_event_details_separator_under_location);
        
        descriptionContainer =(LinearLayout)_outerContainer.findViewById(R.id.location_event_details_description_container);
        descriptionIconView =(ImageView)_outerContainer.findViewById(R.id.location_event_details_description_icon);
        descriptionView =(TextView)_outerContainer.findViewById(R.id.location_event_details_description);
        
        separatorOverChildrenContainer =(RelativeLayout)_outerContainer.findViewById(R.id.location_event_details_separator_over_children_container);
        childrenContainer =(LinearLayout)_outerContainer.findViewById(R.id.location_event_details_children_container);
        
        adjustTitleImageHeight();
        
        // Maps V2 stuff
        if (mapsV2Available) {
            mapNotAvailableMessage.setVisibility(GONE);
            
            // Only a location the map already knows is sent to the listener; until the map has a
            // fix, a tap shows a short toast instead.
            takeMeThereButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapButtonFragment != null && mapButtonFragment.getMap() != null && mapButtonFragment.getMap().getMyLocation() != null) {
                        locationEventDetailsViewListener.onTakeMeThereButtonClicked(mapButtonFragment.getMap().getMyLocation());
                    } else {
                        Toast.makeText(getContext(),R.string.no_user_location_yet,Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            // Location updates from the map fragment go through updateUserLocation, which stores
            // them and refreshes the distance text.
            mapButtonFragment.setMapButtonFragmentListener(new MapButtonFragment.MapButtonFragmentListener() {
                @Override
                public void onMapButtonClicked() {
                    locationEventDetailsViewListener.onMapButtonClicked();
                }
                @Override
                public void onUserLocationChanged(Location userLocation) {
                    updateUserLocation(userLocation);
                }
            });
        } else {
            // Maps V2 not available
            
            if (mapButtonFragment != null && mapButtonFragment.getView() != null) mapButtonFragment.getView().setVisibility(GONE); // hide the map button
            if (takeMeThereButton != null) takeMeThereButton.setVisibility(GONE); // hide the take me there button
            mapNotAvailableMessage.setText(R.string.maps_v2_not_available);
            mapNotAvailableMessage.setVisibility(VISIBLE); // show the message informing it
        }
        
        // Theming runs last because it touches nearly every view found above.
        applyTheme();
    }
    
    /**
     * Sizes the title image from the display width. In portrait, a 1080-pixel width gives
     * 1080*200/320 = 675; in landscape, a 1920-pixel width gives 1200/2 = 600. Either result is
     * then capped at half the display height, so a landscape display 1080 pixels high ends at 540.
     */
    private void adjustTitleImageHeight() {
        ViewGroup.LayoutParams titleWithBackgroundImageLP =titleWithBackgroundImage.getLayoutParams();
        if (titleWithBackgroundImageLP ==null) {
            // The zero height is only a placeholder; it is replaced below before the params are
            // applied.
            titleWithBackgroundImageLP =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,0);
        }
        
        Point point =new Point();
        Configuration.getDisplaySize(point);
        int currentWidth =point.x;
        
        // keep a 320x200 aspect ratio (halved in landscape)
        int targetHeight;
        if (!Configuration.isOrientationLandscape()) {
            targetHeight =(currentWidth *200)/320;
        } else {
            targetHeight =((currentWidth *200)/320)/2;
        }
        
        // the maximum height is half the screen height
        titleWithBackgroundImageLP.height =Math.min(targetHeight,point.y/2);
        
        titleWithBackgroundImage.setLayoutParams(titleWithBackgroundImageLP);
    }
    
    /**
     * Most colors come from DynamicTheme with the fallbacks given here, while the image title's
     * text and its backing strip use fixed colors that ignore the theme.
     */
    private void applyTheme() {
        DynamicTheme.configureTextView(titleAloneView,LocationEventDetailsView_THEME_COLORSET,".title",Color.BLACK,Color.WHITE);
        DynamicTheme.configureTextView(titleWithBackgroundTitle,LocationEventDetailsView_THEME_COLORSET,".title",Color.BLACK,Color.WHITE);
        titleWithBackgroundTitle.setTextColor(Color.WHITE); // fixed color
        titleWithBackgroundTitleBackground.setBackgroundColor(Color.parseColor("#80000000"));
        
        DynamicTheme.configureTextView(categoryTitleView,LocationEventDetailsView_THEME_COLORSET,".subtitle",Color.GRAY,Color.WHITE);
        separatorUnderTitle.setBackgroundColor(DynamicTheme.getColor(LocationEventDetailsView_THEME_COLORSET,".separator_color",Color.GRAY));
        
        datetimeIconView.setImageDrawable(DynamicTheme.contrastingDrawableResource("screen_background.background",Color.WHITE,"screen_background.background",Color.WHITE,"datetime"));
        DynamicTheme.configureTextView(dateView,LocationEventDetailsView_THEME_COLORSET,".title",Color.BLACK,Color.WHITE);
        DynamicTheme.configureTextView(timeView,LocationEventDetailsView_THEME_COLORSET,".title",Color.BLACK,Color.WHITE);
        separatorUnderDatetime.setBackgroundColor(DynamicTheme.getColor(LocationEventDetailsView_THEME_COLORSET,".separator_color",Color.GRAY));
        
        locationIconView.setImageDrawable(DynamicTheme.contrastingDrawableResource("screen_background.background",Color.WHITE,"screen_background.background",Color.WHITE,"location"));
        DynamicTheme.configureTextView(addressView,LocationEventDetailsView_THEME_COLORSET,".subtitle",Color.GRAY,Color.WHITE);
        DynamicTheme.configureTextView(distanceFromUserView,LocationEventDetailsView_THEME_COLORSET,".bright_text",Color.GRAY,Color.WHITE);
        mapNotAvailableMessage.setBackgroundColor(Color.GRAY); // fixed color
        mapNotAvailableMessage.setTextColor(Color.WHITE); // fixed color
        DynamicTheme.configureTextButton(0,0,takeMeThereButton,LocationEventDetailsView_THEME_BUTTON,Color.GRAY,Color.BLACK,Configuration.getString(R.string.take_me_there),Color.WHITE,Color.WHITE,14);
        separatorUnderLocation.setBackgroundColor(DynamicTheme.getColor(LocationEventDetailsView_THEME_COLORSET,".separator_color",Color.GRAY));
        
        descriptionIconView.setImageDrawable(DynamicTheme.contrastingDrawableResource("screen_background.background",Color.WHITE,"screen_background.background",Color.WHITE,"description"));
        DynamicTheme.configureTextView(descriptionView,LocationEventDetailsView_THEME_COLORSET,".text",Color.GRAY,Color.WHITE);
        
        // The separator above the children takes the table theme, the same key used for the child
        // rows built in setChildModules.
        separatorOverChildrenContainer.setBackgroundColor(DynamicTheme.getColor(LocationEventDetailsView_THEME_TABLE,".separator_color",Color.GRAY));
    }
    
    /**
     * Each setter redraws the whole screen; while a title image URL is set, every such redraw also
     * restarts the title image request.
     */
    public void setTitle(String _title) {
        title =_title;
        configureDataViews();
    }
    
    public void setTitleImageUrl(String _titleImageUrl) {
        titleImageUrl =_titleImageUrl;
        configureDataViews();
    }
    
    /**
     * The category appears only for a non-empty title; a bitmap without a title leaves the section
     * hidden.
     */
    public void setCategory(String _categoryTitle,Bitmap _categoryImageBitmap) {
        categoryTitle =_categoryTitle;
        categoryImageBitmap =_categoryImageBitmap;
        
        if (!StringHelper.isNullOrEmpty(_categoryTitle)) {
            showCategory =true;
        } else {
            showCategory =false;
        }
        
        configureDataViews();
    }
    
    /**
     * A null date hides both the date and time views and their separator.
     */
    public void setDatetime(Date _datetime) {
        datetime =_datetime;
        
        if (_datetime !=null) {
            showDatetime =true;
        } else {
            showDatetime =false;
        }
        
        configureDataViews();
    }
    
    /**
     * Centers the map button at zoom 15 whatever the address is, but only a non-empty address
     * shows the location section, and with it the distance text.
     */
    public void setLocation(double lat,double lng,String _address) {
        latLng =new LatLng(lat,lng);
        
        mapButtonFragment.setMapButtonCenter(latLng,15.0f);
        
        address =_address;
        
        if (!StringHelper.isNullOrEmpty(_address)) {
            showLocation =true;
        } else {
            showLocation =false;
        }
        
        configureDataViews();
        // A user location that arrived earlier gives the distance to this place.
        updateUserLocation(userLocation);
    }
    
    public void setDescription(String _description) {
        description =_description;
        
        if (!StringHelper.isNullOrEmpty(_description)) {
            showDescription =true;
        } else {
            showDescription =false;
        }
        
        configureDataViews();
    }
    
    /**
     * Rebuilds the rows only for a non-empty list; a null or empty list hides the container
     * without removing the rows already in it.
     */
    public void setChildModules(List<AppModule> _childModules) {
        childModules =_childModules;
        
        if (childModules !=null && childModules.size() >0) {
            showChildModules =true;
            
            childrenContainer.removeAllViews();
            
            // Each listener captures its own module, so a click reports exactly the tapped row's
            // module.
            for (final AppModule childAppModule : childModules) {
                LocationEventDetailsChildView childView =new LocationEventDetailsChildView(getContext(),LocationEventDetailsView_THEME_TABLE);
                childView.fillItem(childAppModule);
                
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationEventDetailsViewListener.onChildAppModuleClicked(childAppModule);
                    }
                });
                
                childrenContainer.addView(childView);
            }
        } else {
            showChildModules =false;
        }
        
        configureDataViews();
    }
    
    /**
     * Sets text and visibility for every section from the stored fields and flags, so the result
     * does not depend on which setter ran first. For the separator under the title, a title image
     * with no category hides it whatever else is shown, while a plain title with only a
     * description and no child modules shows it.
     */
    private void configureDataViews() {
        // Title: only one of the two title views is shown, the other one is hidden
        if (StringHelper.isNullOrEmpty(titleImageUrl)) {
            // only have the "alone" title
            titleAloneView.setText(title);
            titleAloneView.setVisibility(VISIBLE);
            
            titleWithBackgroundContainer.setVisibility(GONE);
        } else {
            // only HAVE the "with background" title
            titleAloneView.setVisibility(GONE);
            
            titleWithBackgroundTitle.setText(title);
            // This starts a fresh image request on every redraw that has an image URL.
            loadTitleBackgroundImage();
            titleWithBackgroundContainer.setVisibility(VISIBLE);
        }
        
        // Category container
        if (showCategory) {
            categoryContainer.setVisibility(VISIBLE);
            
            categoryImage.setImageBitmap(categoryImageBitmap);
            categoryTitleView.setText(categoryTitle);
        } else {
            categoryContainer.setVisibility(GONE);
        }
        
        // Separator under title (is shown ONLY if (there is NO title image OR the category is visible) AND (datetime OR location OR (description AND there is NO children modules)) is visible)
        if ((!StringHelper.isNullOrEmpty(titleImageUrl) && !showCategory) ||
            (!showDatetime && !showLocation && !(showDescription &&!showChildModules))) separatorUnderTitle.setVisibility(GONE);
        else separatorUnderTitle.setVisibility(VISIBLE);
        
        // Datetime container
        if (showDatetime) {
            // Date and time are formatted separately by DateUtil into their own views.
            dateView.setText(DateUtil.fullDateWithDayOfWeek(datetime));
            timeView.setText(DateUtil.time(datetime));
            datetimeContainer.setVisibility(VISIBLE);
            
            // separator under datetime is shown only if (location OR description are visible)
            if (!showLocation && !showDescription) separatorUnderDatetime.setVisibility(GONE);
            else separatorUnderDatetime.setVisibility(VISIBLE);
        } else {
            datetimeContainer.setVisibility(GONE);
            separatorUnderDatetime.setVisibility(GONE);
        }
        
        // Location container (show the separator under location ONLY if (description is visible)
        if (showLocation) {
            // The distance view is not touched here; updateUserLocation fills it.
            addressView.setText(address);
            locationContainer.setVisibility(VISIBLE);
            if (showDescription) separatorUnderLocation.setVisibility(VISIBLE);
            else separatorUnderLocation.setVisibility(GONE);
        } else {
            locationContainer.setVisibility(GONE);
            separatorUnderLocation.setVisibility(GONE);
        }
        
        // Description container
        if (showDescription) {
            descriptionView.setText(description);
            descriptionContainer.setVisibility(VISIBLE);
        } else {
            descriptionContainer.setVisibility(GONE);
        }
        
        // separator over children (and the children themselves) are visible ONLY if there are child modules
        if (showChildModules) {
            separatorOverChildrenContainer.setVisibility(VISIBLE);
            childrenContainer.setVisibility(VISIBLE);
        } else {
            separatorOverChildrenContainer.setVisibility(GONE);
            childrenContainer.setVisibility(GONE);
        }
    }
    
    /**
     * Clears and hides the current image before requesting the new bitmap. Resetting the token
     * first and then storing the returned one means only the newest request's onOk hands back the
     * view; with no URL, the token stays 0 and the image stays hidden.
     */
    private void loadTitleBackgroundImage() {
        asyncGetBitmapToken =0;
        
        ImageStorageManager.recycleImageView(titleWithBackgroundImage);
        titleWithBackgroundImage.setVisibility(INVISIBLE);
        
        if (!StringHelper.isNullOrEmpty(titleImageUrl)) {
            asyncGetBitmapToken =ImageStorageManager.asyncGetBitmap(titleImageUrl,ImageStorageManager.ImageStorageManagerPriority.RemoveOthersIfPossible,new ImageStorageManager.GetBitmapListener() {
                @Override
                public void onError(int token,String url) {}
                @Override
                public ImageView onOk(int token,String url) {
                    if (token ==asyncGetBitmapToken) return titleWithBackgroundImage; // return the image's view so that its image can be set
                    else return null; // image got for an older async request, so will NOT show it
                }
            });
        }
    }
    
    /**
     * Called by the map fragment listener, by setLocation and by the host. The distance is written
     * only when the location section is shown and the location is non-null; latLng is always set
     * in that case because only setLocation turns showLocation on.
     */
    public void updateUserLocation(Location _userLocation) {
        userLocation =_userLocation;
        
        if (showLocation && _userLocation !=null) distanceFromUserView.setText(LocationUtil.getReadableDistance(userLocation,latLng.latitude,latLng.longitude));
    }
}
