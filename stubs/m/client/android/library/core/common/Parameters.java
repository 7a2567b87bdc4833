/*
 * Stand-in for the host framework's Parameters (the host itself is not served by any
 * registry): named values that travel between screens, and as text through toString().
 */
package m.client.android.library.core.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Parameters implements Serializable {

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public Parameters() {
	}

	/** Reads back the text that toString() gives; empty or unreadable text gives no values. */
	public Parameters(String text) {
		if (text == null || text.length() == 0)
			return;
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!json.isNull(key))
					params.put(key, json.get(key));
			}
		} catch (JSONException e) {
		}
	}

	public void putParam(String key, Object value) {
		params.put(key, value);
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	@Override
	public String toString() {
		return new JSONObject(params).toString();
	}
}
