/*
 * Static client over twitter4j that runs OAuth authorization and then fetches pages of twitts,
 * retweets and posts replies as CustomAsyncTask background work, reporting each outcome through
 * the listener interfaces declared at the end. All calls share one lazily built Twitter instance,
 * configured from the consumer key and secret in Configuration and from access tokens kept in
 * private SharedPreferences. The static authorized flag records whether both tokens were present
 * when that instance was built. asyncAuthorize either succeeds at once, or it gets a request
 * token, opens TwitterAuthorizeActivity and parks its listener in
 * tempTwitterClientAuthorizeListener; the activity result must then reach reportOnActivityResult,
 * which exchanges the verifier for tokens and stores them. The data methods throw until stored
 * tokens exist, so authorization has to come first.
 */
package com.dravodex.pelbenor.lib.twitter.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.twitter.activity.TwitterAuthorizeActivity;
import com.dravodex.pelbenor.lib.twitter.model.Twitt;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterClient {
    private static final String PREFERENCES_NAME = "TwitterPreferences";

    /**
     * Shared instance; setting it to null makes the next getTwitter call rebuild it from the
     * stored tokens.
     */
    private static Twitter twitter = null;
    /**
     * Recomputed only while getTwitter builds a new instance, so it reflects the tokens stored at
     * that moment, not later changes.
     */
    private static boolean authorized = false;
    /**
     * Single slot that holds the listener between AuthorizeTask.onOk and reportOnActivityResult; a
     * second authorization started in the meantime overwrites it.
     */
    private static TwitterClientAuthorizeListener tempTwitterClientAuthorizeListener = null;

    /**
     * Builds the instance on first use or after a reset, and sets authorized as a side effect;
     * later calls return the cached instance unchanged.
     */
    private static Twitter getTwitter() {
        if (twitter == null) {
            String consumerKey = Configuration.getConfigurationString("twitter_consumer_key", "");
            String consumerSecret = Configuration.getConfigurationString("twitter_consumer_secret", "");
            SharedPreferences sharedPreferences = Configuration.getContext().getSharedPreferences(
                    PREFERENCES_NAME, Context.MODE_PRIVATE);
            String accessToken = sharedPreferences.getString("twitter_access_token", null);
            String accessTokenSecret = sharedPreferences.getString("twitter_access_token_secret", null);
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setIncludeMyRetweetEnabled(false);
            cb.setOAuthConsumerKey(consumerKey);
            cb.setOAuthConsumerSecret(consumerSecret);
            // Tokens count as present only when both are stored; a lone token leaves the instance
            // unauthenticated and authorized false.
            if (accessToken != null && accessTokenSecret != null) {
                cb.setOAuthAccessToken(accessToken);
                cb.setOAuthAccessTokenSecret(accessTokenSecret);
                authorized = true;
            } else {
                authorized = false;
            }
            TwitterFactory tf = new TwitterFactory(cb.build());
            twitter = tf.getInstance();
            if (twitter == null) {
                throw new RuntimeException("Error getting Twitter instance from TwitterFactory");
            }
        }
        return twitter;
    }

    /**
     * Persists a token pair, or clears it when both are null because putString with null removes
     * the key, then drops the cached instance.
     */
    private static void updateAccessToken(String accessToken, String accessTokenSecret) {
        SharedPreferences sharedPreferences = Configuration.getContext().getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("twitter_access_token", accessToken);
        editor.putString("twitter_access_token_secret", accessTokenSecret);
        // commit writes synchronously, so the rebuild triggered by the next getTwitter call
        // already reads the new values.
        editor.commit();
        // Without this reset the old instance would keep its previous credentials, and authorized
        // would not change.
        twitter = null;
    }

    public static void asyncAuthorize(Activity activity, TwitterClientAuthorizeListener twitterClientAuthorizeListener) {
        if (twitterClientAuthorizeListener == null) {
            throw new RuntimeException("twitterClientAuthorizeListener cannot be null");
        }
        // Forces a rebuild so that authorized reflects the tokens currently stored, rather than a
        // flag left over from an older instance.
        twitter=null;
        getTwitter();
        // Stored tokens are taken as valid without a network check, and onAuthorizeOk runs
        // synchronously inside this call.
        if (authorized) {
            twitterClientAuthorizeListener.onAuthorizeOk();
        } else {
            AuthorizeTaskInput authorizeTaskInput = new AuthorizeTaskInput();
            authorizeTaskInput.activity = activity;
            authorizeTaskInput.twitterClientAuthorizeListener = twitterClientAuthorizeListener;
            // With no tokens, the request token is fetched off the main thread, and the listener
            // is called later by the tasks or by reportOnActivityResult.
            new AuthorizeTask().executeAsync(authorizeTaskInput);
        }
    }

    /**
     * Receives the result of TwitterAuthorizeActivity and turns it into a cancel, an error or an
     * access-token exchange for the pending listener.
     */
    public static void reportOnActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterClientAuthorizeListener twitterClientAuthorizeListener;

        // Takes the pending listener and clears the slot, so a repeated result cannot notify the
        // same listener twice.
        if (tempTwitterClientAuthorizeListener != null) {
            twitterClientAuthorizeListener = tempTwitterClientAuthorizeListener;
            tempTwitterClientAuthorizeListener = null;
        } else {
            // Fallback when no authorization is pending: each callback only logs, so nothing is
            // reported to callers.
            twitterClientAuthorizeListener = new TwitterClientAuthorizeListener() {
                @Override
                public void onAuthorizeOk() {
                    Log.e("PelbeNor", "tempTwitterClientAuthorizeListener should exist");
                }
                @Override
                public void onAuthorizeError() {
                    Log.e("PelbeNor", "tempTwitterClientAuthorizeListener should exist");
                }
                @Override
                public void onAuthorizeCancel() {
                    Log.e("PelbeNor", "tempTwitterClientAuthorizeListener should exist");
                }
            };
        }
        // Any result code other than RESULT_OK is reported as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            twitterClientAuthorizeListener.onAuthorizeCancel();
        } else {
            if (data == null || data.getExtras() == null ) {
                twitterClientAuthorizeListener.onAuthorizeError();
            } else {
                String oauthVerifier = data.getExtras().getString("oauth_verifier");
                String denied = data.getExtras().getString("denied");
                // A denied extra wins over a verifier, so a refusal is reported as a cancel even
                // when both are present.
                if (denied != null) {
                    twitterClientAuthorizeListener.onAuthorizeCancel();
                } else if (oauthVerifier == null) {
                    twitterClientAuthorizeListener.onAuthorizeError();
                } else {
                    // The flow goes on to exchange the verifier for access tokens only when a
                    // verifier is present and no denial is.
                    asyncGetAccessToken(oauthVerifier, twitterClientAuthorizeListener);
                }
            }
        }
    }


    private static void asyncGetAccessToken(String oauthVerifier, TwitterClientAuthorizeListener twitterClientAuthorizeListener) {
        if (twitterClientAuthorizeListener == null) {
            throw new RuntimeException("twitterClientAuthorizeListener cannot be null");
        }
        GetAccessTokenTaskInput getAccessTokenTaskInput = new GetAccessTokenTaskInput();
        getAccessTokenTaskInput.oauthVerifier = oauthVerifier;
        getAccessTokenTaskInput.twitterClientAuthorizeListener = twitterClientAuthorizeListener;
        // Runs the exchange in the background; its outcome reaches the listener through
        // GetAccessTokenTask.
        new GetAccessTokenTask().executeAsync(getAccessTokenTaskInput);
    }

    /**
     * Get a page of latest twitts older than maxTwittId. If maxTwittId==0 means latest twitt
     */
    public static int asyncGetTwitts(String inputData, long maxTwittId, int pageSize, TwitterClientGetTwittsListener twitterClientGetTwittsListener) {
        if (twitterClientGetTwittsListener == null) {
            throw new RuntimeException("twitterClientGetTwittsListener cannot be null");
        }
        // Called for its side effect of building the instance and setting authorized when none is
        // cached.
        getTwitter();
        // Throwing here rather than in the task makes a missing authorization fail at the call
        // site.
        if (!authorized) {
            throw new RuntimeException("Invoking activity MUST call asyncAuthorize before retrieving twitter data");
        }
        GetTwittsTaskInput getTwittsTaskInput = new GetTwittsTaskInput();
        getTwittsTaskInput.inputData = inputData;
        getTwittsTaskInput.maxTwittId = maxTwittId;
        getTwittsTaskInput.pageSize = pageSize;
        getTwittsTaskInput.twitterClientGetTwittsListener = twitterClientGetTwittsListener;
        // Returns the int from executeAsync, and the listener callbacks receive the task's token.
        return new GetTwittsTask().executeAsync(getTwittsTaskInput);
    }

    public static int asyncRetweet(long twittId, TwitterClientRetweetListener twitterClientRetweetListener) {
        if (twitterClientRetweetListener == null) {
            throw new RuntimeException("twitterClientRetweetListener cannot be null");
        }
        getTwitter();
        // Same precondition as asyncGetTwitts: both stored tokens must have been present when the
        // instance was built.
        if (!authorized) {
            throw new RuntimeException("Invoking activity MUST call asyncAuthorize before retrieving twitter data");
        }
        RetweetTaskInput retweetTaskInput = new RetweetTaskInput();
        retweetTaskInput.twittId = twittId;
        retweetTaskInput.twitterClientRetweetListener = twitterClientRetweetListener;
        return new RetweetTask().executeAsync(retweetTaskInput);
    }


    public static int asyncReply(long twittId, String twittReplyText, TwitterClientReplyListener twitterClientReplyListener) {
        if (twitterClientReplyListener == null) {
            throw new RuntimeException("twitterClientReplyListener cannot be null");
        }
        getTwitter();
        if (!authorized) {
            throw new RuntimeException("Invoking activity MUST call asyncAuthorize before retrieving twitter data");
        }
        ReplyTaskInput replyTaskInput = new ReplyTaskInput();
        replyTaskInput.twittId = twittId;
        replyTaskInput.twittReplyText = twittReplyText;
        replyTaskInput.twitterClientReplyListener = twitterClientReplyListener;
        return new ReplyTask().executeAsync(replyTaskInput);
    }

    /**
     * Carries the request and its listener into the background task; the callbacks read the
     * listener back from here.
     */
    private static class GetTwittsTaskInput {
        String inputData;
        long maxTwittId;
        int pageSize;
        TwitterClientGetTwittsListener twitterClientGetTwittsListener;
    }

    private static class GetTwittsTaskOutput {
        public List<Twitt> twittList;
    }

    private static class RetweetTaskInput {
        long twittId;
        TwitterClientRetweetListener twitterClientRetweetListener;
    }

    private static class RetweetTaskOutput {
    }

    private static class ReplyTaskInput {
        long twittId;
        String twittReplyText;
        TwitterClientReplyListener twitterClientReplyListener;
    }

    private static class ReplyTaskOutput {
    }

    private static class GetTwittsTask extends CustomAsyncTask<GetTwittsTaskInput, GetTwittsTaskOutput> {

        @Override
        protected GetTwittsTaskOutput executeInBackground(GetTwittsTaskInput input) throws Throwable {
            GetTwittsTaskOutput getTwittsTaskOutput = new GetTwittsTaskOutput();
            getTwittsTaskOutput.twittList = new ArrayList<>();
            List<Twitt> twittList = new ArrayList<>();
            // A leading @ selects that user's timeline, and any other text is sent as a search
            // query.
            if (input.inputData.startsWith("@")) { // is a screen name
                Paging paging = new Paging();
                paging.count(input.pageSize);
                // maxId is inclusive, so subtracting one excludes the twitt already shown:
                // maxTwittId 1000 asks for ids up to 999, while 0 skips the bound and returns the
                // newest page.
                if (input.maxTwittId != 0) {
                    paging.maxId(input.maxTwittId - 1);
                }
                ResponseList<twitter4j.Status> statusList = getTwitter().getUserTimeline(input.inputData, paging);
                if (statusList != null) {
                    for (twitter4j.Status status : statusList) {
                        // fromStatus unwraps retweets, so each entry shows the original's content
                        // with the retweet's id as localTwittId.
                        twittList.add(Twitt.fromStatus(status));
                    }
                }
            } else { // is a search query
                Query query = new Query(input.inputData);
                query.count(input.pageSize);
                if (input.maxTwittId != 0) {
                    query.maxId(input.maxTwittId - 1);
                }
                QueryResult queryResult = getTwitter().search(query);
                List<twitter4j.Status> statusList = queryResult.getTweets();
                if (statusList != null) {
                    for (twitter4j.Status status : statusList) {
                        twittList.add(Twitt.fromStatus(status));
                    }
                }
            }
            getTwittsTaskOutput.twittList = twittList;
            return getTwittsTaskOutput;
        }

        @Override
        protected void onError(int token, GetTwittsTaskInput input, Throwable e) {
            if (e instanceof TwitterException) {
                TwitterException twitterException = (TwitterException) e;
                // The substring matches both "authenticate" and "authentication". Such failures
                // clear the stored tokens, so the next data call throws until asyncAuthorize runs
                // again.
                if (twitterException.getMessage()!=null && twitterException.getMessage().toLowerCase().contains("authenticat")){
                    updateAccessToken(null,null);
                }
            }
            // The listener gets the error in every case, including after the tokens were cleared.
            input.twitterClientGetTwittsListener.onGetTwittsError(token);
        }

        @Override
        protected void onOk(int token, GetTwittsTaskInput input, GetTwittsTaskOutput output) {
            input.twitterClientGetTwittsListener.onGetTwittsOk(token, output.twittList);
        }
    }

    private static class AuthorizeTaskInput {
        Activity activity;
        TwitterClientAuthorizeListener twitterClientAuthorizeListener;
    }

    private static class AuthorizeTaskOutput {
        RequestToken requestToken;
    }

    private static class AuthorizeTask extends CustomAsyncTask<AuthorizeTaskInput, AuthorizeTaskOutput> {

        @Override
        protected AuthorizeTaskOutput executeInBackground(AuthorizeTaskInput input) throws Throwable {
            AuthorizeTaskOutput authorizeTaskOutput = new AuthorizeTaskOutput();
            // The callback URL is TwitterAuthorizeActivity.TWITTER_AUTHORIZE_CALLBACK, and
            // twitter4j keeps the request token inside this same instance for the later
            // getOAuthAccessToken call.
            authorizeTaskOutput.requestToken = getTwitter().getOAuthRequestToken(TwitterAuthorizeActivity.TWITTER_AUTHORIZE_CALLBACK);
            return authorizeTaskOutput;
        }

        @Override
        protected void onError(int token, AuthorizeTaskInput input, Throwable e) {
            // Network or OAuth failures here are reported as errors, never as cancels.
            input.twitterClientAuthorizeListener.onAuthorizeError();
        }

        @Override
        protected void onOk(int token, AuthorizeTaskInput input, AuthorizeTaskOutput output) {
            // The listener has to be parked before the activity starts, because
            // reportOnActivityResult reads it back when the result arrives.
            tempTwitterClientAuthorizeListener = input.twitterClientAuthorizeListener;
            TwitterAuthorizeActivity.start(input.activity, output.requestToken.getAuthorizationURL());
        }
    }

    private static class GetAccessTokenTaskInput {
        String oauthVerifier;
        TwitterClientAuthorizeListener twitterClientAuthorizeListener;
    }

    private static class GetAccessTokenTaskOutput {
        String accessToken;
        String accessTokenSecret;
    }

    private static class GetAccessTokenTask extends CustomAsyncTask<GetAccessTokenTaskInput, GetAccessTokenTaskOutput> {

        @Override
        protected GetAccessTokenTaskOutput executeInBackground(GetAccessTokenTaskInput input) throws Throwable {
            GetAccessTokenTaskOutput getAccessTokenTaskOutput = new GetAccessTokenTaskOutput();
            // Uses the request token held by the shared instance, so that instance must not be
            // rebuilt between AuthorizeTask and this call.
            AccessToken accessToken = getTwitter().getOAuthAccessToken(input.oauthVerifier);
            getAccessTokenTaskOutput.accessToken = accessToken.getToken();
            getAccessTokenTaskOutput.accessTokenSecret = accessToken.getTokenSecret();
            return getAccessTokenTaskOutput;
        }

        @Override
        protected void onError(int token, GetAccessTokenTaskInput input, Throwable e) {
            input.twitterClientAuthorizeListener.onAuthorizeError();
        }

        @Override
        protected void onOk(int token, GetAccessTokenTaskInput input, GetAccessTokenTaskOutput output) {
            // Tokens are saved before success is reported, so a data call made from onAuthorizeOk
            // already finds authorized true after the rebuild.
            updateAccessToken(output.accessToken, output.accessTokenSecret);
            input.twitterClientAuthorizeListener.onAuthorizeOk();
        }
    }

    private static class RetweetTask extends CustomAsyncTask<RetweetTaskInput, RetweetTaskOutput> {

        @Override
        protected RetweetTaskOutput executeInBackground(RetweetTaskInput input) throws Throwable {
            RetweetTaskOutput output = new RetweetTaskOutput();
            // The returned Status is not kept; success is signalled only by the absence of an
            // exception.
            getTwitter().retweetStatus(input.twittId);
            return output;
        }

        @Override
        protected void onError(int token, RetweetTaskInput input, Throwable e) {
            input.twitterClientRetweetListener.onRetweetError(token);
        }

        @Override
        protected void onOk(int token, RetweetTaskInput input, RetweetTaskOutput output) {
            input.twitterClientRetweetListener.onRetweetOk(token);
        }
    }

    private static class ReplyTask extends CustomAsyncTask<ReplyTaskInput, ReplyTaskOutput> {

        @Override
        protected ReplyTaskOutput executeInBackground(ReplyTaskInput input) throws Throwable {
            ReplyTaskOutput output = new ReplyTaskOutput();
            // inReplyToStatusId links the new status to twittId, and the reply text is posted
            // exactly as given.
            getTwitter().updateStatus(new StatusUpdate(input.twittReplyText).inReplyToStatusId(input.twittId));
            return output;
        }

        @Override
        protected void onError(int token, ReplyTaskInput input, Throwable e) {
            input.twitterClientReplyListener.onReplyError(token);
        }

        @Override
        protected void onOk(int token, ReplyTaskInput input, ReplyTaskOutput output) {
            input.twitterClientReplyListener.onReplyOk(token);
        }
    }

    /**
     * Both callbacks carry the task token, which lets a caller tell concurrent requests apart.
     */
    public interface TwitterClientGetTwittsListener {
        void onGetTwittsOk(int token, List<Twitt> twittList);
        void onGetTwittsError(int token);
    }

    /**
     * onAuthorizeOk may come synchronously from asyncAuthorize or later from GetAccessTokenTask,
     * while onAuthorizeCancel comes only from reportOnActivityResult.
     */
    public interface TwitterClientAuthorizeListener {
        void onAuthorizeOk();
        void onAuthorizeError();
        void onAuthorizeCancel();
    }

    public interface TwitterClientRetweetListener {
        void onRetweetOk(int token);
        void onRetweetError(int token);
    }

    public interface TwitterClientReplyListener {
        void onReplyOk(int token);
        void onReplyError(int token);
    }
}
