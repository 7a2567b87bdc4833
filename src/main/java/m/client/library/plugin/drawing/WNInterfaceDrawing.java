/*
 * Exposes JavaScript-callable entry points that open a native drawing screen from a WebView and
 * return its result to a page callback. Both entry points parse a JSON command and fill defaults
 * for format, privacy, orientation and UI type. They then start an activity that ClassManager
 * looks up by name: ImageDrawingActivity when the path exists, or PenDrawingActivity when Create
 * gets no path. Each activity is started with one of the request codes defined here.
 * onPluginActivityResult matches that code, reads the result values from the caller activity's
 * parameter map and calls the named JavaScript function with the status and a JSON object.
 */
package m.client.library.plugin.drawing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.ClassManager;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;

import org.json.JSONObject;

public class WNInterfaceDrawing extends PluginInterface {
	
	/**
	 * The three request codes share the class-hash base and differ by 1, 2 and 3, so they stay
	 * distinct from each other; the sum is plain int arithmetic and may wrap.
	 */
	final public static int ACTY_IMAGEMEMO = 65281 + WNInterfaceDrawing.class.hashCode() + 1;
	final public static int ACTY_PENSIGNIMAGE = 65281 + WNInterfaceDrawing.class.hashCode() + 2;
	final public static int ACTY_SETTINGS = 65281 + WNInterfaceDrawing.class.hashCode() + 3;
	
	//Drawing & Signtue 
	String version = "version  \t\t[ 2.1.1.4 ]";
	String date = "release_date \t[ 2018.09.20 ]";
	String name = "name\t\t\t[ Plug-In Drawing ]";
	
	public WNInterfaceDrawing(AbstractActivity callerObject , WebView wView) {
		super(callerObject, wView);
	}

	@Override
	public void onPluginCreate(Activity activity) {
		// Logs the name, version and release fields as a banner when the plugin is created.
		Logger.w("==================================" + "\n"
				+ name + "\n"
				+ version +  "\n" 
				+ date
				);
	}
	
