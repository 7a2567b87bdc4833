/*
 * Stand-in for the host framework's ClassManager: finds the screens that the app's manifest
 * declares by their simple names.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class ClassManager {

	/** The activity class that the manifest declares under that simple name, or null. */
	public static Class<?> getClass(Context context, String simpleName) {
		try {
			ActivityInfo[] activities = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo info : activities) {
				if (info.name.endsWith("." + simpleName))
					return Class.forName(info.name);
			}
		} catch (Exception e) {
			PLog.printTrace(e);
		}
		Logger.e("No activity " + simpleName + " in the manifest");
		return null;
	}
}
