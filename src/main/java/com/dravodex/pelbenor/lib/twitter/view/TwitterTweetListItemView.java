/*
 * Renders one tweet as a reusable list row: author image, name, handle, a timestamp relative to
 * now, and the message. The constructor shows the base class's custom disclosure indicator,
 * inflates the row into the base container and applies the theme found under the given table path.
 * fillItem may run many times on one row as it is reused. setImage keeps the current bitmap when
 * the url matches the last one delivered; otherwise it recycles the view and starts a request that
 * only the newest token may claim.
 */
package com.dravodex.pelbenor.lib.twitter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.twitter.model.Twitt;

public class TwitterTweetListItemView extends BaseListItemView
{
// Private Variables -------------------------------------------------------------------------------------------------

    private ImageView imageView;

    private TextView nameView;

    private TextView screenNameView;

    private TextView timestampView;

    private TextView messageView;

    /**
     * Url of the image last delivered to imageView, set only inside a matching onOk; null while
     * nothing is loaded or a load is pending.
     */
    private String currentImageUrl = null;
    
    private int asyncGetBitmapToken = 0;

// Constructor -------------------------------------------------------------------------------------------------------

    public TwitterTweetListItemView (Context context, String _tableThemePath)
    {
        super (context, _tableThemePath);       
        showCustomDisclosureIndicator ();
        
        buildUi ();
    }

    public void buildUi ()
    {
        // Inflated without a parent and added to the container from BaseListItemView; the layout's
        // root must be a LinearLayout.
        LinearLayout _outerContainer = (LinearLayout) View.inflate (getContext (), R.layout.twitter_tweet_list_item, null);

        // Fills the row's width and follows its content's height, so long messages make taller
        // rows.
        _outerContainer.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        baseListItemMainContainer.addView (_outerContainer);

        imageView = (ImageView) _outerContainer.findViewById (R.id.twitter_tweet_list_item_image);
        nameView = (TextView) _outerContainer.findViewById (R.id.twitter_tweet_list_item_name);
        screenNameView = (TextView) _outerContainer.findViewById (R.id.twitter_tweet_list_item_screen_name);
        timestampView = (TextView) _outerContainer.findViewById (R.id.twitter_tweet_list_item_timestamp);
        messageView = (TextView) _outerContainer.findViewById (R.id.twitter_tweet_list_item_message);
        
        applyTheme ();
    }
    
    protected void applyTheme ()
    {
        // Base row styling first, then each text view reads a key under the given path, e.g.
        // "table1" with ".cell.colorset.title" for the name.
        applyListItemTheme ();
        
        DynamicTheme.configureTextView (nameView, tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
        DynamicTheme.configureTextView (screenNameView, tableThemePath, ".cell.colorset.subtitle", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextView (timestampView, tableThemePath, ".cell.colorset.bright_text", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextView (messageView, tableThemePath, ".cell.colorset.text", Color.GRAY, Color.WHITE);
    }

// Public Methods ----------------------------------------------------------------------------------------------------

    public void fillItem (Twitt twitt)
    {
        setImage (twitt.getImageUrl ());
        nameView.setText (twitt.getUserName ());
        screenNameView.setText ("@" + twitt.getUserScreenName ());
        // Computed when the row is filled, so the relative text changes only when the row is
        // filled again.
        timestampView.setText (DateUtil.stringRelativeToNow (twitt.getTwittDate ()));
        messageView.setText (twitt.getTwittText ());
    }

    private void setImage (String url)
    {
        // Cleared on every call, even for an unchanged url, so any callback for an earlier request
        // on this row is refused.
        asyncGetBitmapToken = 0;

        // Example: a row showing url "a", refilled with another tweet whose url is "a", keeps its
        // bitmap; url "b", or a row whose earlier load never came back (currentImageUrl still
        // null), is recycled and requested again.
        if (currentImageUrl == null || !currentImageUrl.equals (url))
        {
            // Cleared before the new request so a failed or superseded load cannot leave the old
            // url marked as shown.
            currentImageUrl = null;
            ImageStorageManager.recycleImageView (imageView);
            imageView.setVisibility (View.INVISIBLE);

            if (!StringHelper.isNullOrEmpty (url))
            {
                asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap (url, ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired,
                        new ImageStorageManager.GetBitmapListener()
                        {
                            @Override
                            public ImageView onOk (int imageStorageManagerToken, String imageUrl)
                            {
                                if ( (imageStorageManagerToken == asyncGetBitmapToken))
                                {
                                    // Recorded only for the request that still owns the row, which
                                    // lets the next fillItem skip an identical url.
                                    currentImageUrl = imageUrl;
                                    return imageView;
                                }
                                else
                                {
                                    return null;
                                }
                            }

                            @Override
                            public void onError (int imageStorageManagerToken, String imageUrl)
                            {
                                //no img to show... do nothing
                            }
                        });
            }
        }
    }
}
