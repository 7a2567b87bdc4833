/*
 * Stand-in for the host framework's PLog: tagged messages and stack traces to the Android log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

public class PLog {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	/** Logs the throwable's stack trace; a null one is passed over. */
	public static void printTrace(Throwable throwable) {
		if (throwable != null)
			Log.e("mcore", Log.getStackTraceString(throwable));
	}
}
