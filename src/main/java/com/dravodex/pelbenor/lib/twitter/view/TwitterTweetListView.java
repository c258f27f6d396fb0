/*
 * Backs a tweet list on top of BaseListView, keeping the loaded tweets in order plus a map keyed
 * by local tweet id. The base class reads counts and items through the overrides, builds rows as
 * TwitterTweetListItemView and has them filled from the list. When the base class asks for more
 * items, the listener gets the last tweet's local id, and the caller answers through
 * addMoreTweets. That method drops tweets already held, appends the rest and refreshes, or tells
 * the base class there are no more items.
 */
package com.dravodex.pelbenor.lib.twitter.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.twitter.model.Twitt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TwitterTweetListView extends BaseListView
{
// Private Variables -------------------------------------------------------------------------------------------------

    private List<Twitt> twittList = null;

    /**
     * Each tweet in twittList is also stored here under its local id; addMoreTweets checks it to
     * skip tweets already shown.
     */
    private HashMap<Long, Twitt> twittListHash = new HashMap<Long, Twitt>(); //to avoid double items
    
    private TwitterTweetListViewListener twitterTweetListViewListener;

// Interface Definition ----------------------------------------------------------------------------------------------

    public static interface TwitterTweetListViewListener
    {
        public abstract void onMoreTweetsRequested (long maxTwittId);
        public abstract void onTweetClicked (Twitt twitt);
    }

// Constructor -------------------------------------------------------------------------------------------------------

    public TwitterTweetListView (Context _context, TwitterTweetListViewListener _twitterTweetListViewListener)
    {
        // The same theme path is given to every row, so table and rows read one theme.
        super (_context, TwitterTweetListView_THEME_TABLE);
        
        if (_twitterTweetListViewListener == null)
        {
            throw new RuntimeException ("_twitterTweetListViewListener CANNOT be null");
        }
        
        // Created before configureListView so getItemCount has a list from the start.
        twittList = new ArrayList<Twitt> ();
        twitterTweetListViewListener = _twitterTweetListViewListener;
        
        configureListView ();        
    }

    @Override
    protected int getItemCount ()
    {
        return twittList.size ();
    }

    @Override
    protected Object getItem (int position)
    {
        return twittList.get (position);
    }

    @Override
    protected long getItemId (int position)
    {
        return 0;
    }

    @Override
    protected View getItemViewInstance ()
    {
        return new TwitterTweetListItemView (getContext (), TwitterTweetListView_THEME_TABLE);
    }

    @Override
    protected void fillItem (View view, int position)
    {
        TwitterTweetListItemView listItemView = (TwitterTweetListItemView) view;
        // Rows are reused, so every field is refilled from the tweet at this position.
        listItemView.fillItem (twittList.get (position));
    }

    @Override
    protected boolean onScrollForMoreItems ()
    {
        // Passes the local id of the last tweet in twittList, so the list must hold at least one
        // tweet when the base class calls this.
        twitterTweetListViewListener.onMoreTweetsRequested(twittList.get (twittList.size () - 1).getLocalTwittId());
        return true;
    }

    @Override
    protected void onItemClicked (int position, View view)
    {
        twitterTweetListViewListener.onTweetClicked(twittList.get (position));
    }
    
// Public Methods ----------------------------------------------------------------------------------------------------
    
    public void addMoreTweets (List<Twitt> newTwittList)
    {
        // Null or empty input does nothing: no refresh and no no-more-items notice.
        if (newTwittList != null && newTwittList.size () != 0)
        {
            // Filters the caller's own list in place, so that list must support removal and comes
            // back without the duplicates.
            Iterator<Twitt> iterator = newTwittList.iterator ();
            
            while (iterator.hasNext ())
            {
                Twitt newTwitt = iterator.next ();
                                
                Twitt loadedTwitt = twittListHash.get (newTwitt.getLocalTwittId ());
                
                if (loadedTwitt != null)
                {
                    iterator.remove ();
                }
            }
            
            // Example: loaded ids 1, 2, 3 and new ids 3, 4: id 3 is removed, 4 is mapped and
            // appended, giving 1, 2, 3, 4. If every new id was already loaded, the base class is
            // told there are no more items.
            if (newTwittList.size () == 0)
            {
                notifyNoMoreItems();
            }
            else
            {
                // A fresh list replaces twittList, with old tweets first and new ones after in the
                // caller's order.
                List<Twitt> mergedTwittList = new ArrayList<Twitt> ();
                mergedTwittList.addAll (twittList);
                
                for (Twitt twitt : newTwittList)
                {
                    // Mapped here so the next batch sees these ids as loaded.
                    twittListHash.put (twitt.getLocalTwittId (), twitt);
                }
                
                mergedTwittList.addAll (newTwittList);
                twittList = mergedTwittList;
                
                notifyDataSetChanged();
            }
        }
    }

// Constants ---------------------------------------------------------------------------------------------------------

    public static final String TwitterTweetListView_THEME_TABLE = "table1";
}
