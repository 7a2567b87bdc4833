/*
 * Shows a settings screen for a drawing line's width and ARGB colour, with five seek bars that
 * start from values passed in as string intent extras. onCreate reads those extras into the five
 * int fields and binds each seek bar to its label. It then attaches a SeekBarLister, which writes
 * every progress change back into the matching field and redraws two preview views through
 * setLineColor and setLineWidth. The OK button returns the current fields as strings under the
 * same keys they arrived with. Cancel and back return empty parameters. Views and the layout are
 * found by resource name at runtime in the host package.
 */
package m.client.library.plugin.drawing.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.AbstractActivity;

/**
 * The five int fields are the working state shared by the listeners, the preview methods and the
 * OK handler. Their initial values are defaults only, because onCreate overwrites all five from
 * the intent.
 */
public class SettingActivity extends AbstractActivity {
	/****** Declare ********/
	private int lineValue = 10;
	private int redValue = 0;
	private int greenValue = 0;
	private int blueValue = 0;
	private int transparencyValue = 255;
	Paint paint = new Paint();
	Path path = new Path();

	/****** End ********/
	/****** Implements Methods ********/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, because Android rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The stored "FLAG_SEURE" value is compared case-insensitively. "true" blocks
				// screenshots, "false" allows them, and any other value leaves the window flags as
				// they are. Any exception is swallowed so that the screen still opens.
				String flag_secure = CommonLibUtil.getVariableFromStorage(
						"FLAG_SEURE", this);
				if (flag_secure != null && !TextUtils.isEmpty(flag_secure)) {
					if (flag_secure.toLowerCase().equals("true")) {
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_SECURE);
					} else if (flag_secure.toLowerCase().equals("false")) {
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_SECURE);
					}
				}
			}
		} catch (Exception e) {
		}
		int id = getResources().getIdentifier("plugin_drawing_settinglayout",
				"layout", getPackageName());
		setContentView(id);
		// Each extra must be a decimal integer string. A missing or non-numeric extra makes
		// parseInt throw, and onCreate fails.
		redValue = Integer.parseInt(this.getIntent().getStringExtra("RED"));
		greenValue = Integer
				.parseInt(this.getIntent().getStringExtra("GREEN"));
		blueValue = Integer.parseInt(this.getIntent().getStringExtra("BLUE"));
		transparencyValue = Integer.parseInt(this.getIntent().getStringExtra(
				"TRANS"));
		lineValue = Integer.parseInt(this.getIntent().getStringExtra(
				"LINE_WIDTH"));

		id = getResources().getIdentifier("line_seekBar", "id", getPackageName());
		SeekBar line = (SeekBar) findViewById(id);
	    // No listener is attached yet, so this setProgress triggers no callback, and the label has
	    // to be filled in by hand on the next lines.
	    line.setProgress(lineValue);		
		id = getResources().getIdentifier("line_value", "id", getPackageName());
		TextView lineView = (TextView) findViewById(id);
		lineView.setText(lineValue + "");
		new SeekBarLister(line, lineView, "LINE");
        
		id = getResources().getIdentifier("red_seekBar", "id", getPackageName());
		SeekBar red = (SeekBar) findViewById(id);
	    red.setProgress(redValue);		
		id = getResources().getIdentifier("red_value", "id", getPackageName());
		TextView redView = (TextView) findViewById(id);
		redView.setText(redValue + "");
		new SeekBarLister(red, redView, "RED");
        
		id = getResources().getIdentifier("green_seekBar", "id", getPackageName());
		SeekBar green = (SeekBar) findViewById(id);
	    green.setProgress(greenValue);		
		id = getResources().getIdentifier("green_value", "id", getPackageName());
		TextView greenView = (TextView) findViewById(id);
		greenView.setText(greenValue + "");
		new SeekBarLister(green, greenView, "GREEN");
        
		id = getResources().getIdentifier("blue_seekBar", "id", getPackageName());
		SeekBar blue = (SeekBar) findViewById(id);
	    blue.setProgress(blueValue);		
		id = getResources().getIdentifier("blue_value", "id", getPackageName());
		TextView blueView = (TextView) findViewById(id);
		blueView.setText(blueValue + "");
		new SeekBarLister(blue, blueView, "BLUE");
        
		id = getResources().getIdentifier("transparency_seekBar", "id", getPackageName());
		SeekBar transparency = (SeekBar) findViewById(id);
	    transparency.setProgress(transparencyValue);		
		id = getResources().getIdentifier("transparency_value", "id", getPackageName());
		TextView transparencyView = (TextView) findViewById(id);
		// The transparency label shows a percentage rather than the raw alpha, so the default of
		// 255 displays as 100.
		transparencyView.setText(getModifyTransparency(transparencyValue) + "");
		new SeekBarLister(transparency, transparencyView, "TRANS");

		// No listener has fired, so both previews are drawn once here from the values read from
		// the intent.
		setLineColor();
		setLineWidth();
		
		id = this.getResources().getIdentifier("cancel", "id", getPackageName());
		Button cancel_btn = (Button) findViewById(id);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		id = this.getResources().getIdentifier("ok", "id", getPackageName());
		Button ok_btn = (Button) findViewById(id);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Values are sent back as strings under the same five keys that onCreate parses,
				// so the caller can reopen this screen with them unchanged.
				Parameters backParam = new Parameters();
				backParam.putParam("RED", redValue + "");
				backParam.putParam("GREEN", greenValue + "");
				backParam.putParam("BLUE", blueValue + "");
				backParam.putParam("TRANS", transparencyValue + "");
				backParam.putParam("LINE_WIDTH", lineValue + "");
				Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
			}
		});
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/** 백 버튼 클릭 시 설정값 없이 이전 화면으로 돌아간다 */
	@Override
	public void onBackPressed() {
		// The cancel button also ends up here, so both paths hand back a Parameters object with no
		// keys.
		Parameters backParam = new Parameters();
		Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
	}

	public void setLineColor() {
		int id = getResources().getIdentifier("line_color", "id",getPackageName());
		TextView textView = (TextView) findViewById(id);
		// This preview uses the alpha value, so at a transparency of 0 the colour swatch becomes
		// fully transparent.
		textView.setBackgroundColor(Color.argb(transparencyValue, redValue, greenValue, blueValue));
	}

	public void setLineWidth() {
		int id = getResources().getIdentifier("width", "id", getPackageName());
		TextView textView = (TextView) findViewById(id);
		// The width preview is always opaque because Color.rgb ignores transparencyValue.
		// setHeight takes pixels, so a line width of 10 makes a bar 10 pixels tall.
		textView.setBackgroundColor(Color.rgb(redValue, greenValue, blueValue));
		textView.setHeight(lineValue);
	}
	
	/** 0~255 투명도 값을 백분율로 변환 */
	public int getModifyTransparency(int trans){
		// Integer division truncates the percentage, not rounds it: 128 gives 12800/255 = 50. The
		// range 0 to 255 maps to 0 to 100.
		return trans*100/255;
	}
	/****** End ********/

	/****** Implements Class ***********/
	public class SeekBarLister {
		private int settingValue;
		public int getSettingValue() {
			return settingValue;
		}
		/**
		 * The key string chooses which field this seek bar drives. The seek bar holds the
		 * registered listener, so the wrapper object does not need to be kept by onCreate.
		 */
		public SeekBarLister(SeekBar settingSeekBar, final TextView tv, final String key) {
			settingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				// fromUser is ignored, so programmatic progress changes also update the fields. A
				// key matching no branch changes no field, but the previews are still redrawn.
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					if (key.equals("LINE")) {
						lineValue = progress;
						tv.setText(progress + "");
					} else if (key.equals("RED")) {
						redValue = progress;
						tv.setText(progress + "");
					} else if (key.equals("GREEN")) {
						greenValue = progress;
						tv.setText(progress + "");
					} else if (key.equals("BLUE")) {
						blueValue = progress;
						tv.setText(progress + "");
					} else if (key.equals("TRANS")) {
						transparencyValue = progress;
						tv.setText(getModifyTransparency(transparencyValue) + "");
					}
					// Both previews are redrawn after every change, because the colour fields feed
					// both of them and the width feeds one.
					setLineColor();
					setLineWidth();
				}
			});
		}
	}
	/****** End ********/

	/****** Implements Methods *******************************************************/
	/**
	 * Request 전문 호출 (사용하지 않음)
	 */
	public void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions) {
	}

	/**
	 * Request 전문에 대한 Response 처리 (사용하지 않음)
	 */
	public void responseData(int nDataType, String stTrCode, String otherInfos, String dhRecvData, NetReqOptions netReqOpt) {
	}

	/**
	 * Request 전문에 대한 Error 처리 (사용하지 않음)
	 */
	public void handlingError(String callerServerName, String trCode, String errCode, String errMessage, NetReqOptions netReqOpt) {
	}

	/**
	 * Parameters passed on restore are ignored, and the callbacks from here to the end do nothing
	 * on this screen.
	 */
	@Override
	public void onRestoreActivity(Parameters params) {

	}	
	
	public void onFinishedCaptureView() {
	}

	public void onApplicationWillTerminate() {
	}
	/****** End ********/
}
