/*
 * Stand-in for the host framework's CommonLibUtil: the page's key/value storage and the user
 * config (both kept in SharedPreferences), screen orientation and string resources by name.
 */
package m.client.android.library.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public class CommonLibUtil {

	/** The SharedPreferences files of the page's storage and of the user config. */
	public static final String STORAGE = "storage";
	public static final String USER_CONFIG = "user_config";

	public static String getVariableFromStorage(String key, Context context) {
		return preferences(context, STORAGE).getString(key, "");
	}

	public static String getUserConfigInfomation(String key, Context context) {
		return preferences(context, USER_CONFIG).getString(key, "");
	}

	public static void setUserConfigInfomation(String key, String value, Context context) {
		preferences(context, USER_CONFIG).edit().putString(key, value).commit();
	}

	/** "LAND" turns the screen to landscape; anything else, "PORT" among them, to portrait. */
	public static void setOrientation(Activity activity, String orientation) {
		activity.setRequestedOrientation("LAND".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static String getResourceString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	private static SharedPreferences preferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
