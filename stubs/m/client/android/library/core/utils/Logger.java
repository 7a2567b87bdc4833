/*
 * Stand-in for the host framework's Logger: writes to the Android log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "mcore";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
