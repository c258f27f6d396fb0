/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services. This part
 * is the maker's per-module data endpoints that the description's custom_parameters point at.
 */
package standin.server;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /modules/<id>/version and /modules/<id>/data, from modules/<id>.json.
 * <p>
 * A list module (EVENTS, LOCATIONS, SONGS, IMAGES, INSTAPIC) file is {"data_version":N,
 * "items":[...], "categories":[...] (LOCATIONS only)}; each item carries the fields the app reads
 * plus "version" (the data version of its last change) and "incremental_type" (ADD, MODIFY or
 * REMOVE; a removed item stays in the file with that type). A FULL download pages through the
 * items that are not removed; an INCREMENTAL one, from current_data_version c, through every item
 * changed after c, removals included, so the app applies exactly the changes it missed.
 * <p>
 * An HTML module file is {"data_version":N, "contents_file":"<name>"} (a file beside it) or
 * {"data_version":N, "contents":"..."}.
 */
final class ModuleDataService {

	/** Items per data page. */
	static final int ITEM_PAGE_SIZE = 10;

	private static final int CODE_NOT_FOUND = 2;

	private final StandInServer server;

	ModuleDataService(StandInServer server) {
		this.server = server;
	}

	void handle(Request request, String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 2 || !parts[0].matches("[0-9]+") || !(parts[1].equals("version") || parts[1].equals("data"))) {
			request.sendJson(404, StandInServer.errorEnvelope(404, "no such module endpoint: " + path));
			return;
		}
		String fileName = "modules/" + parts[0] + ".json";
		Object read = server.readJson(fileName);
		if (read == null) {
			request.sendJson(200, StandInServer.errorEnvelope(CODE_NOT_FOUND, "unknown module " + parts[0]));
			return;
		}
		Map<String, Object> module = Json.object(read);
		boolean html = module.containsKey("contents") || module.containsKey("contents_file");
		long dataVersion = dataVersion(module, html);

		if (parts[1].equals("version")) {
			long current = request.longParam("current_data_version", 0);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("data_version", dataVersion);
			// What the app could fetch: the changes since its version, or everything when it has
			// none or is ahead of the data (the data was rewritten).
			data.put("download_type", !html && current > 0 && current <= dataVersion ? "INCREMENTAL" : "FULL");
			data.put("current_timestamp", timestamp());
			request.sendJson(200, StandInServer.okEnvelope(data));
		} else if (html) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("data_version", dataVersion);
			data.put("contents", contents(fileName, module));
			request.sendJson(200, StandInServer.okEnvelope(data));
		} else {
			request.sendJson(200, StandInServer.okEnvelope(itemsPage(request, fileName, module, dataVersion)));
		}
	}

	private Map<String, Object> itemsPage(Request request, String fileName, Map<String, Object> module, long dataVersion) {
		boolean incremental = "INCREMENTAL".equals(request.param("download_type"));
		long current = request.longParam("current_data_version", 0);

		List<Object> selected = new ArrayList<Object>();
		for (Object o : items(fileName, module)) {
			Map<String, Object> item = Json.object(o);
			boolean removed = "REMOVE".equals(item.get("incremental_type"));
			long version = Json.number(item, "version", 1);
			boolean include;
			if (!incremental || current <= 0) {
				include = !removed;
			} else if (current > dataVersion) {
				// The app is ahead of the data, which was rewritten: every known item, removals
				// too, brings it back in line.
				include = true;
			} else {
				include = version > current;
			}
			if (include) {
				Map<String, Object> wire = Json.object(Json.copy(item));
				wire.remove("version");
				if (!wire.containsKey("incremental_type")) {
					wire.put("incremental_type", "ADD");
				}
				selected.add(wire);
			}
		}

		long offset = Math.max(0, request.longParam("offset", 0));
		List<Object> page = new ArrayList<Object>();
		for (long i = offset; i < selected.size() && page.size() < ITEM_PAGE_SIZE; i++) {
			page.add(selected.get((int) i));
		}

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("current_timestamp", timestamp());
		data.put("data_version", dataVersion);
		data.put("total_items", selected.size());
		if (module.containsKey("categories")) {
			// The app replaces its categories from each download's first page, so every page
			// carries them all.
			data.put("categories", module.get("categories"));
		}
		data.put("items", page);
		return data;
	}

	private static List<Object> items(String fileName, Map<String, Object> module) {
		Object items = module.get("items");
		if (items == null) {
			throw new StandInServer.DataException(fileName + ": \"items\" is missing");
		}
		return Json.array(items);
	}

	/** Never below an item's own version, and at least 1 (0 would mean "never downloaded"). */
	private static long dataVersion(Map<String, Object> module, boolean html) {
		long version = Json.number(module, "data_version", 1);
		if (!html && module.get("items") instanceof List) {
			for (Object o : Json.array(module.get("items"))) {
				if (o instanceof Map) {
					version = Math.max(version, Json.number(Json.object(o), "version", 1));
				}
			}
		}
		return Math.max(1, version);
	}

	private String contents(String fileName, Map<String, Object> module) throws IOException {
		if (module.containsKey("contents")) {
			return Json.string(module, "contents", "");
		}
		String contentsFile = Json.string(module, "contents_file", "");
		if (!contentsFile.matches("[A-Za-z0-9_.-]+") || contentsFile.startsWith(".")) {
			throw new StandInServer.DataException(fileName + ": bad contents_file " + contentsFile);
		}
		String text = server.readText("modules/" + contentsFile);
		if (text == null) {
			throw new StandInServer.DataException(fileName + ": contents_file " + contentsFile + " not found");
		}
		return text;
	}

	/** An opaque mark the app echoes back as last_updated_at. */
	private static String timestamp() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}
}
