/*
 * Stand-in for the host framework's PluginInterface: the base of a plug-in that the host
 * creates for one of its web screens.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.webkit.WebView;

import m.client.android.library.core.view.AbstractActivity;

public class PluginInterface {

	public AbstractActivity callerObject;
	public WebView webView;

	public PluginInterface(AbstractActivity callerObject, WebView webView) {
		this.callerObject = callerObject;
		this.webView = webView;
	}

	public void onPluginCreate(Activity activity) {
	}

	/** Gets the result of a screen that the plug-in started; data is the back parameter's text. */
	public void onPluginActivityResult(int requestCode, int resultCode, String data) {
	}
}
