// Stand-in for Google Play Services (analytics,
// com.google.android.gms.analytics.StandardExceptionParser): not served by any registry here. Only
// the members GoogleAnalyticsHelper calls.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns an exception into a short description: the root cause's class, the most telling stack
 * frame (the first in the app's or the given packages, else the first) and the thread's name.
 */
public class StandardExceptionParser {

	private final List<String> packages = new ArrayList<String>();

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
		if (context != null) {
			packages.add(context.getPackageName());
		}
		if (additionalPackages != null) {
			for (String name : additionalPackages) {
				if (name != null && name.length() > 0) {
					packages.add(name);
				}
			}
		}
	}

	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}

		StringBuilder description = new StringBuilder();
		description.append(cause == null ? "null" : cause.getClass().getSimpleName());

		StackTraceElement frame = cause == null ? null : bestFrame(cause.getStackTrace());
		if (frame != null) {
			String className = frame.getClassName();
			String simpleName = className.substring(className.lastIndexOf('.') + 1);
			description.append(" (@").append(simpleName).append(':')
					.append(frame.getMethodName()).append(':')
					.append(frame.getLineNumber()).append(')');
		}
		if (threadName != null) {
			description.append(" {").append(threadName).append('}');
		}
		return description.toString();
	}

	private StackTraceElement bestFrame(StackTraceElement[] frames) {
		if (frames == null || frames.length == 0) {
			return null;
		}
		for (StackTraceElement frame : frames) {
			for (String name : packages) {
				if (frame.getClassName().startsWith(name)) {
					return frame;
				}
			}
		}
		return frames[0];
	}
}
