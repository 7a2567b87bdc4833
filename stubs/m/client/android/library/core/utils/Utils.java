/*
 * Stand-in for the host framework's Utils: a time stamp for file names and JSON reading.
 */
package m.client.android.library.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {

	/** The current time as yyyyMMddHHmmssSSS, which can stand in a file name. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/** The key's value as text, or the default when the key is absent or null. */
	public static String getJsonObjectToString(JSONObject json, String key, String defaultValue) {
		return json.isNull(key) ? defaultValue : json.optString(key);
	}
}
