package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The part of the platform's web engine the start plays. Robolectric's WebView only records what it
 * is asked to load; this fetches each new http(s) page, follows its redirects as the engine would
 * (asking the view's WebViewClient whether the app takes each new address), reports the page's
 * start, error and finish to that client, and keeps the page's text and links for the screen.
 * Each page shown becomes an entry of the view's history, which the app may step back through.
 * The stand-in server speaks plain HTTP: an https address on it is taken as a site whose
 * certificate is not trusted (self-signed), reported to onReceivedSslError and, if the app
 * proceeds, fetched over HTTP.
 */
final class WebEngine {

	/** The engine's part of a web view that Robolectric's shadow lacks: page titles and history steps. */
	@Implements(WebView.class)
	public static class EngineView extends ShadowWebView {
		String title;

		@Implementation
		@Override
		protected String getTitle() {
			return title;
		}

		@Implementation
		protected boolean canGoBackOrForward(int steps) {
			WebBackForwardList history = copyBackForwardList();
			int to = history.getCurrentIndex() + steps;
			return to >= 0 && to < history.getSize();
		}
	}

	/** One entry of a view's history: its address and what it showed. */
	private static final class Entry {
		final String url, shown, title;
		final List<String[]> links;

		Entry(String url, String shown, String title, List<String[]> links) {
			this.url = url;
			this.shown = shown;
			this.title = title;
			this.links = new ArrayList<>(links);
		}
	}

	/** What one web view has loaded and shows. */
	private static final class Page {
		Object url, data, dataWithBase;
		String shown = "(blank)";
		final List<String[]> links = new ArrayList<>();
		final List<Entry> history = new ArrayList<>();
		int at = -1;
		/** An https address the app let through despite its certificate, still to be loaded. */
		String proceed;
	}

	private static final String UNTRUSTED_HOST = "localhost";

	/** The stand-in site's self-signed certificate (CN=localhost, O=Stand-in server, 2025 to 2034). */
	private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
			+ "MIIBczCCARqgAwIBAgIJALvi3+VvHHJMMAoGCCqGSM49BAMCMC4xGDAWBgNVBAoT\n"
			+ "D1N0YW5kLWluIHNlcnZlcjESMBAGA1UEAxMJbG9jYWxob3N0MB4XDTI1MDEwMTEy\n"
			+ "MTMwOVoXDTM0MTIzMDEyMTMwOVowLjEYMBYGA1UEChMPU3RhbmQtaW4gc2VydmVy\n"
			+ "MRIwEAYDVQQDEwlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQg\n"
			+ "MCQ44y4ZVjj6iZGdDYhlha+N9smcLY1BhOJkrIzAnRMbm4WlftwdnYLbAjQ6KgTK\n"
			+ "LFYPwXpVxW2/MCUmtjWZoyEwHzAdBgNVHQ4EFgQU+rDPUoiIyu6Vl3ceeh67hXAG\n"
			+ "J1swCgYIKoZIzj0EAwIDRwAwRAIgH4fh0eB1RC9P34VhQ9iT/Wr0IlN6TRjrT3RC\n"
			+ "wqaYRdgCIAxgwTjf1d/TCdxl6OnTUaWrp0HHAC8dU1DphuxkgzzT\n"
			+ "-----END CERTIFICATE-----\n";

	private final Map<WebView, Page> pages = new WeakHashMap<>();

	/** Takes up the loads the app asked of this view since the last call; true if there was one. */
	boolean follow(WebView view) {
		ShadowWebView s = shadowOf(view);
		Page page = pages.computeIfAbsent(view, v -> new Page());
		boolean loaded = false;
		int at = view.copyBackForwardList().getCurrentIndex();
		if (at != page.at && at >= 0 && at < page.history.size()) {
			// The app stepped through the history: that entry shows again.
			page.at = at;
			revisit(view, page, page.history.get(at));
			loaded = true;
		}
		if (s.getLastLoadedUrl() != null && s.getLastLoadedUrl() != page.url) {
			page.url = s.getLastLoadedUrl();
			navigate(view, page, s.getLastLoadedUrl(), false);
			loaded = true;
		}
		if (page.proceed != null) {
			String url = page.proceed;
			page.proceed = null;
			navigate(view, page, url, true);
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
			// A string of its own: follow tells loads apart by instance, and the link may be the one last loaded.
			view.loadUrl(new String(url));
		}
	}

	private void navigate(WebView view, Page page, String url, boolean trusted) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		for (int hop = 0; hop < 20; hop++) {
			String scheme = String.valueOf(Uri.parse(url).getScheme()).toLowerCase();
			if (!scheme.equals("http") && !scheme.equals("https")) {
				fail(view, page, url, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
				return;
			}
			boolean untrusted = scheme.equals("https") && UNTRUSTED_HOST.equals(Uri.parse(url).getHost());
			if (untrusted && !trusted) {
				untrusted(view, page, url);
				return;
			}
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(untrusted ? "http" + url.substring(5) : url).openConnection();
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

	/**
	 * The certificate of an https page on the stand-in is self-signed: the app's client decides;
	 * proceed loads the page at the next follow, cancel leaves the view as it was.
	 */
	private static void untrusted(WebView view, Page page, String url) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		SslCertificate certificate;
		try {
			certificate = new SslCertificate((X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(CERTIFICATE.getBytes(StandardCharsets.US_ASCII))));
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				page.proceed = url;
			}

			@Override
			public void cancel() {
			}
		};
		if (client != null) {
			client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
		}
	}

	private static void fail(WebView view, Page page, String url, int code, String description) {
		page.shown = url + " (could not be loaded: " + description + ")";
		page.links.clear();
		commit(view, page, url, url);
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
		commit(view, page, url, doc.title().isEmpty() ? url : doc.title());
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client != null) {
			client.onPageStarted(view, url, null);
			client.onPageFinished(view, url);
		}
	}

	/** The page now shown becomes the view's current history entry (any forward entries go). */
	private static void commit(WebView view, Page page, String url, String title) {
		ShadowWebView s = shadowOf(view);
		if (s instanceof EngineView) {
			((EngineView) s).title = title;
		}
		s.pushEntryToHistory(url);
		page.history.subList(page.at + 1, page.history.size()).clear();
		page.history.add(new Entry(url, page.shown, title, page.links));
		page.at = page.history.size() - 1;
	}

	/** An entry of the history shows again, as the engine shows a page from its cache. */
	private static void revisit(WebView view, Page page, Entry entry) {
		page.shown = entry.shown;
		page.links.clear();
		page.links.addAll(entry.links);
		ShadowWebView s = shadowOf(view);
		if (s instanceof EngineView) {
			((EngineView) s).title = entry.title;
		}
		WebViewClient client = s.getWebViewClient();
		if (client != null) {
			client.onPageStarted(view, entry.url, null);
			client.onPageFinished(view, entry.url);
		}
	}
}
