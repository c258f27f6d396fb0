/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services. This part
 * serves the files those services host: icons, photos, songs, the news feed and web pages.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Serves /files/<name> from the data folder's files/ with a Content-Type taken from the name's
 * extension. Names never leave that folder.
 */
final class StaticFiles {

	private StaticFiles() {
	}

	static void handle(Request request, File filesDir, String rawName) throws IOException {
		if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
			request.sendJson(405, StandInServer.errorEnvelope(405, "only GET"));
			return;
		}
		String name = Request.decode(rawName);
		File root = filesDir.getCanonicalFile();
		File file = new File(root, name).getCanonicalFile();
		if (name.isEmpty() || !file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
			request.sendText(404, "text/plain; charset=utf-8", "not found: " + name + "\n");
			return;
		}
		String type = contentType(file.getName());
		byte[] body = Files.readAllBytes(file.toPath());
		if (type.startsWith("text/") || type.contains("xml") || type.contains("json")) {
			// Text files carry absolute URLs (the feed's images, pages' links): sendText points
			// them at this server's port.
			request.sendText(200, type, new String(body, "UTF-8"));
		} else {
			request.sendBytes(200, type, body);
		}
	}

	static String contentType(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		String ext = lower.substring(lower.lastIndexOf('.') + 1);
		switch (ext) {
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "wav":
			return "audio/wav";
		case "mp3":
			return "audio/mpeg";
		case "ogg":
			return "audio/ogg";
		case "xml":
		case "rss":
			return "application/rss+xml; charset=utf-8";
		case "html":
		case "htm":
			return "text/html; charset=utf-8";
		case "css":
			return "text/css; charset=utf-8";
		case "json":
			return "application/json; charset=utf-8";
		case "txt":
			return "text/plain; charset=utf-8";
		default:
			return "application/octet-stream";
		}
	}
}
