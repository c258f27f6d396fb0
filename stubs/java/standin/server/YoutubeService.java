/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services. This part
 * is the YouTube Data API v3.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /youtube/v3/channels and /youtube/v3/playlistItems from youtube.json:
 * {"channels":[{"id","username","title","description","uploads_playlist"}],
 * "playlists":[{"id","channel_id","title","videos":[{"video_id","title","description",
 * "published_at","thumbnail_url","thumbnail_width","thumbnail_height"}]}]}, a playlist's videos
 * newest first. Errors have the API's shape: {"error":{"code","message","errors":[...]}}.
 */
final class YoutubeService {

	private static final int DEFAULT_MAX_RESULTS = 5;
	private static final int MAX_MAX_RESULTS = 50;

	private final StandInServer server;

	YoutubeService(StandInServer server) {
		this.server = server;
	}

	void handle(Request request, String path) throws IOException {
		if (!"GET".equals(request.getMethod())) {
			error(request, 405, "methodNotAllowed", "Only GET is supported.");
			return;
		}
		// Any non-empty key is accepted here, unlike the YouTube Data API, which checks the key
		// and refuses one it does not recognise.
		if (request.param("key", "").isEmpty()) {
			error(request, 403, "forbidden", "The request is missing a valid API key.");
			return;
		}
		if (request.param("part", "").isEmpty()) {
			error(request, 400, "required", "Required parameter: part");
			return;
		}
		int maxResults = (int) request.longParam("maxResults", DEFAULT_MAX_RESULTS);
		if (maxResults < 0 || maxResults > MAX_MAX_RESULTS) {
			error(request, 400, "invalidValue", "Invalid value for maxResults: " + maxResults);
			return;
		}
		Object data = server.readJson("youtube.json");
		Map<String, Object> youtube = data == null ? new LinkedHashMap<String, Object>() : Json.object(data);
		if ("channels".equals(path)) {
			channels(request, youtube, maxResults);
		} else if ("playlistItems".equals(path)) {
			playlistItems(request, youtube, maxResults);
		} else {
			error(request, 404, "notFound", "Not Found");
		}
	}

	/** By forUsername (case-insensitive, as the API matches legacy names) or by a list of ids. */
	private void channels(Request request, Map<String, Object> youtube, int maxResults) throws IOException {
		String forUsername = request.param("forUsername");
		String ids = request.param("id");
		// Only forUsername and id are read in this stub. A request filtered only by mine gets this
		// error here, though the YouTube Data API accepts mine for an authorised request and also
		// has other channel filters.
		if ((forUsername == null) == (ids == null)) {
			error(request, 400, "missingRequiredParameter", "Exactly one of forUsername, id or mine is required.");
			return;
		}
		List<String> wantedIds = ids == null ? null : Arrays.asList(ids.split(","));
		List<String> parts = Arrays.asList(request.param("part").split(","));

		List<Object> found = new ArrayList<Object>();
		for (Object o : list(youtube, "channels")) {
			Map<String, Object> channel = Json.object(o);
			boolean match = forUsername != null
					? forUsername.equalsIgnoreCase(Json.string(channel, "username", ""))
					: wantedIds.contains(Json.string(channel, "id", ""));
			if (match && found.size() < Math.max(1, maxResults)) {
				found.add(channelResource(channel, parts));
			}
		}

		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("kind", "youtube#channelListResponse");
		result.put("etag", etag("channels", forUsername, ids));
		result.put("pageInfo", pageInfo(found.size(), found.size()));
		result.put("items", found);
		request.sendJson(200, result);
	}

	private static Map<String, Object> channelResource(Map<String, Object> channel, List<String> parts) {
		String id = Json.string(channel, "id", "");
		Map<String, Object> resource = new LinkedHashMap<String, Object>();
		resource.put("kind", "youtube#channel");
		resource.put("etag", etag("channel", id));
		resource.put("id", id);
		if (parts.contains("snippet")) {
			Map<String, Object> snippet = new LinkedHashMap<String, Object>();
			snippet.put("title", Json.string(channel, "title", ""));
			snippet.put("description", Json.string(channel, "description", ""));
			resource.put("snippet", snippet);
		}
		if (parts.contains("contentDetails")) {
			Map<String, Object> related = new LinkedHashMap<String, Object>();
			related.put("likes", "");
			related.put("uploads", Json.string(channel, "uploads_playlist", ""));
			Map<String, Object> contentDetails = new LinkedHashMap<String, Object>();
			contentDetails.put("relatedPlaylists", related);
			resource.put("contentDetails", contentDetails);
		}
		return resource;
	}

