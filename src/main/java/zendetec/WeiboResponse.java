/*
 * Base for parsed server responses, with static helpers that turn JSON fields and cached strings
 * into dates, booleans and ids; on bad input each returns null, false or -1 instead of throwing.
 */
package zendetec;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import zendetec.http.Response;

/**
 * 服务器回应的基类，以及解析回应字段的公用方法。
 */
public class WeiboResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 公开接口的时间格式，也是 Date.toString() 的格式 */
	static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

	public WeiboResponse() {
	}

	public WeiboResponse(Response res) throws WeiboException {
	}

	static Date parseDate(String str) {
		if (str == null || str.length() == 0)
			return null;
		try {
			// A new SimpleDateFormat is built on each call, so no instance is shared across
			// threads; Locale.US lets English day and month names parse whatever the device locale
			// is.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	static String getString(JSONObject json, String name) {
		// isNull is true for a missing key and for JSON null, so both return null instead of the
		// text "null".
		return json.isNull(name) ? null : json.optString(name, null);
	}

	/** 缓存里的布尔值有 1/0 和 "true"/"false" 两种写法 */
	static boolean parseBoolean(String str) {
		return "1".equals(str) || "true".equalsIgnoreCase(str);
	}

	/** 缓存里的 id 为空时表示“没有” */
	static long parseId(String str) {
		if (str == null || str.length() == 0 || str.equals("null"))
			return -1;
		try {
			// Surrounding spaces are trimmed, so " 42" gives 42; text that is not a number, such
			// as "abc", gives -1.
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
