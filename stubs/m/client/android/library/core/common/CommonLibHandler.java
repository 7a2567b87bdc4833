/*
 * Stand-in for the host framework's CommonLibHandler: the app's name, its files directories,
 * and the Parameters text that the last screen handed back.
 */
package m.client.android.library.core.common;

import android.content.Context;

public class CommonLibHandler {

	private static final CommonLibHandler instance = new CommonLibHandler();

	/** The app's label, set when the host starts. */
	public String g_strAppName = "";

	private String backParameter;

	public static CommonLibHandler getInstance() {
		return instance;
	}

	public String getExternalFilesDir(Context context) {
		return context.getExternalFilesDir(null).getPath();
	}

	public String getInternalFileDir(Context context) {
		return context.getFilesDir().getPath();
	}

	public String getBackParameter() {
		return backParameter;
	}

	public void setBackParameter(String backParameter) {
		this.backParameter = backParameter;
	}
}
