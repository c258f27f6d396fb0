/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services. This part
 * is the Twitter API (OAuth 1.0a sign-in and REST 1.1) as twitter4j calls it.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * /twitter/oauth/{request_token,authorize,authenticate,access_token} and /twitter/1.1/ statuses
 * (user_timeline, retweet, update) and search/tweets, worked out from twitter.json:
 * {"signed_in_user":"<screen name>", "users":[{"id","screen_name","name","profile_image_url",
 * "description","created_at"}], "tweets":[{"id","user":"<screen name>","created_at":ISO-8601,
 * "text", optional "retweet_of":id, "in_reply_to":id}]}.
 * <p>
 * Sign-in grants the signed_in_user a token to whoever asks, but only for a consumer key one of
 * the apps carries (extra_params 13+14), as Twitter would. Tokens are signed, not stored, so they
 * stay valid across restarts; REST calls without a valid token get Twitter's 401. Retweets and
 * replies are kept in memory: they show in timelines and searches until the server stops.
 */
final class TwitterService {

	static final String SIGNING_SALT = "standin-twitter:";

	/** Twitter's created_at, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
	private static final DateTimeFormatter TWITTER_DATE =
			DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern HASHTAG = Pattern.compile("(?<![\\w&])#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);
	private static final Pattern MENTION = Pattern.compile("(?<!\\w)@(\\w{1,15})");

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();
	/** Request tokens handed out and not yet exchanged, with the callback each asked for. */
	private final Map<String, String> pendingCallbacks = Collections.synchronizedMap(new HashMap<String, String>());
	/** Statuses posted through the API (retweets and replies), in the data files' tweet shape. */
	private final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();
	private final List<StandInServer.Retweet> retweets = new ArrayList<StandInServer.Retweet>();
	private final List<StandInServer.Reply> replies = new ArrayList<StandInServer.Reply>();

	TwitterService(StandInServer server) {
		this.server = server;
	}

	List<StandInServer.Retweet> getRetweets() {
		synchronized (posted) {
			return Collections.unmodifiableList(new ArrayList<StandInServer.Retweet>(retweets));
		}
	}

	List<StandInServer.Reply> getReplies() {
		synchronized (posted) {
			return Collections.unmodifiableList(new ArrayList<StandInServer.Reply>(replies));
		}
	}

	void handle(Request request, String path) throws IOException {
		if (path.startsWith("oauth/")) {
			oauth(request, path.substring("oauth/".length()));
			return;
		}
		if (!path.startsWith("1.1/")) {
			error(request, 404, 34, "Sorry, that page does not exist.");
			return;
		}
		String call = path.substring("1.1/".length());
		Data data = readData();
		Map<String, Object> user = authenticatedUser(request, data);
		if (user == null) {
			error(request, 401, 32, "Could not authenticate you.");
			return;
		}
		Matcher retweet = Pattern.compile("statuses/retweet/([0-9]+)\\.json").matcher(call);
		if ("statuses/user_timeline.json".equals(call) && "GET".equals(request.getMethod())) {
			userTimeline(request, data);
		} else if ("search/tweets.json".equals(call) && "GET".equals(request.getMethod())) {
			search(request, data);
		} else if (retweet.matches() && "POST".equals(request.getMethod())) {
			// Posting reads and extends the statuses under one lock, so two posts at once can
			// neither both pass the duplicate checks nor take the same id.
			synchronized (posted) {
				retweet(request, readData(), user, Long.parseLong(retweet.group(1)));
			}
		} else if ("statuses/update.json".equals(call) && "POST".equals(request.getMethod())) {
			synchronized (posted) {
				update(request, readData(), user);
			}
		} else {
			error(request, 404, 34, "Sorry, that page does not exist.");
		}
	}

	// ---- OAuth 1.0a

