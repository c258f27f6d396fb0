package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.shadows.ShadowWebView;

/**
 * The part of the platform's web engine the start plays. Robolectric's WebView only records what it
 * is asked to load; this fetches each new http(s) page, follows its redirects as the engine would
 * (asking the view's WebViewClient whether the app takes each new address), reports the page's
 * start, error and finish to that client, and keeps the page's text and links for the screen.
 */
final class WebEngine {

	/** What one web view has loaded and shows. */
	private static final class Page {
		Object url, data, dataWithBase;
		String shown = "(blank)";
		final List<String[]> links = new ArrayList<>();
	}

	private final Map<WebView, Page> pages = new WeakHashMap<>();

	/** Takes up the loads the app asked of this view since the last call; true if there was one. */
	boolean follow(WebView view) {
		ShadowWebView s = shadowOf(view);
		Page page = pages.computeIfAbsent(view, v -> new Page());
		boolean loaded = false;
		if (s.getLastLoadedUrl() != null && s.getLastLoadedUrl() != page.url) {
			page.url = s.getLastLoadedUrl();
			navigate(view, page, s.getLastLoadedUrl());
			loaded = true;
		}
		ShadowWebView.LoadDataWithBaseURL based = s.getLastLoadDataWithBaseURL();
		if (based != null && based != page.dataWithBase) {
			page.dataWithBase = based;
			show(view, page, based.historyUrl != null ? based.historyUrl : "about:blank", based.baseUrl, based.data);
			loaded = true;
		}
		ShadowWebView.LoadData data = s.getLastLoadData();
		if (data != null && data != page.data) {
			page.data = data;
			show(view, page, "about:blank", null, data.data);
			loaded = true;
		}
		return loaded;
	}

	/** Prints what the view shows; its links are tappable as a finger on a link would be. */
	void describe(WebView view, Screen screen, boolean live) {
		Page page = pages.get(view);
		String asked = shadowOf(view).getLastLoadedUrl();
		if (asked != null && (page == null || asked != page.url)) {
			screen.line("web: loading " + asked);
			return;
		}
		screen.line("web: " + (page == null ? "(blank)" : page.shown));
		for (String[] link : page == null ? new ArrayList<String[]>() : page.links) {
			screen.item("link: " + link[0], view, () -> open(view, link[1]), live);
		}
	}

	/** A link followed in the page: the app may take it, else the view goes there. */
	private static void open(WebView view, String url) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
			view.loadUrl(url);
		}
	}

	private void navigate(WebView view, Page page, String url) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		for (int hop = 0; hop < 20; hop++) {
			String scheme = String.valueOf(Uri.parse(url).getScheme()).toLowerCase();
			if (!scheme.equals("http") && !scheme.equals("https")) {
				fail(view, page, url, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
				return;
			}
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				// The engine takes each redirect itself, so that the app sees it.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				int code = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				if (code / 100 == 3 && location != null) {
					url = URI.create(url).resolve(location).toString();
					if (client != null && client.shouldOverrideUrlLoading(view, url)) {
						page.shown = "(the app took " + url + ")";
						page.links.clear();
						return;
					}
					continue;
				}
				InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
				String html = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
				show(view, page, url, url, html);
			} catch (IOException e) {
				fail(view, page, url, e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
						: e instanceof ConnectException ? WebViewClient.ERROR_CONNECT
						: e instanceof SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT : WebViewClient.ERROR_UNKNOWN, e.toString());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return;
		}
		fail(view, page, url, WebViewClient.ERROR_REDIRECT_LOOP, "net::ERR_TOO_MANY_REDIRECTS");
	}

	private static void fail(WebView view, Page page, String url, int code, String description) {
		page.shown = url + " (could not be loaded: " + description + ")";
		page.links.clear();
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client != null) {
			client.onPageStarted(view, url, null);
			client.onReceivedError(view, code, description, url);
			client.onPageFinished(view, url);
		}
	}

	private static void show(WebView view, Page page, String url, String base, String html) {
		Document doc = Jsoup.parse(html == null ? "" : html, base == null ? "" : base);
		page.shown = (url.equals("about:blank") ? "" : url + " | ") + Screen.cut(doc.text());
		page.links.clear();
		for (Element a : doc.select("a[href]")) {
			String href = a.attr("abs:href").isEmpty() ? a.attr("href") : a.attr("abs:href");
			if (!href.startsWith("javascript:") && page.links.size() < 20) {
				page.links.add(new String[] {a.text().isEmpty() ? href : Screen.cut(a.text()), href});
			}
		}
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client != null) {
			client.onPageStarted(view, url, null);
			client.onPageFinished(view, url);
		}
	}
}
