// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.io.FeedException: hands on to the
// served rome:rome:1.0 (com.sun.syndication.io.FeedException).
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

/**
 * The feed could not be parsed. Carries ROME's own exception as its cause.
 */
public class FeedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeedException(String message, Throwable cause) {
		super(message, cause);
	}
}
