package com.dravodex.pelbenor.lib.core.helper;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Small text helpers shared by views, models and services.
 */
public class StringHelper {

	/**
	 * True for null or "". Whitespace counts as content, so "@name " is not empty.
	 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Strips carriage returns and line feeds so a multi-line address fits a one-line label. Each
	 * line break becomes one space so the words on either side do not run together; null stays
	 * null.
	 */
	public static String removeCarryReturn(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("[ \\t]*[\\r\\n]+[ \\t]*", " ").trim();
	}

	/**
	 * Lower-case ASCII words joined by "-": accents are dropped (an accented "e" becomes "e") and
	 * every other run of characters that is not a letter or digit becomes one "-", none at the
	 * ends. The result names a folder, so it must hold no path separators or spaces.
	 */
	public static String slugify(String text) {
		if (text == null) {
			return "";
		}
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		String withoutAccents = decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		String slug = withoutAccents.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
		return slug.replaceAll("^-+|-+$", "");
	}
}
