package com.dravodex.pelbenor.lib.core.model;

import java.io.Serializable;

/**
 * Common superclass of the JSON-backed models. Serializable so that subclasses such as Location
 * can travel as intent extras; it holds no state of its own.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = -2140462183390460431L;

	protected BaseModel() {
	}

	/**
	 * Raised when model JSON lacks a required field or has the wrong type; the cause is usually the
	 * JSONException. Checked, so every parse caller must decide what a bad item means.
	 */
	public static class ModelException extends Exception {

		private static final long serialVersionUID = 5436215981357094781L;

		public ModelException() {
			super();
		}

		public ModelException(Throwable cause) {
			super(cause);
		}
	}
}
