/*
 * Hosts a finger-drawing pad. The activity reads drawing options from its launching intent, then
 * builds either a plain full-screen canvas or a button layout around it, and the inner view
 * records single-finger strokes into an offscreen bitmap. Strokes are staged in a path while the
 * finger moves and committed to the bitmap on release, so onDraw shows committed ink plus the live
 * stroke. Pen color and width live in activity fields; they are sent to a settings activity and
 * applied again when it returns. Saving hands the bitmap to ImageSaveManager and reports the
 * status and path back through Controller.
 */
package m.client.library.plugin.drawing.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.ClassManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.drawing.ImageSaveManager;
import m.client.library.plugin.drawing.WNInterfaceDrawing;

@SuppressLint("HandlerLeak")
public class PenDrawingActivity extends AbstractActivity{

	
	String CLASS_TAG = "PenSignImage";

	// Zoom scaling
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Zoom factor applied in onDraw around (mScaleFocusX, mScaleFocusY); at its initial 1.0 the
	 * scale leaves drawing unchanged.
	 */
	private float mScaleFactor = 1.0f;
	private float mScaleFocusX;
	private float mScaleFocusY;
	private float mFocusX = 0.0f;
	private float mFocusY = 0.0f;

	View view;

	/**
	 * Pen color channels and alpha, each 0 to 255 as Color.argb expects, so the defaults give
	 * opaque black; width is the stroke width in pixels.
	 */
	int red = 0;
	int green = 0;
	int blue = 0;
	int trans = 255;
	int width = 10;


	/**
	 * Options copied from the launching intent in onCreate; these initial values are replaced
	 * there, by null when an extra is absent.
	 */
	String cbFunction = "";
	String savePoint = "";
	String format = "";
	String privacy = "NO";
	String orientation = "PORT";
	String userInterfaceType = "DEFAULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Reads a stored switch under the key as written; only "true" or "false", in any
				// letter case, change the window's secure flag, and anything else leaves it alone.
				String flag_secure = CommonLibUtil.getVariableFromStorage("FLAG_SEURE",this);
				if(!TextUtils.isEmpty(flag_secure))
				{
					if(flag_secure.toLowerCase().equals("true"))
					{
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
					else if(flag_secure.toLowerCase().equals("false"))
					{
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
				}

			}
		}catch (Exception e){

		}

		cbFunction = getIntent().getStringExtra("doneCB");
		savePoint = getIntent().getStringExtra("savePoint");
		format = getIntent().getStringExtra("format");
		privacy = getIntent().getStringExtra("privacy");
		orientation = getIntent().getStringExtra("orientation");
		userInterfaceType = getIntent().getStringExtra("userInterfaceType");
		// screenMode must be chosen before the theme and setScreenLayout below, since both branch
		// on it; any value other than DEFAULT selects the button layout.
		screenMode = userInterfaceType.equals("DEFAULT")?ACTION_MENU_MODE:BUTTON_MENU_MODE;
		
		if(screenMode==ACTION_MENU_MODE&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Set before setScreenLayout calls setContentView, so the theme is in place when the
			// content is built.
			setTheme(android.R.style.Theme_Holo);
		}
		PLog.i(CLASS_TAG, "### onCreate");

		setScreenLayout();
		
		// Paint shared by the live stroke in onDraw and by touch_up when it commits a stroke;
		// round joins and caps smooth the line ends.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
		
