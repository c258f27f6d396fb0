package com.dravodex.pelbenor.lib.core.network.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP transport for every download of the library: GET or form POST over
 * HttpURLConnection, handing back the response body as a stream. The caller reads and closes it.
 */
public class WebClient {

	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int READ_TIMEOUT_MS = 60000;
	private static final int MAX_REDIRECTS = 10;
	private static final String CHARSET = "UTF-8";

	private static WebClient _instance = new WebClient();

	public static WebClient getInstance() {
		return _instance;
	}

	private WebClient() {
	}

	/**
	 * getParameters (may be null) are appended to url as a URL-encoded query.
	 */
	public InputStream get(String url, Hashtable<String, String> getParameters) throws WebClientException {
		return request(addQueryParameters(url, getParameters), null);
	}

	/**
	 * getParameters (may be null) go in the query as for get; postParameters (may be null) form
	 * an application/x-www-form-urlencoded body.
	 */
	public InputStream post(String url, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebClientException {
		StringBuilder body = new StringBuilder();
		if (postParameters != null) {
			for (NameValuePair pair : postParameters) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(encode(pair.getName())).append('=').append(encode(pair.getValue() == null ? "" : pair.getValue()));
			}
		}
		try {
			return request(addQueryParameters(url, getParameters), body.toString().getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new WebClientException(e);
		}
	}

	/**
	 * Sends one request (a POST when postBody is not null) and follows redirects by hand, because
	 * HttpURLConnection will not follow one that changes protocol (http to https). As browsers do,
	 * 301/302/303 turn a POST into a GET and 307/308 repeat it.
	 */
	private InputStream request(String url, byte[] postBody) throws WebClientException {
		try {
			URL currentUrl = new URL(url);
			for (int redirects = 0; ; redirects++) {
				HttpURLConnection connection = (HttpURLConnection) currentUrl.openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				connection.setReadTimeout(READ_TIMEOUT_MS);
				if (postBody != null) {
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					connection.setFixedLengthStreamingMode(postBody.length);
					OutputStream outputStream = connection.getOutputStream();
					try {
						outputStream.write(postBody);
					} finally {
						outputStream.close();
					}
				}

				int status = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				if (isRedirect(status) && location != null) {
					if (redirects >= MAX_REDIRECTS) {
						connection.disconnect();
						throw new WebClientException(new IOException("Too many redirects: " + url));
					}
					connection.disconnect();
					currentUrl = new URL(currentUrl, location);
					if (status != 307 && status != 308) {
						postBody = null;
					}
					continue;
				}

				// Callers read the body without looking at the status, so an error answer still
				// hands back whatever body the server sent.
				if (status >= 400) {
					InputStream errorStream = connection.getErrorStream();
					if (errorStream != null) {
						return errorStream;
					}
				}
				return connection.getInputStream();
			}
		} catch (IOException e) {
			throw new WebClientException(e);
		}
	}

	private static boolean isRedirect(int status) {
		return status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER
				|| status == 307 || status == 308;
	}

	/**
	 * Appends "name=value" pairs after "?", or after "&" when url already has a query.
	 */
	private static String addQueryParameters(String url, Hashtable<String, String> parameters) throws WebClientException {
		if (parameters == null || parameters.isEmpty()) {
			return url;
		}
		StringBuilder result = new StringBuilder(url);
		String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			result.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			separator = "&";
		}
		return result.toString();
	}

	private static String encode(String text) throws WebClientException {
		try {
			return URLEncoder.encode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new WebClientException(e);
		}
	}

	/**
	 * Any failure to reach the server or read its answer; the cause is the IOException.
	 */
	public static class WebClientException extends Exception {

		private static final long serialVersionUID = -3702911826093106754L;

		public WebClientException(Throwable cause) {
			super(cause);
		}
	}
}
