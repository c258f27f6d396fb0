/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services. This part
 * is the maker's /services/ endpoints.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The maker's endpoints under /services/: the app description in pages of modules, its version,
 * push registrations, sign-in, a user's apps and app search. Apps live in apps/<code>.json:
 * {"app_description":{...,"root_module_id":N}, "modules":[...]}, each non-root module naming its
 * "parent_id" and "position"; the wire's "ancestry" and "module_count" are worked out here.
 * Users live in users.json: {"users":[{"user_id","email","code","apps":[codes]}]}.
 */
final class MakerService {

	/** Modules per app_description2 page. */
	static final int MODULE_PAGE_SIZE = 20;

	private static final int CODE_NOT_FOUND = 2;
	private static final int CODE_BAD_REQUEST = 3;

	private final StandInServer server;

	MakerService(StandInServer server) {
		this.server = server;
	}

	void handle(Request request, String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length == 3 && "common".equals(parts[0]) && "app_description2".equals(parts[1])) {
			appDescription2(request, parts[2]);
		} else if (parts.length == 3 && "common".equals(parts[0]) && "app_version".equals(parts[1])) {
			appVersion(request, parts[2]);
		} else if (parts.length == 2 && "notifications".equals(parts[0]) && "send_android_device_info".equals(parts[1])) {
			sendAndroidDeviceInfo(request);
		} else if (parts.length == 2 && "common".equals(parts[0]) && "authenticate2".equals(parts[1])) {
			authenticate2(request);
		} else if (parts.length == 2 && "common".equals(parts[0]) && "user_apps2".equals(parts[1])) {
			userApps2(request);
		} else if (parts.length == 2 && "common".equals(parts[0]) && "search".equals(parts[1])) {
			search(request);
		} else {
			request.sendJson(404, StandInServer.errorEnvelope(404, "no such service: " + path));
		}
	}

	// ---- app_description2 and app_version

	private void appDescription2(Request request, String appCode) throws IOException {
		Map<String, Object> app = readApp(appCode);
		if (app == null) {
			request.sendJson(200, StandInServer.errorEnvelope(CODE_NOT_FOUND, "unknown application " + appCode));
			return;
		}
		Map<String, Object> description = Json.object(Json.copy(app.get("app_description")));
		List<Map<String, Object>> modules = wireModules(appCode, app, description);
		description.put("module_count", modules.size());

		// The offset is the number of modules the app already holds; past the end the page is
		// empty, which ends the app's loop.
		long offset = Math.max(0, request.longParam("module_offset", 0));
		List<Object> page = new ArrayList<Object>();
		for (long i = offset; i < modules.size() && page.size() < MODULE_PAGE_SIZE; i++) {
			page.add(modules.get((int) i));
		}

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("app_description", description);
		data.put("modules", page);
		request.sendJson(200, StandInServer.okEnvelope(data));
	}

	private void appVersion(Request request, String appCode) throws IOException {
		Map<String, Object> app = readApp(appCode);
		if (app == null) {
			request.sendJson(200, StandInServer.errorEnvelope(CODE_NOT_FOUND, "unknown application " + appCode));
			return;
		}
		Map<String, Object> description = Json.object(app.get("app_description"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// The same field app_description2 serves, so an edited version is an update for the app.
		data.put("version", Json.number(description, "version", 1));
		request.sendJson(200, StandInServer.okEnvelope(data));
	}

	/**
	 * The modules as the wire carries them: the data's parent_id becomes "ancestry" (the ids from
	 * the root down to the parent, joined by "/"); the root keeps neither.
	 */
	private List<Map<String, Object>> wireModules(String appCode, Map<String, Object> app, Map<String, Object> description) {
		String rootId = Json.string(description, "root_module_id", null);
		if (rootId == null) {
			throw new StandInServer.DataException("apps/" + appCode + ".json: app_description.root_module_id is missing");
		}
		List<Object> modules = Json.array(app.get("modules"));
		Map<String, Map<String, Object>> byId = new HashMap<String, Map<String, Object>>();
		for (Object o : modules) {
			Map<String, Object> module = Json.object(o);
			String id = Json.string(module, "id", null);
			if (id == null || byId.put(id, module) != null) {
				throw new StandInServer.DataException("apps/" + appCode + ".json: module id missing or repeated: " + id);
			}
		}
		if (!byId.containsKey(rootId)) {
			throw new StandInServer.DataException("apps/" + appCode + ".json: root module " + rootId + " is not among the modules");
		}

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Object o : modules) {
			Map<String, Object> module = Json.object(Json.copy(o));
			String id = Json.string(module, "id", null);
			module.remove("parent_id");
			if (!id.equals(rootId)) {
				module.put("ancestry", ancestry(appCode, byId, rootId, id));
			}
			result.add(module);
		}
		return result;
	}

	private static String ancestry(String appCode, Map<String, Map<String, Object>> byId, String rootId, String id) {
		List<String> chain = new ArrayList<String>();
		Set<String> seen = new HashSet<String>();
		String current = id;
		while (!current.equals(rootId)) {
			if (!seen.add(current)) {
				throw new StandInServer.DataException("apps/" + appCode + ".json: modules' parents form a loop at " + current);
			}
			String parent = Json.string(byId.get(current), "parent_id", null);
			if (parent == null || !byId.containsKey(parent)) {
				throw new StandInServer.DataException("apps/" + appCode + ".json: module " + current + " has no known parent_id");
			}
			chain.add(0, parent);
			current = parent;
		}
		return String.join("/", chain);
	}

	private Map<String, Object> readApp(String appCode) throws IOException {
		if (!appCode.matches("[0-9]+")) {
			return null;
		}
		Object app = server.readJson("apps/" + appCode + ".json");
		return app == null ? null : Json.object(app);
	}

	private List<Map<String, Object>> allApps() throws IOException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String[] names = server.dataFile("apps").list();
		if (names == null) {
			return result;
		}
		Arrays.sort(names);
		for (String name : names) {
			if (name.matches("[0-9]+\\.json")) {
				result.add(readApp(name.substring(0, name.length() - ".json".length())));
			}
		}
		return result;
	}

	// ---- send_android_device_info

	private void sendAndroidDeviceInfo(Request request) throws IOException {
		String applicationCode = request.param("application_code", "");
		String deviceId = request.param("device_id", "");
		String registrationId = request.param("registration_id", "");
		if (!"POST".equals(request.getMethod())) {
			request.sendJson(405, StandInServer.errorEnvelope(405, "POST expected"));
			return;
		}
		if (deviceId.isEmpty() || registrationId.isEmpty()) {
			request.sendJson(200, StandInServer.errorEnvelope(CODE_BAD_REQUEST, "device_id and registration_id are required"));
			return;
		}
		if (readApp(applicationCode) == null) {
			request.sendJson(200, StandInServer.errorEnvelope(CODE_NOT_FOUND, "unknown application " + applicationCode));
			return;
		}
		server.registerDevice(Integer.parseInt(applicationCode), deviceId, registrationId);
		request.sendJson(200, StandInServer.okEnvelope(new LinkedHashMap<String, Object>()));
	}

	// ---- authenticate2, user_apps2, search

	/**
	 * Sign-in is a plain stand-in: any non-empty email signs in (the password is not checked).
	 * A user known in users.json also gets its user_id and code, which user_apps2 accepts.
	 */
	private void authenticate2(Request request) throws IOException {
		String email = request.param("email", "").trim();
		if (email.isEmpty()) {
			request.sendJson(200, StandInServer.errorEnvelope(CODE_BAD_REQUEST, "email is required"));
			return;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("email", email);
		Map<String, Object> user = findUser(null, email, null);
		if (user != null) {
			data.put("user_id", Json.number(user, "user_id", 0));
			if (user.containsKey("code")) {
				data.put("code", Json.string(user, "code", ""));
			}
		}
		request.sendJson(200, StandInServer.okEnvelope(data));
	}

	private void userApps2(Request request) throws IOException {
		Map<String, Object> user = findUser(request.param("user_id"), request.param("email"), request.param("code"));
		List<Object> summaries = new ArrayList<Object>();
		if (user != null && user.get("apps") != null) {
			for (Object code : Json.array(user.get("apps"))) {
				Map<String, Object> app = readApp(String.valueOf(code));
				if (app != null) {
					summaries.add(summary(app));
				}
			}
		}
		request.sendJson(200, StandInServer.okEnvelope(summaryList(summaries)));
	}

	private void search(Request request) throws IOException {
		String query = request.param("query_string", "").trim().toLowerCase(Locale.ROOT);
		List<Object> summaries = new ArrayList<Object>();
		for (Map<String, Object> app : allApps()) {
			String title = Json.string(Json.object(app.get("app_description")), "title", "");
			if (title.toLowerCase(Locale.ROOT).contains(query)) {
				summaries.add(summary(app));
			}
		}
		request.sendJson(200, StandInServer.okEnvelope(summaryList(summaries)));
	}

	/**
	 * The user named by id, else by email (case-insensitive). A code, when sent, must match the
	 * user's, so a stale code lists nothing.
	 */
	private Map<String, Object> findUser(String userId, String email, String code) throws IOException {
		Object users = server.readJson("users.json");
		if (users == null) {
			return null;
		}
		for (Object o : Json.array(Json.object(users).get("users"))) {
			Map<String, Object> user = Json.object(o);
			boolean match = userId != null
					? userId.equals(Json.string(user, "user_id", null))
					: email != null && email.equalsIgnoreCase(Json.string(user, "email", ""));
			if (match) {
				if (code != null && user.containsKey("code") && !code.equals(Json.string(user, "code", ""))) {
					return null;
				}
				return user;
			}
		}
		return null;
	}

	private static Map<String, Object> summary(Map<String, Object> app) {
		Map<String, Object> description = Json.object(app.get("app_description"));
		Map<String, Object> summary = new LinkedHashMap<String, Object>();
		summary.put("code", Json.number(description, "code", 0));
		summary.put("title", Json.string(description, "title", ""));
		summary.put("icon_url", Json.string(description, "icon_url", ""));
		return summary;
	}

	private static Map<String, Object> summaryList(List<Object> summaries) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("app_description_summary_list", summaries);
		return data;
	}

	/** Twitter consumer keys of every app (extra_params 13+14), for the Twitter stand-in's check. */
	Set<String> twitterConsumerKeys() throws IOException {
		Set<String> keys = new HashSet<String>();
		for (Map<String, Object> app : allApps()) {
			Object extra = Json.object(app.get("app_description")).get("extra_params");
			if (extra instanceof Map) {
				String key = joinExtraParam(Json.object(extra), "custom_param_13", "custom_param_14", 4);
				if (!key.isEmpty()) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	/** The app's rule for a value kept in two extra params: both parts lose their last n chars. */
	static String joinExtraParam(Map<String, Object> extra, String a, String b, int n) {
		String partA = Json.string(extra, a, "");
		String partB = Json.string(extra, b, "");
		if (partA.isEmpty() || partB.isEmpty()) {
			return "";
		}
		return (partA.length() > n ? partA.substring(0, partA.length() - n) : "")
				+ (partB.length() > n ? partB.substring(0, partB.length() - n) : "");
	}
}
