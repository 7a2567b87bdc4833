/*
 * Stand-in for the host framework's web screen: it holds the page's WebView, creates the
 * drawing plug-in for it, registers the plug-in with the page and starts it.
 */
package m.client.android.library.core.view;

import android.os.Bundle;
import android.webkit.WebView;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.model.NetReqOptions;
import m.client.library.plugin.drawing.WNInterfaceDrawing;

public class WebScreenActivity extends AbstractActivity {

	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonLibHandler.getInstance().g_strAppName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);

		WNInterfaceDrawing plugin = new WNInterfaceDrawing(this, webView);
		plugins.put(plugin.getClass().getName(), plugin);
		webView.addJavascriptInterface(plugin, "WNInterfaceDrawing");
		plugin.onPluginCreate(this);
	}

	@Override
	public void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions) {
	}

	@Override
	public void responseData(int nDataType, String stTrCode, String otherInfos, String dhRecvData, NetReqOptions netReqOpt) {
	}

	@Override
	public void handlingError(String callerServerName, String trCode, String errCode, String errMessage, NetReqOptions netReqOpt) {
	}

	@Override
	public void onRestoreActivity(Parameters params) {
	}

	@Override
	public void onFinishedCaptureView() {
	}

	@Override
	public void onApplicationWillTerminate() {
	}
}