	/** Pages of maxResults; the page token is an opaque form of the next offset. */
	private void playlistItems(Request request, Map<String, Object> youtube, int maxResults) throws IOException {
		String playlistId = request.param("playlistId");
		if (playlistId == null || playlistId.isEmpty()) {
			error(request, 400, "missingRequiredParameter", "No filter selected. Expected one of: playlistId, id");
			return;
		}
		Map<String, Object> playlist = null;
		for (Object o : list(youtube, "playlists")) {
			if (playlistId.equals(Json.string(Json.object(o), "id", null))) {
				playlist = Json.object(o);
			}
		}
		if (playlist == null) {
			error(request, 404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
			return;
		}
		int offset = 0;
		String pageToken = request.param("pageToken");
		if (pageToken != null && !pageToken.isEmpty()) {
			offset = decodeToken(pageToken);
			if (offset < 0) {
				error(request, 400, "invalidPageToken", "The request specifies an invalid page token.");
				return;
			}
		}

		String channelId = Json.string(playlist, "channel_id", "");
		String channelTitle = "";
		for (Object o : list(youtube, "channels")) {
			if (channelId.equals(Json.string(Json.object(o), "id", null))) {
				channelTitle = Json.string(Json.object(o), "title", "");
			}
		}
		List<String> parts = Arrays.asList(request.param("part").split(","));
		List<Object> videos = list(playlist, "videos");
		List<Object> items = new ArrayList<Object>();
		for (int i = offset; i < videos.size() && items.size() < maxResults; i++) {
			items.add(playlistItem(Json.object(videos.get(i)), i, playlistId, channelId, channelTitle, parts));
		}

		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("kind", "youtube#playlistItemListResponse");
		result.put("etag", etag("playlistItems", playlistId, String.valueOf(offset), String.valueOf(videos.size())));
		// Omitted on the last page: the app reads an absent token as "no more".
		if (offset + items.size() < videos.size() && maxResults > 0) {
			result.put("nextPageToken", encodeToken(offset + items.size()));
		}
		if (offset > 0) {
			result.put("prevPageToken", encodeToken(Math.max(0, offset - maxResults)));
		}
		result.put("pageInfo", pageInfo(videos.size(), maxResults));
		result.put("items", items);
		request.sendJson(200, result);
	}

	private static Map<String, Object> playlistItem(Map<String, Object> video, int position, String playlistId, String channelId,
			String channelTitle, List<String> parts) {
		String videoId = Json.string(video, "video_id", "");
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("kind", "youtube#playlistItem");
		item.put("etag", etag("item", playlistId, videoId));
		item.put("id", Base64.getUrlEncoder().withoutPadding().encodeToString((playlistId + "." + videoId).getBytes(StandardCharsets.UTF_8)));
		if (parts.contains("snippet")) {
			Map<String, Object> snippet = new LinkedHashMap<String, Object>();
			snippet.put("publishedAt", Json.string(video, "published_at", ""));
			snippet.put("channelId", channelId);
			snippet.put("title", Json.string(video, "title", ""));
			snippet.put("description", Json.string(video, "description", ""));
			if (video.containsKey("thumbnail_url")) {
				Map<String, Object> thumbnail = new LinkedHashMap<String, Object>();
				thumbnail.put("url", Json.string(video, "thumbnail_url", ""));
				thumbnail.put("width", Json.number(video, "thumbnail_width", 320));
				thumbnail.put("height", Json.number(video, "thumbnail_height", 180));
				// The YouTube Data API gives default, medium and high their own picture and
				// dimensions. This stub puts the same url, width and height under all three keys.
				Map<String, Object> thumbnails = new LinkedHashMap<String, Object>();
				// One picture serves every size the app may ask for.
				thumbnails.put("default", thumbnail);
				thumbnails.put("medium", thumbnail);
				thumbnails.put("high", thumbnail);
				snippet.put("thumbnails", thumbnails);
			}
			snippet.put("channelTitle", channelTitle);
			snippet.put("playlistId", playlistId);
			snippet.put("position", position);
			Map<String, Object> resourceId = new LinkedHashMap<String, Object>();
			resourceId.put("kind", "youtube#video");
			resourceId.put("videoId", videoId);
			snippet.put("resourceId", resourceId);
			item.put("snippet", snippet);
		}
		if (parts.contains("contentDetails")) {
			Map<String, Object> contentDetails = new LinkedHashMap<String, Object>();
			contentDetails.put("videoId", videoId);
			contentDetails.put("videoPublishedAt", Json.string(video, "published_at", ""));
			item.put("contentDetails", contentDetails);
		}
		return item;
	}

	private static List<Object> list(Map<String, Object> object, String key) {
		Object value = object.get(key);
		return value == null ? new ArrayList<Object>() : Json.array(value);
	}

	private static Map<String, Object> pageInfo(int total, int perPage) {
		Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
		pageInfo.put("totalResults", total);
		pageInfo.put("resultsPerPage", perPage);
		return pageInfo;
	}

	static String encodeToken(int offset) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
	}

	/** -1 for a token this server did not make. */
	static int decodeToken(String token) {
		try {
			String text = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
			if (!text.startsWith("offset:")) {
				return -1;
			}
			int offset = Integer.parseInt(text.substring("offset:".length()));
			return offset < 0 ? -1 : offset;
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	private static String etag(String... parts) {
		return Integer.toHexString(Arrays.toString(parts).hashCode()).toUpperCase(Locale.ROOT);
	}

	private static void error(Request request, int status, String reason, String message) throws IOException {
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("message", message);
		detail.put("domain", "youtube.parameter");
		detail.put("reason", reason);
		List<Object> errors = new ArrayList<Object>();
		errors.add(detail);
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("code", status);
		error.put("message", message);
		error.put("errors", errors);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("error", error);
		request.sendJson(status, result);
	}
}
