// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.FetcherException: hands on
// to the served rome:rome-fetcher:1.0 (com.sun.syndication.fetcher.FetcherException).
package com.google.code.rome.android.repackaged.com.sun.syndication.fetcher;

/**
 * The feed could not be fetched (e.g. an HTTP error status). Carries ROME's own exception as its
 * cause and its response code.
 */
public class FetcherException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int responseCode;

	public FetcherException(com.sun.syndication.fetcher.FetcherException cause) {
		super(cause.getMessage(), cause);
		this.responseCode = cause.getResponseCode();
	}

	public int getResponseCode() {
		return responseCode;
	}
}