	@Override
	public void onPluginActivityResult(int requestCode, int resultCode,	String data) {
		// Only successful results for the two drawing codes are forwarded; cancellations and
		// ACTY_SETTINGS produce no JavaScript call.
		if (resultCode == Activity.RESULT_OK && (requestCode == ACTY_PENSIGNIMAGE || requestCode == ACTY_IMAGEMEMO)) {
			// The result values come from the caller activity's parameter map, and the data
			// argument is not read.
			String paramData = callerObject.getParamsHashMap();
			Parameters returnValue = new Parameters(paramData);
			final String cbFunction = (String) returnValue.getParam("CBFUNC");
			
			final String cbStatus = (String) returnValue.getParam("CBSTATUS");
			final String cbSave = (String) returnValue.getParam("CBSAVE");
			final String cbSavePath = (String) returnValue.getParam("CBSAVEIMAGEPATH");
			// WebView.loadUrl must run on the UI thread, so the call is posted there.
			callerObject.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject obj = new JSONObject();
					try {
						// org.json drops a key when it is put with null, so a missing save point
						// or path is left out of the object.
						obj.put("savePoint", cbSave);
						obj.put("path", cbSavePath);
					} catch (Exception e) {}
					
					// The status is quoted as a JavaScript string, and a null status becomes the
					// text "null"; for example, status "OK", save "Y" and path "/a.png" produce
					// javascript:cb("OK",{"savePoint":"Y","path":"/a.png"}); for callback cb.
					webView.loadUrl("javascript:" + cbFunction + "(" + JSONObject.quote(String.valueOf(cbStatus)) + "," + obj +");");
				}
			});
		}
	}

	@JavascriptInterface
	public void wn2PluginDrawingCreate(String commandJson) {
		String cbFunction = "";
		String path = ""; // 캡쳐 기본 파일 패스
		String format = "PNG";
		String privacy = "NO";
		// Create defaults to portrait orientation, while Open defaults to landscape.
		String orientation = "PORT";
		String userInterfaceType = "DEFAULT";

		String savePoint = "";
		try {
			JSONObject jObject = new JSONObject(commandJson);

			Logger.i(commandJson);

			// path may be absent and default to null, which selects the pen branch below. callback
			// and savePoint are required: getString throws when either is missing, which shows the
			// invalid-input toast and sends no JavaScript callback.
			path = Utils.getJsonObjectToString(jObject, "path", null);
			cbFunction = jObject.getString("callback");
			savePoint = jObject.getString("savePoint");

			if(jObject.has("format")) {
				format =  jObject.getString("format");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate format:: "+format);
			}

			if(jObject.has("privacy")) {
				privacy =  jObject.getString("privacy");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate privacy:: "+privacy);
			}

			if(jObject.has("orientation")) {
				orientation =  jObject.getString("orientation");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate orientation:: "+orientation);
			}
			if(jObject.has("userInterfaceType")) {
				userInterfaceType =  jObject.getString("userInterfaceType");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate userInterfaceType:: "+userInterfaceType);
			}
			
			// A non-empty path must name an existing file or directory; otherwise a toast is shown
			// and the page gets no callback.
			if (path != null && path.length() > 0) // 파일 패스 존재
			{
				// 파일 패스 생성
				File basePath = new File(path);
				if(null == basePath || !basePath.exists()) {
					Toast.makeText(callerObject, "file path가 잘못 입력되었습니다!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only the image activity gets PARAMS, where the orientation is sent a second time
				// under ORIENT_TYPE.
				Parameters params = new Parameters();
				params.putParam("ORIENT_TYPE", orientation);
				
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate ImageDrawingActivity:: "+format);
				
				Intent intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(),"ImageDrawingActivity"));
				intent.putExtra("path", path);
				intent.putExtra("doneCB", cbFunction);
				intent.putExtra("savePoint", savePoint);
				intent.putExtra("format", format);
				intent.putExtra("privacy", privacy);
				intent.putExtra("orientation", orientation);
				intent.putExtra("userInterfaceType", userInterfaceType);
				
				intent.putExtra("PARAMS", params);
				callerObject.startActivityForResultFromPlugin(this.getClass().getName(), intent, ACTY_IMAGEMEMO);
			} else // 파일 패스 미존재
			{
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate PenDrawingActivity:: "+format);

				// Without a path, PenDrawingActivity is started with no path or PARAMS extra, and
				// its result comes back under ACTY_PENSIGNIMAGE.
				Intent intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(),"PenDrawingActivity"));
				intent.putExtra("doneCB", cbFunction);
				intent.putExtra("savePoint", savePoint);
				intent.putExtra("format", format);
				intent.putExtra("privacy", privacy);
				intent.putExtra("orientation", orientation);
				intent.putExtra("userInterfaceType", userInterfaceType);
				
				callerObject.startActivityForResultFromPlugin(this.getClass().getName(), intent, ACTY_PENSIGNIMAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(callerObject, "입력값이 옳바르지 않습니다.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@JavascriptInterface
	public void wn2PluginDrawingOpen(String commandJson) {
		String cbFunction = "";
		String path = ""; // 캡쳐 기본 파일 패스
		String format = "PNG";
		String privacy = "NO";
		String orientation = "LAND";
		String userInterfaceType = "DEFAULT";
		String savePoint = "";
		
		try {
			JSONObject jObject = new JSONObject(commandJson);

			Logger.i(commandJson);

			path = Utils.getJsonObjectToString(jObject, "path", null);
			cbFunction = jObject.getString("callback");
			savePoint = jObject.getString("savePoint");

			if(jObject.has("format")) {
				format =  jObject.getString("format");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate format:: "+format);
			}
			
			if(jObject.has("privacy")) {
				privacy =  jObject.getString("privacy");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate privacy:: "+privacy);
			}

			if(jObject.has("orientation")) {
				orientation =  jObject.getString("orientation");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate orientation:: "+orientation);
			}

			if(jObject.has("userInterfaceType")) {
				userInterfaceType =  jObject.getString("userInterfaceType");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate userInterfaceType:: "+userInterfaceType);
			}

			// An empty or missing path starts nothing and gives no toast or callback.
			if (path != null && path.length() > 0) // 파일 패스 존재
			{
				// 파일 패스 생성
				File basePath = new File(path);
				if(null == basePath || !basePath.exists()) {
					Toast.makeText(callerObject, "file path가 잘못 입력되었습니다!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Parameters params = new Parameters();
				params.putParam("ORIENT_TYPE", orientation);

				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate ImageDrawingActivity:: "+format);

				Intent intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(),"ImageDrawingActivity"));
				intent.putExtra("savePoint", savePoint);
				intent.putExtra("path", path);
				intent.putExtra("doneCB", cbFunction);
				intent.putExtra("format", format);
				intent.putExtra("privacy", privacy);
				intent.putExtra("orientation", orientation);
				intent.putExtra("userInterfaceType", userInterfaceType);

				intent.putExtra("PARAMS", params);
				callerObject.startActivityForResultFromPlugin(this.getClass().getName(), intent, ACTY_IMAGEMEMO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(callerObject, "입력값이 옳바르지 않습니다.", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
