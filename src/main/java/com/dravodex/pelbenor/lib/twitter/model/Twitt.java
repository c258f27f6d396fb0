/*
 * Serializable snapshot of a twitter4j Status, built only through fromStatus, holding the author's
 * names and avatar URL, the creation date and the text. For a retweet the content fields come from
 * the retweeted original, while localTwittId keeps the id of the wrapping status.
 * getFormattedTimestamp renders the stored date for display.
 */
package com.dravodex.pelbenor.lib.twitter.model;

import android.text.format.DateUtils;

import com.dravodex.pelbenor.lib.core.helper.Configuration;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import twitter4j.Status;

public class Twitt implements Serializable {
    private static final long serialVersionUID = 4632084414397991605L;
    private long localTwittId;
    private long twittId;
    private String imageUrl;
    private String userName;
    private String userScreenName;
    private Date twittDate;
    private String twittText;


    public static Twitt fromStatus(Status status) {
        if (status == null) {
            throw new RuntimeException("status cannot be null");
        }
        Twitt twitt;
        if (status.getRetweetedStatus()==null){
            twitt = parseTwitterStatus(status);
        } else {
            twitt = parseTwitterStatus(status.getRetweetedStatus());
        }
        // Set after parsing: for a plain status it equals twittId, and for a retweet it is the
        // retweet's own id rather than the original's.
        twitt.localTwittId=status.getId();
        return twitt;
    }

    private static Twitt parseTwitterStatus(Status status) {
        Twitt twitt = new Twitt();
        twitt.twittId = status.getId();
        twitt.imageUrl = status.getUser().getProfileImageURL().toString();
        twitt.userName = status.getUser().getName();
        twitt.userScreenName = status.getUser().getScreenName();
        twitt.twittDate = status.getCreatedAt();
        twitt.twittText = status.getText();
        return twitt;
    }

    /**
     * Private so that instances come only from fromStatus.
     */
    private Twitt() {

    }

    public long getLocalTwittId() {
        return localTwittId;
    }

    public long getTwittId() {
        return twittId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserScreenName() {
        return userScreenName;
    }

    /**
     * twittDate must be non-null. The cutoff is one week (WEEK_IN_MILLIS). Newer dates are shown
     * relative to now with one-second resolution (SECOND_IN_MILLIS).
     */
    public String getFormattedTimestamp() {
        // Example: a twitt created 8 days ago shows the locale's date format, while one created 3
        // hours ago gets a relative span computed against the current time.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Configuration.getContext());
        // older than a week: absolute date, otherwise relative time span
        return new Date().getTime() - twittDate.getTime() > DateUtils.WEEK_IN_MILLIS ? dateFormat.format(twittDate)
                : DateUtils.getRelativeTimeSpanString(twittDate.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS).toString();
    }

    public Date getTwittDate() {
        return twittDate;
    }

    public String getTwittText() {
        return twittText;
    }
}
