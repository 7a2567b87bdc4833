/*
 * Stand-in for the host framework's AbstractActivity: the base of every host screen. It holds
 * the screen's size and Parameters text, and hands the result of a screen that a plug-in
 * started back to that plug-in.
 */
package m.client.android.library.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.HashMap;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.model.NetReqOptions;

public abstract class AbstractActivity extends Activity {

	/** The screen's width and height in pixels. */
	public int nLCD_W;
	public int nLCD_H;

	/** The plug-ins of this screen by class name, and the plug-in that started each request. */
	protected final HashMap<String, PluginInterface> plugins = new HashMap<String, PluginInterface>();
	private final HashMap<Integer, String> pluginRequests = new HashMap<Integer, String>();

	private String params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		nLCD_W = metrics.widthPixels;
		nLCD_H = metrics.heightPixels;
		Parameters startParams = (Parameters) getIntent().getSerializableExtra("PARAMS");
		params = startParams == null ? null : startParams.toString();
		Controller.getInstance().history.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Controller.getInstance().history.remove(this);
	}

	/** The screen's Parameters text: what it was started with, or what a screen it started handed back. */
	public String getParamsHashMap() {
		return params;
	}

	public void startActivityForResultFromPlugin(String pluginClassName, Intent intent, int requestCode) {
		pluginRequests.put(requestCode, pluginClassName);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			params = CommonLibHandler.getInstance().getBackParameter();
		PluginInterface plugin = plugins.get(pluginRequests.remove(requestCode));
		if (plugin != null)
			plugin.onPluginActivityResult(requestCode, resultCode, params);
	}

	public abstract void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions);

	public abstract void responseData(int nDataType, String stTrCode, String otherInfos, String dhRecvData, NetReqOptions netReqOpt);

	public abstract void handlingError(String callerServerName, String trCode, String errCode, String errMessage, NetReqOptions netReqOpt);

	public abstract void onRestoreActivity(Parameters params);

	public abstract void onFinishedCaptureView();

	public abstract void onApplicationWillTerminate();
}
