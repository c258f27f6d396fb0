/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A minimal JSON reader and writer, because the stand-in may use nothing beyond the JDK. Objects
 * become LinkedHashMap (key order kept, so answers list fields in the data files' order), arrays
 * ArrayList, integral numbers Long, other numbers Double, and JSON null Java null.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/** Parses a whole JSON text; trailing garbage is an error so a broken data file is noticed. */
	static Object parse(String text) {
		Json json = new Json(text);
		json.skipSpace();
		Object value = json.readValue();
		json.skipSpace();
		if (json.pos != text.length()) {
			throw json.error("unexpected text after the value");
		}
		return value;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(Object value) {
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("JSON object expected, found " + describe(value));
		}
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	static List<Object> array(Object value) {
		if (!(value instanceof List)) {
			throw new IllegalArgumentException("JSON array expected, found " + describe(value));
		}
		return (List<Object>) value;
	}

	/** A deep copy, so an answer can be changed without touching what was read. */
	@SuppressWarnings("unchecked")
	static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				result.put(e.getKey(), copy(e.getValue()));
			}
			return result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object o : (List<Object>) value) {
				result.add(copy(o));
			}
			return result;
		}
		return value;
	}

	static String string(Map<String, Object> object, String key, String def) {
		Object value = object.get(key);
		return value == null ? def : value.toString();
	}

	/** Accepts a number or a numeric string, as the app's org.json does. */
	static long number(Map<String, Object> object, String key, long def) {
		Object value = object.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	private static String describe(Object value) {
		return value == null ? "null" : value.getClass().getSimpleName();
	}

	// ---- reading

	private IllegalArgumentException error(String message) {
		int line = 1;
		for (int i = 0; i < pos && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return new IllegalArgumentException("JSON error at line " + line + ": " + message);
	}

	private void skipSpace() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// Besides the four whitespace characters of JSON, a byte-order mark is skipped too, so
			// a data file saved with one still parses.
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\uFEFF') {
				pos++;
			} else {
				break;
			}
		}
	}

	private Object readValue() {
		if (pos >= text.length()) {
			throw error("value expected");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			return readWord("true", Boolean.TRUE);
		case 'f':
			return readWord("false", Boolean.FALSE);
		case 'n':
			return readWord("null", null);
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return readNumber();
			}
			throw error("unexpected character '" + c + "'");
		}
	}

	private Object readWord(String word, Object value) {
		if (!text.startsWith(word, pos)) {
			throw error("unexpected word");
		}
		pos += word.length();
		return value;
	}

	private Map<String, Object> readObject() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return result;
		}
		while (true) {
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw error("object key expected");
			}
			String key = readString();
			skipSpace();
			expect(':');
			skipSpace();
			result.put(key, readValue());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect('}');
			return result;
		}
	}

	private List<Object> readArray() {
		List<Object> result = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ']') {
			pos++;
			return result;
		}
		while (true) {
			skipSpace();
			result.add(readValue());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect(']');
			return result;
		}
	}

	private void expect(char c) {
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw error("'" + c + "' expected");
		}
		pos++;
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				throw error("unterminated escape");
			}
			char e = text.charAt(pos++);
			switch (e) {
			case '"': sb.append('"'); break;
			case '\\': sb.append('\\'); break;
			case '/': sb.append('/'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("short \\u escape");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("bad \\u escape");
				}
				pos += 4;
				break;
			default:
				throw error("bad escape \\" + e);
			}
		}
	}

	private Object readNumber() {
		int start = pos;
		boolean integral = true;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// The scan takes any run of digits, signs, dots and exponent letters, and Long.valueOf
			// or Double.valueOf then checks it: "12" gives Long 12, "1.5e3" gives Double 1500.0,
			// and "1-2" is reported as a bad number. A leading zero, as in "007", gives 7, though
			// standard JSON does not allow it.
			if ((c >= '0' && c <= '9') || c == '-' || c == '+') {
				pos++;
			} else if (c == '.' || c == 'e' || c == 'E') {
				integral = false;
				pos++;
			} else {
				break;
			}
		}
		String number = text.substring(start, pos);
		try {
			if (integral) {
				return Long.valueOf(number);
			}
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error("bad number " + number);
		}
	}

	// ---- writing

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			writeString(sb, (String) value);
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// A whole double whose size is under 1e15 is written without a fraction, so 3.0 comes
			// out as 3 and 2.5 as 2.5.
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				sb.append((long) d);
			} else {
				sb.append(Double.toString(d));
			}
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				writeString(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, list.get(i));
			}
			sb.append(']');
		} else {
			writeString(sb, value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