	private void oauth(Request request, String step) throws IOException {
		Map<String, String> header = oauthHeader(request);
		if ("request_token".equals(step) && "POST".equals(request.getMethod())) {
			if (!knownConsumer(header)) {
				error(request, 401, 32, "Could not authenticate you.");
				return;
			}
			String callback = first(header.get("oauth_callback"), request.param("oauth_callback"));
			if (callback == null || callback.isEmpty()) {
				error(request, 401, 32, "Could not authenticate you.");
				return;
			}
			String requestToken = "rt" + nonce(16);
			pendingCallbacks.put(requestToken, callback);
			request.sendText(200, "text/html; charset=utf-8", "oauth_token=" + requestToken
					+ "&oauth_token_secret=" + sign("request-secret:" + requestToken) + "&oauth_callback_confirmed=true");
		} else if (("authorize".equals(step) || "authenticate".equals(step)) && "GET".equals(request.getMethod())) {
			authorizePage(request);
		} else if ("access_token".equals(step) && "POST".equals(request.getMethod())) {
			String requestToken = header.get("oauth_token");
			String verifier = first(header.get("oauth_verifier"), request.param("oauth_verifier"));
			if (!knownConsumer(header) || requestToken == null || verifier == null
					|| !verifier.equals(sign("verifier:" + requestToken))) {
				error(request, 401, 32, "Could not authenticate you.");
				return;
			}
			pendingCallbacks.remove(requestToken);
			Map<String, Object> user = signedInUser(readData());
			if (user == null) {
				error(request, 401, 32, "Could not authenticate you.");
				return;
			}
			String userId = Json.string(user, "id", "0");
			String accessToken = accessToken(userId);
			request.sendText(200, "text/html; charset=utf-8", "oauth_token=" + accessToken
					+ "&oauth_token_secret=" + sign("secret:" + accessToken) + sign("secret2:" + accessToken)
					+ "&user_id=" + userId + "&screen_name=" + Json.string(user, "screen_name", ""));
		} else {
			error(request, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/**
	 * The sign-in page. It grants at once: a 302 to the callback with the verifier (what the app's
	 * web view intercepts), and a body with the same link and a "cancel" link carrying denied=,
	 * for a client that shows the page instead of following the redirect.
	 */
	private void authorizePage(Request request) throws IOException {
		String requestToken = request.param("oauth_token", "");
		String callback = pendingCallbacks.get(requestToken);
		if (callback == null) {
			request.sendText(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Twitter</title></head>"
					+ "<body><h1>This page is no longer valid.</h1><p>The request token is unknown or was already used.</p></body></html>");
			return;
		}
		String separator = callback.contains("?") ? "&" : "?";
		String grant = callback + separator + "oauth_token=" + requestToken + "&oauth_verifier=" + sign("verifier:" + requestToken);
		String deny = callback + separator + "denied=" + requestToken;
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Authorize app</title></head><body>"
				+ "<h1>Authorize the app to use your account?</h1>"
				+ "<p><a id=\"allow\" href=\"" + html(grant) + "\">Authorize app</a></p>"
				+ "<p><a id=\"cancel\" href=\"" + html(deny) + "\">Cancel</a></p></body></html>";
		request.redirect(grant, page);
	}

	private Map<String, String> oauthHeader(Request request) {
		Map<String, String> result = new HashMap<String, String>();
		String authorization = request.header("Authorization");
		if (authorization == null || !authorization.trim().startsWith("OAuth")) {
			return result;
		}
		Matcher m = OAUTH_PARAM.matcher(authorization);
		while (m.find()) {
			result.put(m.group(1), Request.decode(m.group(2)));
		}
		return result;
	}

	private boolean knownConsumer(Map<String, String> header) throws IOException {
		String consumerKey = header.get("oauth_consumer_key");
		Set<String> keys = server.maker().twitterConsumerKeys();
		return consumerKey != null && keys.contains(consumerKey);
	}

	/** The user an access token was granted to, or null when the call is not authenticated. */
	private Map<String, Object> authenticatedUser(Request request, Data data) throws IOException {
		Map<String, String> header = oauthHeader(request);
		String token = header.get("oauth_token");
		// Only the consumer key and the token's form are checked. The oauth_signature, timestamp
		// and nonce are never verified in this stub, unlike Twitter, which rejects a request whose
		// HMAC-SHA1 signature does not match the consumer and token secrets.
		if (!knownConsumer(header) || token == null) {
			return null;
		}
		int dash = token.indexOf('-');
		if (dash < 0 || !token.equals(accessToken(token.substring(0, dash), token.substring(dash + 1, Math.min(token.length(), dash + 13))))) {
			return null;
		}
		return data.userById(token.substring(0, dash));
	}

	private String accessToken(String userId) {
		return accessToken(userId, nonce(12));
	}

	private static String accessToken(String userId, String nonce) {
		return userId + "-" + nonce + sign(userId + "-" + nonce);
	}

	private String nonce(int hexChars) {
		byte[] bytes = new byte[hexChars / 2];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	static String sign(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((SIGNING_SALT + value).getBytes(StandardCharsets.UTF_8));
			return hex(digest).substring(0, 16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---- REST

	/** Newest first; max_id is inclusive, since_id exclusive, as on Twitter. */
	private void userTimeline(Request request, Data data) throws IOException {
		String screenName = request.param("screen_name");
		Map<String, Object> user;
		if (screenName != null) {
			// The app sends its "@name" as it is; Twitter ignores the leading @.
			user = data.userByScreenName(screenName.startsWith("@") ? screenName.substring(1) : screenName);
		} else {
			user = data.userById(request.param("user_id", ""));
		}
		if (user == null) {
			error(request, 404, 34, "Sorry, that page does not exist.");
			return;
		}
		String author = Json.string(user, "screen_name", "");
		boolean includeRetweets = !"false".equalsIgnoreCase(request.param("include_rts", "true"));
		boolean excludeReplies = "true".equalsIgnoreCase(request.param("exclude_replies", "false"));
		int count = clamp((int) request.longParam("count", 20), 1, 200);
		List<Object> page = new ArrayList<Object>();
		for (Map<String, Object> tweet : data.tweetsNewestFirst()) {
			if (!author.equalsIgnoreCase(Json.string(tweet, "user", ""))
					|| !inRange(request, tweet)
					|| (!includeRetweets && tweet.containsKey("retweet_of"))
					|| (excludeReplies && tweet.containsKey("in_reply_to"))) {
				continue;
			}
			// The count limit is applied after replies and retweets are dropped, so the page fills
			// whenever enough statuses match. Twitter applies count before that filtering, so it
			// can return fewer statuses than asked.
			if (page.size() == count) {
				break;
			}
			page.add(data.status(tweet));
		}
		request.sendJson(200, page);
	}

	/**
	 * Every word of q must appear, in any case, in the text (a retweet's is "RT @name: text"),
	 * the author's screen name or name; "from:name" keeps one author's statuses.
	 */
	private void search(Request request, Data data) throws IOException {
		String q = request.param("q", "").trim();
		if (q.isEmpty()) {
			error(request, 400, 25, "Query parameters are missing.");
			return;
		}
		List<String> words = new ArrayList<String>();
		String from = null;
		// Apart from from:, no search operators are recognised. OR, quoted phrases and a leading
		// minus all become plain words that must appear in the text as written, unlike Twitter's
		// search syntax.
		for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (word.startsWith("from:") && word.length() > 5) {
				from = word.substring(5).replace("@", "");
			} else {
				words.add(word);
			}
		}
		int count = clamp((int) request.longParam("count", 15), 1, 100);
		List<Object> statuses = new ArrayList<Object>();
		boolean more = false;
		long lastId = 0;
		for (Map<String, Object> tweet : data.tweetsNewestFirst()) {
			if (!inRange(request, tweet)) {
				continue;
			}
			Map<String, Object> author = data.userByScreenName(Json.string(tweet, "user", ""));
			String haystack = (data.text(tweet) + " @" + Json.string(tweet, "user", "") + " "
					+ (author == null ? "" : Json.string(author, "name", ""))).toLowerCase(Locale.ROOT);
			boolean match = from == null || from.equalsIgnoreCase(Json.string(tweet, "user", ""));
			for (String word : words) {
				match = match && haystack.contains(word);
			}
			if (!match) {
				continue;
			}
			if (statuses.size() == count) {
				more = true;
				break;
			}
			statuses.add(data.status(tweet));
			lastId = Json.number(tweet, "id", 0);
		}

		Map<String, Object> metadata = new LinkedHashMap<String, Object>();
		// This is a fixed value, not the time the search actually took as Twitter reports it.
		metadata.put("completed_in", 0.001);
		metadata.put("max_id", statuses.isEmpty() ? 0 : Json.number(Json.object(statuses.get(0)), "id", 0));
		metadata.put("max_id_str", String.valueOf(metadata.get("max_id")));
		if (more) {
			metadata.put("next_results", "?max_id=" + (lastId - 1) + "&q=" + urlEncode(q) + "&count=" + count + "&include_entities=1");
		}
		metadata.put("query", urlEncode(q));
		metadata.put("refresh_url", "?since_id=" + metadata.get("max_id") + "&q=" + urlEncode(q) + "&include_entities=1");
		metadata.put("count", count);
		metadata.put("since_id", request.longParam("since_id", 0));
		metadata.put("since_id_str", String.valueOf(request.longParam("since_id", 0)));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("statuses", statuses);
		result.put("search_metadata", metadata);
		request.sendJson(200, result);
	}

	/**
	 * Retweeting a retweet retweets the original; a user retweets a status once. Called with
	 * posted locked.
	 */
	private void retweet(Request request, Data data, Map<String, Object> user, long id) throws IOException {
		Map<String, Object> target = data.tweet(id);
		if (target == null) {
			error(request, 404, 144, "No status found with that ID.");
			return;
		}
		if (target.containsKey("retweet_of")) {
			target = data.tweet(Json.number(target, "retweet_of", 0));
			if (target == null) {
				error(request, 404, 144, "No status found with that ID.");
				return;
			}
		}
		long originalId = Json.number(target, "id", 0);
		String screenName = Json.string(user, "screen_name", "");
		for (Map<String, Object> tweet : data.tweetsNewestFirst()) {
			if (screenName.equalsIgnoreCase(Json.string(tweet, "user", "")) && Json.number(tweet, "retweet_of", 0) == originalId) {
				error(request, 403, 327, "You have already retweeted this Tweet.");
				return;
			}
		}
		Map<String, Object> record = newTweet(data, screenName);
		record.put("retweet_of", originalId);
		posted.add(record);
		retweets.add(new StandInServer.Retweet(Json.number(record, "id", 0), originalId, screenName));
		request.sendJson(200, data.status(record));
	}

	/**
	 * Posts a status, usually a reply (in_reply_to_status_id), with Twitter's basic checks.
	 * Called with posted locked.
	 */
	private void update(Request request, Data data, Map<String, Object> user) throws IOException {
		String text = request.param("status", "");
		if (text.trim().isEmpty()) {
			error(request, 403, 170, "Missing required parameter: status.");
			return;
		}
		// Every code point counts as one here. Twitter weights characters and counts each URL at a
		// fixed length, so a status near 280 may pass or fail differently.
		if (text.codePointCount(0, text.length()) > 280) {
			error(request, 403, 186, "Tweet needs to be a bit shorter.");
			return;
		}
		String screenName = Json.string(user, "screen_name", "");
		long inReplyTo = request.longParam("in_reply_to_status_id", 0);
		for (Map<String, Object> tweet : data.tweetsNewestFirst()) {
			if (screenName.equalsIgnoreCase(Json.string(tweet, "user", "")) && !tweet.containsKey("retweet_of")) {
				// Only the user's latest status counts for the duplicate check.
				if (text.equals(Json.string(tweet, "text", null))) {
					error(request, 403, 187, "Status is a duplicate.");
					return;
				}
				break;
			}
		}
		Map<String, Object> record = newTweet(data, screenName);
		record.put("text", text);
		// A reply to an unknown status is posted as a plain status, as Twitter does.
		if (inReplyTo != 0 && data.tweet(inReplyTo) != null) {
			record.put("in_reply_to", inReplyTo);
		} else {
			inReplyTo = 0;
		}
		posted.add(record);
		replies.add(new StandInServer.Reply(Json.number(record, "id", 0), inReplyTo, text, screenName));
		request.sendJson(200, data.status(record));
	}

	/** Ids above every known status, as a new status gets; called with posted locked. */
	private Map<String, Object> newTweet(Data data, String screenName) {
		long id = 0;
		for (Map<String, Object> tweet : data.tweetsNewestFirst()) {
			id = Math.max(id, Json.number(tweet, "id", 0));
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		// New ids are the highest known id plus one, not Twitter's time-based ids, so an id here
		// says nothing about when the status was made.
		record.put("id", id + 1);
		record.put("user", screenName);
		record.put("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		return record;
	}

	private static boolean inRange(Request request, Map<String, Object> tweet) {
		long id = Json.number(tweet, "id", 0);
		long maxId = request.longParam("max_id", 0);
		long sinceId = request.longParam("since_id", 0);
		return (maxId <= 0 || id <= maxId) && (sinceId <= 0 || id > sinceId);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private static String first(String a, String b) {
		return a != null ? a : b;
	}

	private static String urlEncode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static void error(Request request, int status, int code, String message) throws IOException {
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("code", code);
		detail.put("message", message);
		List<Object> errors = new ArrayList<Object>();
		errors.add(detail);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("errors", errors);
		request.sendJson(status, result);
	}

	// ---- data

	private Data readData() throws IOException {
		Object read = server.readJson("twitter.json");
		Map<String, Object> twitter = read == null ? new LinkedHashMap<String, Object>() : Json.object(read);
		List<Map<String, Object>> tweets = new ArrayList<Map<String, Object>>();
		if (twitter.get("tweets") != null) {
			for (Object o : Json.array(twitter.get("tweets"))) {
				tweets.add(Json.object(o));
			}
		}
		synchronized (posted) {
			tweets.addAll(posted);
		}
		tweets.sort(Comparator.comparingLong((Map<String, Object> t) -> Json.number(t, "id", 0)).reversed());
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		if (twitter.get("users") != null) {
			for (Object o : Json.array(twitter.get("users"))) {
				users.add(Json.object(o));
			}
		}
		return new Data(Json.string(twitter, "signed_in_user", ""), users, tweets);
	}

	private Map<String, Object> signedInUser(Data data) {
		return data.userByScreenName(data.signedInUser);
	}

	/** One request's view of twitter.json plus the statuses posted so far. */
	private static final class Data {
		final String signedInUser;
		final List<Map<String, Object>> users;
		final List<Map<String, Object>> tweets;

		Data(String signedInUser, List<Map<String, Object>> users, List<Map<String, Object>> tweets) {
			this.signedInUser = signedInUser;
			this.users = users;
			this.tweets = tweets;
		}

		List<Map<String, Object>> tweetsNewestFirst() {
			return tweets;
		}

		Map<String, Object> userByScreenName(String screenName) {
			for (Map<String, Object> user : users) {
				if (Json.string(user, "screen_name", "").equalsIgnoreCase(screenName)) {
					return user;
				}
			}
			return null;
		}

		Map<String, Object> userById(String id) {
			for (Map<String, Object> user : users) {
				if (Json.string(user, "id", "").equals(id)) {
					return user;
				}
			}
			return null;
		}

		Map<String, Object> tweet(long id) {
			for (Map<String, Object> tweet : tweets) {
				if (Json.number(tweet, "id", 0) == id) {
					return tweet;
				}
			}
			return null;
		}

		/** A retweet's text is "RT @author: " and the original's, as Twitter writes it. */
		String text(Map<String, Object> tweet) {
			if (tweet.containsKey("retweet_of")) {
				Map<String, Object> original = tweet(Json.number(tweet, "retweet_of", 0));
				if (original != null) {
					return "RT @" + Json.string(original, "user", "") + ": " + text(original);
				}
			}
			return Json.string(tweet, "text", "");
		}

		/** The Status object twitter4j reads. */
		Map<String, Object> status(Map<String, Object> tweet) {
			long id = Json.number(tweet, "id", 0);
			String text = text(tweet);
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			status.put("created_at", TWITTER_DATE.format(Instant.parse(Json.string(tweet, "created_at", "1970-01-01T00:00:00Z"))));
			status.put("id", id);
			status.put("id_str", String.valueOf(id));
			status.put("text", text);
			status.put("full_text", text);
			status.put("truncated", false);
			status.put("entities", entities(text));
			status.put("source", "<a href=\"http://localhost:18765/files/page.html\" rel=\"nofollow\">Kansas Directorio</a>");
			if (tweet.containsKey("in_reply_to")) {
				Map<String, Object> repliedTo = tweet(Json.number(tweet, "in_reply_to", 0));
				if (repliedTo != null) {
					Map<String, Object> repliedUser = userByScreenName(Json.string(repliedTo, "user", ""));
					status.put("in_reply_to_status_id", Json.number(repliedTo, "id", 0));
					status.put("in_reply_to_status_id_str", Json.string(repliedTo, "id", ""));
					if (repliedUser != null) {
						status.put("in_reply_to_user_id", Json.number(repliedUser, "id", 0));
						status.put("in_reply_to_screen_name", Json.string(repliedUser, "screen_name", ""));
					}
				}
			}
			Map<String, Object> user = userByScreenName(Json.string(tweet, "user", ""));
			if (user == null) {
				throw new StandInServer.DataException("twitter.json: status " + id + " names unknown user " + tweet.get("user"));
			}
			status.put("user", user(user));
			int retweetCount = 0;
			for (Map<String, Object> other : tweets) {
				if (Json.number(other, "retweet_of", 0) == id) {
					retweetCount++;
				}
			}
			if (tweet.containsKey("retweet_of")) {
				Map<String, Object> original = tweet(Json.number(tweet, "retweet_of", 0));
				if (original == null) {
					throw new StandInServer.DataException("twitter.json: status " + id + " retweets unknown status " + tweet.get("retweet_of"));
				}
				Map<String, Object> originalStatus = status(original);
				status.put("retweeted_status", originalStatus);
				retweetCount = ((Number) originalStatus.get("retweet_count")).intValue();
			}
			status.put("retweet_count", retweetCount);
			status.put("favorite_count", 0);
			status.put("favorited", false);
			// The favorite and retweet flags are fixed here. Even a status the signed-in user
			// retweeted reports retweeted false, while Twitter sets these flags for the
			// authenticating user.
			status.put("retweeted", false);
			// Every status is marked "es", whereas Twitter detects each status's language.
			status.put("lang", "es");
			return status;
		}

		private Map<String, Object> user(Map<String, Object> user) {
			String screenName = Json.string(user, "screen_name", "");
			int statuses = 0;
			for (Map<String, Object> tweet : tweets) {
				if (screenName.equalsIgnoreCase(Json.string(tweet, "user", ""))) {
					statuses++;
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("id", Json.number(user, "id", 0));
			result.put("id_str", Json.string(user, "id", "0"));
			result.put("name", Json.string(user, "name", screenName));
			result.put("screen_name", screenName);
			result.put("location", Json.string(user, "location", ""));
			result.put("description", Json.string(user, "description", ""));
			result.put("protected", false);
			result.put("verified", false);
			result.put("followers_count", Json.number(user, "followers_count", 0));
			result.put("friends_count", Json.number(user, "friends_count", 0));
			result.put("statuses_count", statuses);
			result.put("created_at", TWITTER_DATE.format(Instant.parse(Json.string(user, "created_at", "2010-01-01T00:00:00Z"))));
			result.put("profile_image_url", Json.string(user, "profile_image_url", ""));
			result.put("profile_image_url_https", Json.string(user, "profile_image_url", ""));
			return result;
		}

		/** Hashtags and mentions with their character ranges, as Twitter marks them. */
		private Map<String, Object> entities(String text) {
			List<Object> hashtags = new ArrayList<Object>();
			Matcher m = HASHTAG.matcher(text);
			while (m.find()) {
				Map<String, Object> hashtag = new LinkedHashMap<String, Object>();
				hashtag.put("text", m.group(1));
				hashtag.put("indices", indices(text, m.start(), m.end()));
				hashtags.add(hashtag);
			}
			List<Object> mentions = new ArrayList<Object>();
			m = MENTION.matcher(text);
			while (m.find()) {
				Map<String, Object> mentioned = userByScreenName(m.group(1));
				if (mentioned == null) {
					continue;
				}
				Map<String, Object> mention = new LinkedHashMap<String, Object>();
				mention.put("screen_name", Json.string(mentioned, "screen_name", ""));
				mention.put("name", Json.string(mentioned, "name", ""));
				mention.put("id", Json.number(mentioned, "id", 0));
				mention.put("id_str", Json.string(mentioned, "id", "0"));
				mention.put("indices", indices(text, m.start(), m.end()));
				mentions.add(mention);
			}
			Map<String, Object> entities = new LinkedHashMap<String, Object>();
			entities.put("hashtags", hashtags);
			entities.put("symbols", new ArrayList<Object>());
			entities.put("user_mentions", mentions);
			// Symbols and urls are always empty here, while Twitter fills them with cashtags and
			// with links and their t.co forms.
			entities.put("urls", new ArrayList<Object>());
			return entities;
		}

		/** Twitter counts code points, not UTF-16 units. */
		private static List<Object> indices(String text, int start, int end) {
			List<Object> result = new ArrayList<Object>();
			result.add(text.codePointCount(0, start));
			result.add(text.codePointCount(0, end));
			return result;
		}
	}
}