		CommonLibUtil.setOrientation(this, orientation);
 
	}
	
	
	
	

	
	/**
	 * Builds the drawing view. In button mode the layout and button ids are looked up by name at
	 * runtime, so the host app must provide plugin_drawing_penlayout with cancel, option, save and
	 * main_layout. Each call creates a new MyView, which clear relies on to erase.
	 */
	private void setScreenLayout() {
		if(screenMode==BUTTON_MENU_MODE) {
			Resources res = getResources();
			int layout = res.getIdentifier("plugin_drawing_penlayout", "layout", getPackageName());
			int cancel = res.getIdentifier("cancel", "id", getPackageName());
			int option = res.getIdentifier("option", "id", getPackageName());
			int save = res.getIdentifier("save", "id", getPackageName());
			int main = res.getIdentifier("main_layout", "id", getPackageName());

			setContentView(layout);
			Button mCancelBtn = (Button)findViewById(cancel);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clear();
				}
			});
			Button mOptionBtn = (Button)findViewById(option);
			mOptionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveSettingActivity();
				}
			});
			Button mSaveBtn = (Button)findViewById(save);
			mSaveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			view = new MyView(this);
			LinearLayout mainLayout = (LinearLayout)findViewById(main);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainLayout.addView(view);
			Logger.i("### setLayout => view.getHeight():: "+view.getHeight());
		}else{
			view = new MyView(this);
			setContentView(view);
		}
	}

	/**
	 * Applies the current color fields and width to the existing paint; strokes already committed
	 * to the bitmap keep their old look.
	 */
	public void settingsChanged(){
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStrokeWidth(width);
	}
		
	/**
	 * Holds the live Path; committed ink goes into the activity's mBitmap through mCanvas.
	 */
	public class MyView extends ImageView {

		private Canvas mCanvas;
		private Path mPath;
		private Paint mBitmapPaint;
		
		
		private static final float MINP = 0.25f;
		private static final float MAXP = 0.75f;
		
		public MyView(Context c) {
			super(c);

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
 
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			PLog.i(CLASS_TAG, "### onSizeChanged => w : " + w + " , h : "+h+" , oldw : "+oldw+h+" , oldh : "+oldh);
			super.onSizeChanged(w, h, oldw, oldh);

			// A new white bitmap replaces any earlier one whenever the size changes, so a resize
			// drops what was drawn; this is also the bitmap later saved.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.WHITE);
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			PLog.i(CLASS_TAG, "### onDraw  => mScaleFocusX : " + mScaleFocusX + " , mScaleFocusY : "+mScaleFocusY);
			
			// Background, committed bitmap and live path are all drawn under the same scale, and
			// restore keeps the transform from leaking into later drawing.
			canvas.save();
			canvas.scale(mScaleFactor, mScaleFactor, mScaleFocusX, mScaleFocusY);
			
			canvas.drawColor(Color.WHITE);
			
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);

			canvas.restore();
		}
		
		/**
		 * Minimum movement in pixels on either axis before touch_move extends the path; smaller
		 * jitters are ignored.
		 */
		private static final float TOUCH_TOLERANCE = 4;
	
		private void touch_start(float x, float y) {
			// Maps the touch through mCanvas's matrix as x/scale - translate/scale: with scale 2
			// and translate 20, x=100 gives 40. mCanvas is never transformed here, so the point is
			// unchanged.
			Matrix matrix = mCanvas.getMatrix();
			float[] value = new float[9];
			matrix.getValues(value); 
			float absolute_x = (x/value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X]/value[Matrix.MSCALE_X]);
			float absolute_y = (y/value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y]/value[Matrix.MSCALE_Y]);
			PLog.i(CLASS_TAG, "### touch_start => x : " + x + " , y : "+y);
			
			
			// Starts a fresh path at the touch point and records it as the last point for
			// touch_move and touch_up.
			mPath.reset();
			mPath.moveTo(absolute_x, absolute_y);
			mX = absolute_x;
			mY = absolute_y;
		}
		private void touch_move(float x, float y) {
			Matrix matrix = mCanvas.getMatrix();			
			float[] value = new float[9];
			matrix.getValues(value); 
			float absolute_x = (x/value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X]/value[Matrix.MSCALE_X]);
			float absolute_y = (y/value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y]/value[Matrix.MSCALE_Y]);
			PLog.i(CLASS_TAG, "### touch_move => x : " + x + " , y : "+y);
			
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			
			PLog.i(CLASS_TAG, "touch_move => dx : " + dx + " , dy : "+dy);
			// Curves to the midpoint between the last point and the new one, using the last point
			// as control: from (10,10) to (20,30) the curve ends at (15,20). The new point then
			// becomes the last point.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (absolute_x + mX)/2, (absolute_y + mY)/2);
				mX = absolute_x;
				mY = absolute_y;
			}
		}
		private void touch_up() {
			PLog.i(CLASS_TAG, "### touch_up => mX : " + mX + " , mY : "+mY  );
			// Ends the stroke with a straight line to the last point and draws it into the bitmap
			// so it persists. The path is then emptied so onDraw doesn't draw it twice.
			mPath.lineTo(mX, mY);
			
			
			mCanvas.drawPath(mPath, mPaint);
			
			
			mPath.reset();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int TOUCH_POINT = 2;
			// Pointer count is capped at 2, and only events with a single pointer reach the
			// drawing switch.
			int _count = (event.getPointerCount()>TOUCH_POINT)?TOUCH_POINT:event.getPointerCount();
			
			// Only single-finger touches draw
			if(_count < TOUCH_POINT){
			
			float x = event.getX();
			float y = event.getY();
			
			
			PLog.i(CLASS_TAG, "### onTouchEvent => " + x + ", " + y + ", " + mScaleFocusX + ", "
					+ mScaleFocusY + ", " + mScaleFactor);
			
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			}
			// Returns true even for ignored multi-finger events so the view keeps receiving the
			// gesture.
			return true;
		}
	}
	
	//MENU_mode
	public static int ACTION_MENU_MODE = 0;
	public static int BUTTON_MENU_MODE = 1;
	/**
	 * Defaults to action-bar mode until onCreate reads userInterfaceType.
	 */
	int screenMode = ACTION_MENU_MODE;
	
	/**
	 * 메뉴 버튼을 생성한다.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu) {
		// In action mode, three text items are added with ids 1, 2 and 3, matched in
		// onOptionsItemSelected. In button mode the on-screen buttons do this instead, and the
		// superclass result is returned.
		boolean result = super.onCreateOptionsMenu(menu);
		if(screenMode==ACTION_MENU_MODE){
			MenuItem item1 =menu.add(0, 1, 0, "취소");
			MenuItem item2 = menu.add(0, 2, 0, "편집");
			MenuItem item3 = menu.add(0, 3, 0, "저장");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			return true;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * 메뉴 박스에서 항목을 선택했을 때의 처리를 한다.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 clears, 2 opens the pen settings and 3 runs the save prompt from onBackPressed; any
		// id returns true.
		switch (item.getItemId()) {
		case 1:
			clear();
			break;
		case 2:

			moveSettingActivity();
			
			break;
		case 3:
			onBackPressed();
			break;
		}
	
		return true;
	}

	public void clear(){
		PLog.i(CLASS_TAG, "### clear");

		// Replaces the view; its onSizeChanged makes a new white bitmap, which is what erases the
		// drawing. The paint is rebuilt from the current color and width fields.
		setScreenLayout();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
	}
	public void moveSettingActivity(){
		// Sends the current pen values as strings; the reply is read in onActivityResult from the
		// library's back parameters.
		Intent intent = new Intent(this, ClassManager.getClass(getApplicationContext(), "SettingActivity"));

		intent.putExtra("RED", red + "");
		intent.putExtra("GREEN", green + "");
		intent.putExtra("BLUE", blue + "");
		intent.putExtra("TRANS", trans + "");
		intent.putExtra("LINE_WIDTH", width + "");

		startActivityForResult(intent, WNInterfaceDrawing.ACTY_SETTINGS);
	}
	public void onBackPressed() {

		// Back, the save button and menu id 3 all end here. Save writes the bitmap and Cancel
		// returns CANCEL; both report CBFUNC, CBSTATUS, CBSAVE and CBSAVEIMAGEPATH through
		// actionHistoryBack.
		new AlertDialog.Builder(this).setTitle(CommonLibUtil.getResourceString(this, "mp_notice"))
				.setMessage("저장 하시겠습니까?").setPositiveButton("저장", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{

				dialogInterface.dismiss();
				final ProgressDialog dialog = ProgressDialog.show(PenDrawingActivity.this, "저장중..",
						"이미지를 저장중 입니다.");

				final Parameters backParam = new Parameters();
				backParam.putParam("CBFUNC", cbFunction);
				String saveFolder = "sign";
				// Default is the public Pictures folder under the app name and sign. APPOUTSIDE
				// and APPINSIDE switch to the library's external or internal file dir, and a null
				// savePoint throws inside the try and keeps the default.
				String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
						+ File.separator + CommonLibHandler.getInstance().g_strAppName + File.separator
						+ saveFolder + File.separator;
				try
				{
					if (savePoint.equals( "APPOUTSIDE"))
					{
						savePath = CommonLibHandler.getInstance().getExternalFilesDir(getApplicationContext()) + File.separator
								+ "sign" + File.separator;
					} else if (savePoint.equals("APPINSIDE"))
					{
						savePath = CommonLibHandler.getInstance().getInternalFileDir(getApplicationContext()) + File.separator
								+ "sign" + File.separator;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				File dir = new File(savePath);
				// Creates the whole folder chain before ImageSaveManager writes into it.
				dir.mkdirs();
				dir = null;

				ImageSaveManager.ImageSaveCallBack callback = new ImageSaveManager.ImageSaveCallBack()
				{
					@Override
					public void onSuccess(String path)
					{
						dialog.dismiss();
						// An empty path from ImageSaveManager is reported as FAIL even though
						// onSuccess was called.
						if (path.length() > 0)
						{
							backParam.putParam("CBSTATUS", "SUCCESS");
							backParam.putParam("CBSAVE", savePoint);
							backParam.putParam("CBSAVEIMAGEPATH", path);
						} else
						{
							backParam.putParam("CBSTATUS", "FAIL");
							backParam.putParam("CBSAVE", savePoint);
							backParam.putParam("CBSAVEIMAGEPATH", path);
						}
						Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
					}

					@Override
					public void onFail(String fail, Exception e)
					{
						dialog.dismiss();

						backParam.putParam("CBSTATUS", "FAIL");
						backParam.putParam("CBSAVE", savePoint);
						backParam.putParam("CBSAVEIMAGEPATH", "");
						Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
					}
				};

				new ImageSaveManager(PenDrawingActivity.this,savePath,mBitmap,format,callback).start();


			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialogInterface.dismiss();

				final Parameters backParam = new Parameters();
				backParam.putParam("CBFUNC", cbFunction);
				backParam.putParam("CBSTATUS", "CANCEL");
				backParam.putParam("CBSAVE", savePoint);
				backParam.putParam("CBSAVEIMAGEPATH", "");
				Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
			}
		}).show();

	}
	private Paint mPaint;
	/**
	 * Static, so it is shared with any other instance of this activity; onSizeChanged sets it and
	 * the save step reads it.
	 */
	private static Bitmap mBitmap;
	private float mX;
	private float mY;

	private float moveX, moveY;

	/**
	 * 액티비티 응답을 받는다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			try
			{
				// Settings come back through the library's stored back parameter, not through
				// data. Values are parsed in order, so a bad value stops there: it and later
				// fields stay unchanged, and settingsChanged is skipped.
				String backParams = CommonLibHandler.getInstance().getBackParameter();
				Parameters param = new Parameters(backParams);

				red = Integer.parseInt((String) param.getParam("RED"));
				green = Integer.parseInt((String) param.getParam("GREEN"));
				blue = Integer.parseInt((String) param.getParam("BLUE"));
				trans = Integer.parseInt((String) param.getParam("TRANS"));
				width = Integer.parseInt((String) param.getParam("LINE_WIDTH"));

				settingsChanged();
			} catch (Exception ex)
			{
			}
		}

	}
	/**
	 * Network and lifecycle hooks required by AbstractActivity; this screen does nothing in them.
	 */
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
