/*
 * Shows one tweet in full, with the author image, names, message and full timestamp, and offers
 * retweet and reply actions. The constructor inflates the layout, finds the child views, wires
 * both buttons to the required listener and applies theme colors. setTwitt then fills the views
 * and must run before clearReplyTextBox, which reads the stored tweet. The author image loads
 * asynchronously, and the token from the latest request decides whether a finished load may use
 * this view.
 */
package com.dravodex.pelbenor.lib.twitter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.twitter.model.Twitt;

public class TweetDetailsView extends RelativeLayout
{
// Private Variables -------------------------------------------------------------------------------------------------

    private ImageView imageView;

    private TextView nameView;

    private TextView screenNameView;

    private TextView messageView;

    private TextView timestampView;
    
    private CustomButton retweetButton;
    
    private EditText replyEditText;
    
    private CustomButton replyButton;
    /**
     * Last tweet passed to setTwitt; null until then, yet clearReplyTextBox reads it.
     */
    private Twitt twitt;
    
    /**
     * Token of the newest image request; 0 after a reset or when no url was given.
     */
    private int asyncGetBitmapToken = 0;
    
    /**
     * Receives both button actions; the constructor rejects null, so the click handlers call it
     * without checks.
     */
    private TweetDetailsViewListener tweetDetailsViewListener;

// Interface Definition ----------------------------------------------------------------------------------------------

    public static interface TweetDetailsViewListener
    {
        /**
         * Carries no tweet data, so the listener must know which tweet is on screen.
         */
        public abstract void onRetweetButtonClicked ();
        public abstract void onReplyButtonClicked (String replyText);
    }

// Constructor -------------------------------------------------------------------------------------------------------

    public TweetDetailsView (Context context, TweetDetailsViewListener _tweetDetailsViewListener)
    {
        super (context);
        
        // Checked before any UI is built, so no button can later call into a null listener.
        if (_tweetDetailsViewListener == null)
        {
            throw new RuntimeException ("_tweetDetailsViewListener CANNOT be null");
        }
        
        tweetDetailsViewListener = _tweetDetailsViewListener;
        
        setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        buildUi ();
    }

// Private Methods ---------------------------------------------------------------------------------------------------

    private void buildUi ()
    {
        // The layout's root must be a ScrollView or this cast fails; it is inflated without a
        // parent and attached by hand below.
        ScrollView _outerContainer = (ScrollView) View.inflate (getContext (), R.layout.tweet_details, null);

        _outerContainer.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        addView (_outerContainer);

        // Each id must exist in tweet_details with the matching widget type, or the field is left
        // null or the cast fails.
        imageView = (ImageView) _outerContainer.findViewById (R.id.tweet_details_image);
        nameView = (TextView) _outerContainer.findViewById (R.id.tweet_details_name);
        screenNameView = (TextView) _outerContainer.findViewById (R.id.tweet_details_screen_name);
        messageView = (TextView) _outerContainer.findViewById (R.id.tweet_details_message);
        timestampView = (TextView) _outerContainer.findViewById (R.id.tweet_details_timestamp);
        retweetButton = (CustomButton) _outerContainer.findViewById (R.id.tweet_details_retweet_button);
        replyEditText = (EditText) _outerContainer.findViewById (R.id.tweet_details_reply_text);
        replyButton = (CustomButton) _outerContainer.findViewById (R.id.tweet_details_reply_button);
        
        retweetButton.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    tweetDetailsViewListener.onRetweetButtonClicked ();
                }
            });

        replyButton.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    // Only empty text is ignored. After setTwitt the box starts as "@name ", so a
                    // user who types nothing still sends that prefix, e.g. "@abc " for screen name
                    // "abc".
                    String message = replyEditText.getText ().toString ();
                    
                    if (!StringHelper.isNullOrEmpty (message))
                    {
                        tweetDetailsViewListener.onReplyButtonClicked (message);
                    }
                }
            });
        
        // Runs last because it configures the fields looked up above.
        applyTheme ();
    }

    /**
     * Text views share the "colorset" theme path, each with its own suffix such as ".title". Both
     * buttons share the "button" path and take their labels from string resources.
     */
    private void applyTheme ()
    {
        DynamicTheme.configureTextView (nameView, TweetDetailsView_THEME_COLORSET, ".title", Color.BLACK, Color.WHITE);
        DynamicTheme.configureTextView (screenNameView, TweetDetailsView_THEME_COLORSET, ".subtitle", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextView (messageView, TweetDetailsView_THEME_COLORSET, ".text", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextView (timestampView, TweetDetailsView_THEME_COLORSET, ".bright_text", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextButton (0, 0, retweetButton, TweetDetailsView_THEME_BUTTON, Color.GRAY, Color.BLACK, Configuration.getString (R.string.mod_twitter_retweet), Color.WHITE, Color.WHITE, 14);
        DynamicTheme.configureTextButton (0, 0, replyButton, TweetDetailsView_THEME_BUTTON, Color.GRAY, Color.BLACK, Configuration.getString (R.string.mod_twitter_reply), Color.WHITE, Color.WHITE, 14);
    }

// Public Methods ----------------------------------------------------------------------------------------------------

    public void setTwitt (Twitt _twitt)
    {
        // Stored so clearReplyTextBox can rebuild the reply prefix later.
        twitt = _twitt;
        
        setImage (twitt.getImageUrl ());
        nameView.setText (twitt.getUserName ());
        screenNameView.setText ("@" + twitt.getUserScreenName ());
        messageView.setText (twitt.getTwittText ());
        // Full date and time, where list rows show a time relative to now.
        timestampView.setText (DateUtil.fullDateTime(twitt.getTwittDate()));
        // Prefills the reply with the author's handle and a trailing space, e.g. screen name "abc"
        // gives "@abc ".
        replyEditText.setText ("@" + twitt.getUserScreenName () + " ");
    }
    
    public void clearReplyTextBox ()
    {
        // Restores the same prefix setTwitt wrote rather than empty text.
        replyEditText.setText ("@" + twitt.getUserScreenName () + " ");
    }
    
    public void lockButtons ()
    {
        // Disables only the two buttons; the reply text is kept, and unlockButtons undoes this.
        retweetButton.setEnabled (false);
        replyButton.setEnabled (false);
    }

    public void unlockButtons ()
    {
        retweetButton.setEnabled (true);
        replyButton.setEnabled (true);
    }

    private void setImage (String url)
    {
        // Hidden at once so the previous tweet's picture is not shown beside the new text; with a
        // null or empty url nothing here makes it visible again.
        imageView.setVisibility (View.INVISIBLE);
        // Reset first, so an earlier tweet's pending image no longer matches.
        asyncGetBitmapToken = 0;

        if (!StringHelper.isNullOrEmpty (url))
        {
            // The returned token is stored, and the callback compares against whatever token is
            // current when it runs.
            asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap (url, ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired,
                    new ImageStorageManager.GetBitmapListener()
                    {
                        @Override
                        public ImageView onOk (int imageStorageManagerToken, String imageUrl)
                        {
                            // Returning imageView hands this view to the manager for the load;
                            // null turns it down, as when setTwitt has since asked for another
                            // image or had no url.
                            if ( (imageStorageManagerToken == asyncGetBitmapToken))
                            {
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

// Constants ---------------------------------------------------------------------------------------------------------

    public static final String TweetDetailsView_THEME_COLORSET = "colorset";
    /**
     * Theme path shared by both buttons; the colorset path above holds the text colors.
     */
    public static final String TweetDetailsView_THEME_BUTTON = "button";
}
