/*
 * Lets the user draw freehand strokes over an image file and then save or discard the result.
 * onCreate reads the intent extras and the saved pen settings, decodes the file at a reduced
 * sample size, and turns it to match its EXIF orientation into the static mBitmap. MyView scales
 * that bitmap to its own size, wraps it in a Canvas, and writes each finished single-finger stroke
 * into it. The menu or the buttons can reload the image, open the pen settings, save, or turn the
 * image 90 degrees. Saving passes mBitmap to ImageSaveManager and reports the outcome through
 * Controller.actionHistoryBack together with the callback name from the intent.
 */
package m.client.library.plugin.drawing.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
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
import java.io.IOException;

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

/**
 * 
 * @description 그림판 기능이 존재하는 Activity
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDrawingActivity extends AbstractActivity {
	/**
	 * Decoded source image. After the rotate calls in onCreate or clear it may be recycled, or it
	 * may be the same object as mBitmap.
	 */
	Bitmap _bit;
	/**
	 * Pen settings with their defaults: an opaque red stroke 10 px wide. Saved IMAGEMEMO_* config
	 * values replace them in onCreate, and onActivityResult replaces them again.
	 */
	int red = 255, green = 0, blue = 0, trans = 255, width = 10;

	String path = "";
	String cbFunction = "";
	String savePoint = "";
	String format = "";
	String privacy = "NO";
	String orientation = "PORT";
	String userInterfaceType = "DEFAULT";

	/**
	 * One Paint shared by the live path in onDraw and the strokes committed in touch_up.
	 * settingsChanged and clear are the only places it changes.
	 */
	private Paint mPaint;
	View view;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Written by ScaleListener and clamped there to 0.7 to 3.0. Outside the listener these values
	 * and the focus point are only logged.
	 */
	private float mScaleFactor = 1.f;
	private float mScaleFocusX;
	private float mScaleFocusY;

	/**
	 * Chooses between action-bar menu items and the button layout. It is set from
	 * userInterfaceType before any layout is built.
	 */
	int screenMode = PenDrawingActivity.ACTION_MENU_MODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			/*
			 * 보안 검사 관련 루틴.
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // 3.0 이상에서만 적용되도록.
			{
				// A case-insensitive "true" adds FLAG_SECURE and "false" clears it. An empty value
				// or any other text leaves the window flags unchanged, and any exception here is
				// ignored.
				String flag_secure = CommonLibUtil.getVariableFromStorage("FLAG_SEURE", this);

				if (!TextUtils.isEmpty(flag_secure)) {
					if (flag_secure.toLowerCase().equals("true")) {
						this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 보안
																							// 활성화.
					} else if (flag_secure.toLowerCase().equals("false")) {
						this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE); // 보안
																								// 해제.
					}
				}
			}
		} catch (Exception e) {
			// 3.0 이하에서는 예외처리.
		}

		// Each extra replaces the matching field initializer, with null if the extra is absent.
		path = this.getIntent().getStringExtra("path");
		Logger.i("### onCreate path:: " + path);
		cbFunction = this.getIntent().getStringExtra("doneCB");
		savePoint = this.getIntent().getStringExtra("savePoint");
		format = this.getIntent().getStringExtra("format");
		privacy = this.getIntent().getStringExtra("privacy");
		orientation = this.getIntent().getStringExtra("orientation");
		userInterfaceType = this.getIntent().getStringExtra("userInterfaceType");

		// Only the exact text "DEFAULT" selects the action-bar menu. Any other value selects the
		// button layout.
		screenMode = userInterfaceType.equals("DEFAULT") ? PenDrawingActivity.ACTION_MENU_MODE
				: PenDrawingActivity.BUTTON_MENU_MODE;

		if (screenMode == PenDrawingActivity.ACTION_MENU_MODE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.setTheme(android.R.style.Theme_Holo);
			}

			this.getActionBar().show();
		}

		try {
			/*
			 * 색상 설정
			 */
			String temp_red = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_RED", this);
			// A value that is not a number throws NumberFormatException. The outer catch then
			// shows the read-failure alert instead of the image.
			if (temp_red != null && temp_red.length() > 0)
				red = Integer.parseInt(temp_red);

			String temp_green = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_GREEN", this);
			if (temp_green != null && temp_green.length() > 0)
				green = Integer.parseInt(temp_green);

			String temp_blue = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_BLUE", this);
			if (temp_blue != null && temp_blue.length() > 0)
				blue = Integer.parseInt(temp_blue);

			String temp_trans = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_TRANS", this);
			if (temp_trans != null && temp_trans.length() > 0)
				trans = Integer.parseInt(temp_trans);

			String temp_width = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_WIDTH", this);
			if (temp_width != null && temp_width.length() > 0)
				width = Integer.parseInt(temp_width);

			CommonLibUtil.setOrientation(this, orientation);

			// The view is created before mBitmap exists. This works because MyView reads mBitmap
			// only in onSizeChanged, which runs at the first layout pass after onCreate returns.
			setScreenLayout();

			// Chooses the largest power-of-two sample size that keeps both halves of the image
			// above nLCD_W by nLCD_H, then decodes at that size. The result is null if the file
			// cannot be decoded.
			_bit = decodeSampledBitmapFromFile(path, nLCD_W, nLCD_H);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			// Color.argb takes alpha first, so trans is the opacity from 0 to 255.
			mPaint.setColor(Color.argb(trans, red, green, blue));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(width);

			if (mScaleDetector != null) {
				mScaleDetector = null;
			}
			mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());

			if (mBitmap != null) {
				mBitmap = null;
			}
			// Creates a fresh blank bitmap so that mBitmap is never null, even when decoding
			// fails.
			mBitmap = Bitmap.createBitmap(nLCD_W, nLCD_H, Bitmap.Config.ARGB_8888);
			// A file that can't be decoded leaves this blank surface to the view and shows the
			// failure alert.
			if (_bit == null)
				throw new IOException("Cannot decode image: " + path);

			// 카메라로 촬영된 Bitmap 이미지 Rotate 되어 있는 값을 가져옴
			ExifInterface exif = new ExifInterface(path);
			// A missing orientation tag counts as ORIENTATION_NORMAL, which gives 0 degrees.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int exifDegree = exifOrientationToDegrees(exifOrientation);
			Log.d("ImageDrawingActivity", "exifDegree::" + exifDegree);
			// 갤러리나 다른 어플리케이션에서 bitmap 형태로 그림판으로 그림을 만들기 위해 넘어온 데이터를 회전
			mBitmap = rotate(_bit, currentAngle, nLCD_W, nLCD_H);
			// The first call rotates by currentAngle, which is 0 here, so it only scales _bit to
			// exactly nLCD_W by nLCD_H. This call then turns the image by the EXIF angle around
			// its centre without rescaling. For 90 or 270 degrees the width and height swap until
			// MyView.onSizeChanged scales the bitmap to the view.
			mBitmap = rotate(mBitmap, exifDegree, nLCD_W, nLCD_H);

		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			// The same alert is shown for OutOfMemoryError and for any other exception raised
			// while loading, including the NumberFormatException from a bad config value.
			cancleAlert();
		} catch (Exception e) {
			e.printStackTrace();
			cancleAlert();
		}
	}

	/**
	 * Builds the content view for the current screenMode. clear also calls it, and each call puts
	 * a new MyView on screen.
	 */
	private void setScreenLayout() {
		if (screenMode == PenDrawingActivity.BUTTON_MENU_MODE) {
			Resources res = this.getResources();
			// Looks up resources by name at runtime. A name that is not found gives 0.
			int layout = res.getIdentifier("plugin_drawing_drawinglayout", "layout", getPackageName());
			int cancel = res.getIdentifier("cancel", "id", getPackageName());
			int option = res.getIdentifier("option", "id", getPackageName());
			int save = res.getIdentifier("save", "id", getPackageName());
			int spin = res.getIdentifier("spin", "id", getPackageName());
			int main = res.getIdentifier("main_layout", "id", getPackageName());

			this.setContentView(layout);

			Button mCancelBtn = (Button) findViewById(cancel);
			// These four buttons do the same as menu items 1 to 4 in onOptionsItemSelected:
			// reload, settings, save dialog and rotate.
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clear(false);
				}
			});

			Button mOptionBtn = (Button) findViewById(option);
			mOptionBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moveSettingActivity();
				}
			});

			Button mSaveBtn = (Button) findViewById(save);
			mSaveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});

			Button mSpinBtn = (Button) findViewById(spin);
			mSpinBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clear(true);
				}
			});

			view = new MyView(this);
			LinearLayout mainLayout = (LinearLayout) findViewById(main);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mainLayout.addView(view);

			// Before the first layout pass the view has not been measured yet, so this logs 0.
			Logger.i("### setLayout => view.getHeight():: " + view.getHeight());
		} else {
			// In action-menu mode the view fills the whole content area and the action bar
			// supplies the commands.
			view = new MyView(this);
			this.setContentView(view);
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor multiplies across gesture events, so a step of 2.5 followed by 1.5 gives
			// 3.75, which the clamp below cuts to 3.0.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFocusX = detector.getFocusX();
			mScaleFocusY = detector.getFocusY();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.7f, Math.min(mScaleFactor, 3.0f));

			return true;
		}
	}

	// 지정한 파일의 width와 height를 비교하여 샘플지수 설정

	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int inSampleSize = 1;
		// These bounds come from the inJustDecodeBounds pass in decodeSampledBitmapFromFile.
		final int height = options.outHeight;
		final int width = options.outWidth;

		Log.d("ImageDrawingActivity", "height: " + height + "width: " + width);
		Log.d("ImageDrawingActivity", "reqHeight: " + reqHeight + "reqWidth: " + reqWidth);

		// Example: a 4000x3000 image with a 720x1280 target has halves of 2000 and 1500. 2000/1 >
		// 720 and 1500/1 > 1280, so the size becomes 2. Then 1500/2 = 750 is not above 1280, so
		// the result is 2 and the image decodes at 2000x1500.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		Log.d("ImageDrawingActivity", "calculateInSampleSize: " + inSampleSize);
		return inSampleSize;
	}

	// 지정한 파일명을 디코딩하여 샘플된 Bitmap을 반환 , 디코딩 횟수가 증가하는 단점 있음

	public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds = true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Bitmap 생성시 비트맵을 리턴할지 , null 리턴할지결정
		options.inJustDecodeBounds = false;
		// The second pass uses the computed inSampleSize and decodes the pixels, or returns null
		// if the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Only the three plain rotation tags give an angle. Flipped, transposed and unknown
	 * orientations all return 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap, so the user has to press the
	 * button. Pressing it leaves the screen without passing any callback data.
	 */
	public void cancleAlert() {
		new AlertDialog.Builder(this).setTitle(CommonLibUtil.getResourceString(this, "mp_ok"))
				.setMessage("Image를 정상적으로 읽어오지 못했습니다!")
				.setPositiveButton(CommonLibUtil.getResourceString(this, "mp_yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Parameters backParam = new Parameters();

						Controller.getInstance().actionHistoryBack(backParam, "DEFALUT");
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Parameters backParam = new Parameters();

						Controller.getInstance().actionHistoryBack(backParam, "DEFALUT");
					}
				}).setCancelable(false).show();
	}

	/**
	 * These overrides are required by AbstractActivity. This screen does nothing for network data,
	 * errors or capture events.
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
	public void onApplicationWillTerminate() {
	}

	@Override
	public void onRestoreActivity(Parameters params) {
	}

	@Override
	public void onFinishedCaptureView() {
	}

	/**
	 * Only strokes drawn from now on use the new color and width. Strokes already committed keep
	 * theirs.
	 */
	public void settingsChanged() {
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStrokeWidth(width);
	}

	/**
	 * Shows mBitmap and is where drawing happens. Finished strokes go into mBitmap through
	 * mCanvas, and the stroke in progress is drawn over it from mPath.
	 */
	public class MyView extends ImageView {
		/**
		 * Wraps the current mBitmap. Any change that replaces mBitmap must build a new Canvas, or
		 * strokes would land on the old bitmap.
		 */
		private Canvas mCanvas;
		private Path mPath;
		private Paint mBitmapPaint;
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;

		/**
		 * Pan and zoom state. It is used only when zoomFlag is set.
		 */
		int mode = NONE;

		private float X, Y;
		private float Width, Height;
		private float offsetX, offsetY;
		/**
		 * posX1 and posY1 also act as the pivot for the bitmapScale transform in onDraw.
		 */
		int posX1 = 0, posX2 = 0, posY1 = 0, posY2 = 0;

		float oldDist = 1f;
		float newDist = 1f;
		/**
		 * Changed by pinch in steps of 0.05 and held between 0.7 and 3.0.
		 */
		float bitmapScale = 1.0f;

		public MyView(Context c) {
			super(c);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			Logger.i("### onSizeChanged => w : " + w + " , h : " + h + " , oldw : " + oldw + h + " , oldh : " + oldh);
			// Stretches mBitmap to exactly w by h, so its aspect ratio can change. The old bitmap
			// is recycled only when a new object was returned.
			Bitmap converted = Bitmap.createScaledBitmap(mBitmap, w, h, true);
			if (mBitmap != converted) {
				mBitmap.recycle();
				mBitmap = null;
				mBitmap = converted;
			}

			if (mCanvas != null) {
				mCanvas = null;
			}
			// The canvas has to wrap the bitmap that was just scaled, which is why it is rebuilt
			// after each size change.
			mCanvas = new Canvas(mBitmap);

			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Logger.i("### onDraw  => mScaleFocusX : " + mScaleFocusX + " , mScaleFocusY : " + mScaleFocusY);
			canvas.save();
			newDist = Math.max(0.7f, Math.min(newDist, 3.0f));
			// Scales around the last touch-down point. At the default bitmapScale of 1.0 nothing
			// changes.
			canvas.scale(bitmapScale, bitmapScale, posX1, posY1);

			// Order matters: a white background first, then the image with committed strokes, then
			// the unfinished path on top. Transparent parts of the bitmap therefore show white.
			canvas.drawColor(Color.WHITE);

			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);

			canvas.restore();
		}

		/**
		 * Fits the source inside w by h, scaling along its longer side. Example: a 2000x1000
		 * source with w=1000 and h=800 gives rate 0.5 and a height of 500, so the result is
		 * 1000x500. A source that already fits keeps its size.
		 */
		public Bitmap resizeBitmapImage(Bitmap source, int w, int h) {
			int width = source.getWidth();
			int height = source.getHeight();

			int newWidth = width;
			int newHeight = height;

			float rate = 0.0f;

			if (width > height) {
				if (w < width) {
					rate = w / (float) width;
					int temp = (int) (height * rate);
					if (temp <= h) {
						newHeight = temp;
					} else {
						newHeight = h;
					}
					newWidth = w;
				}
			} else {
				if (h < height) {
					rate = h / (float) height;
					int temp = (int) (width * rate);
					if (temp <= w) {
						newWidth = temp;
					} else {
						newWidth = w;
					}
					newHeight = h;
				}
			}
			return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
		}

		/**
		 * Moves shorter than 4 px on both axes are ignored, which thins out the path points.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void touch_start(float x, float y) {
			Logger.i("### touch_start => x : " + x + " , y : " + y);
			// Each stroke starts a new path. Any earlier stroke is already drawn into mBitmap by
			// touch_up.
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			Logger.i("### touch_move => x : " + x + " , y : " + y);
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			Logger.i("touch_move => dx : " + dx + " , dy : " + dy);

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Draws a curve to the midpoint, with the previous point as the control point, so
				// the line comes out smooth. Example: from (10,10) to (20,10) gives dx=10, which
				// passes the tolerance, and the curve is quadTo(10,10, 15,10).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			Logger.i("### touch_up => mX : " + mX + " , mY : " + mY);
			// Finishes the curve at the last accepted point, which the midpoint curves had not yet
			// reached.
			mPath.lineTo(mX, mY);

			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}

		/**
		 * Always returns true so that the view keeps receiving the MOVE and UP events that follow
		 * a DOWN.
		 */
		public boolean onTouchEvent(MotionEvent event) {

			if (zoomFlag) { // 화면 줌의 유무.
				int act = event.getAction(); // 현재 눌린 이벤트 고유값을 가져옴.
				// Masking removes the pointer index so that ACTION_POINTER_DOWN and
				// ACTION_POINTER_UP match for any finger.
				int act2 = act & MotionEvent.ACTION_MASK;
				switch (act2) { // 누른 사람이 하나 일때...두개일때....

				// 터치가 시작됬을때 발생하는 이벤트
				case MotionEvent.ACTION_DOWN:
					// 터치가 시작됬으므로, 현재 좌표값을 X1 Y1 에 셋
					posX1 = (int) event.getX(); // 현재의 좌표값을 가져옴.
					posY1 = (int) event.getY(); // 현재의 좌표값을 가져옴.

					/*
					 * offsetX, offsetY : 바로 전 위치와 처음 눌렀을때의 위치의 거리를 저장
					 */
					offsetX = posX1 - X;
					// X and Y are only changed in this zoom branch, so the offset measures from
					// the last position stored there.
					offsetY = posY1 - Y;

					// 모드를 드래그로 설정
					mode = DRAG;
					PLog.d("zoom", "mode=DRAG");
					break;

				// 터치가 끝났을때 발생하는 이벤트
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP: // 손가락 두개의 객체를 놓았을때..
					mode = NONE;
					break;

				// 움직였을때..
				case MotionEvent.ACTION_MOVE:
					// In DRAG mode the pivot moves only after a jump of more than 20 px. A smaller
					// move just triggers a redraw with the same pivot.
					if (mode == DRAG) {
						// 이전 위치값 저장.
						X = posX2 - offsetX;
						Y = posY2 - offsetY;

						// 현재의 좌표값을 가져옴.
						posX2 = (int) event.getX();
						posY2 = (int) event.getY();

						// 20픽셀 넘게 움직였을 때만 기준점 갱신. 너무 자주 갱신되면 버벅임.
						if ((Math.abs(posX2 - posX1) > 20) || (Math.abs(posY2 - posY1) > 20)) {
							posX1 = posX2;
							posY1 = posY2;
							PLog.d("drag", "mode=DRAG" + "  X=> " + X + ", Y=> " + Y);
							PLog.d("drag", "mode=DRAG");
						}

						invalidate(); // 뷰를 갱신해주는 함수.
					} else if (mode == ZOOM) {
						newDist = spacing(event); // 멀티터치 된 위치사이의 거리
							// Example: oldDist 100 and newDist 125 differ by 25, which is more
							// than 20, so bitmapScale rises by 0.05 and oldDist becomes 125. Pinch
							// changes of 20 px or less do nothing.
							if ((newDist - oldDist) > 20) {
								// Divides the change in finger spacing by the current diagonal of
								// Width and Height, then grows or shrinks X, Y, Width and Height
								// by that ratio around their centre.
								float scale = (float) Math.sqrt(((newDist - oldDist) * (newDist - oldDist))
										/ (Height * Height + Width * Width));// 대각선의 변화된 길이의 비율

								Y = Y - (Height * scale) / 2;
								X = X - (Width * scale) / 2;

								Height = Height + (Height * scale);
								Width = Width + (Width * scale);

								PLog.d("drag", "zoom in  X=> " + X + ", Y=> " + Y);
								oldDist = newDist;
								bitmapScale += 0.05;
								if (3.0f < bitmapScale) {
									bitmapScale = 3.0f;
								}
							} else if ((oldDist - newDist) > 20) {
								float scale = (float) Math.sqrt(((newDist - oldDist) * (newDist - oldDist))
										/ (Height * Height + Width * Width));// 대각선의 변화된 길이의 비율
								// For the shrink case the same ratio is made negative, so the same
								// update formulas reduce the size.
								scale = 0 - scale;

								Y = Y - (Height * scale) / 2;
								X = X - (Width * scale) / 2;

								Height = Height + (Height * scale);
								Width = Width + (Width * scale);

								PLog.d("drag", "zoom out  X=> " + X + ", Y=> " + Y);

								oldDist = newDist;
								bitmapScale -= 0.05;
								if (bitmapScale < 0.7f) {
									bitmapScale = 0.7f;
								}
							}
						invalidate();
					}
					break;
				// Equal starting distances mean the first ZOOM move compares against where the
				// pinch began.
				case MotionEvent.ACTION_POINTER_DOWN: // 멀티 터치 시작
					mode = ZOOM; // 모드를 ZOOM으로 설정
					// 손가락 두개가 눌렸을때 두점사이의 거리 구함.
					newDist = spacing(event); // 멀티터치 된 위치사이의 거리
					oldDist = spacing(event); // 동일.

					PLog.d("zoom", "newDist=" + newDist);
					PLog.d("zoom", "oldDist=" + oldDist);
					PLog.d("zoom", "mode=ZOOM");
					break;
				}

			} else {

				// Drawing branch: used when zoomFlag is false.
				final int TOUCH_POINT = 2;

				// The count is capped at 2, so only a single finger draws, and a multi-touch event
				// is dropped completely.
				int _count = event.getPointerCount();

				// 2개 이하의 손가락으로만 터치 이벤트가 발생하도록 처리한다.
				_count = _count > TOUCH_POINT ? TOUCH_POINT : event.getPointerCount();

				/*
				 * 멀티터치 시에 그림을 그리지 않기 위해서 이벤트 자체를 입수하지 않는다. 필요하다면 getAction &
				 * ACTION_POINTER_DOWN 등을 참조할 것.
				 */
				if (_count < TOUCH_POINT) {

					float x = event.getX();
					float y = event.getY();

					// The matrix of a Canvas built on a bitmap starts as identity. Nothing here
					// changes it, so x and y pass through unchanged unless that matrix is altered.
					Matrix matrix = mCanvas.getMatrix();
					float[] value = new float[9];
					matrix.getValues(value);

					// Undoes a scale followed by a translate. Example: scale 2 and translate 10
					// turn x=50 into 50/2 - 10/2 = 20.
					float absolute_x = x / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X];
					float absolute_y = y / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_Y];

					x = absolute_x;
					y = absolute_y;

					Logger.i("### onTouchEvent => " + x + ", " + y + ", " + mScaleFocusX + ", " + mScaleFocusY + ", " + mScaleFactor);

					// The action is not masked here, but only one pointer reaches this point, so
					// it equals the plain DOWN, MOVE or UP code.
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
			}
			return true;
		}

		/**
		 * Needs at least two pointers. It is called only on ACTION_POINTER_DOWN or in ZOOM mode,
		 * and both need a second finger.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// The ids 1 to 4 must match the cases in onOptionsItemSelected. The labels mean cancel,
		// edit, save and rotate.
		if (screenMode == PenDrawingActivity.ACTION_MENU_MODE) {
			MenuItem item1 = menu.add(0, 1, 0, "취소");
			MenuItem item2 = menu.add(0, 2, 0, "편집");
			MenuItem item3 = menu.add(0, 3, 0, "저장");
			MenuItem item4 = menu.add(0, 4, 0, "회전");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			return true;
		} else {
			return result;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true so the menu is displayed every time.
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An unknown id does nothing but still reports the item as handled.
		switch (item.getItemId()) {
		case 1:
			clear(false);
			break;
		case 2:
			moveSettingActivity();
			break;
		case 3:
			onBackPressed();
			break;
		case 4:
			clear(true);
			break;
		}
		return true;
	}

	public void clear(boolean rotate) {
		if (view != null) {
			view = null;
		}

		Logger.i("### clear");
		// A new MyView replaces the current one, so any stroke in progress is lost. The new view's
		// onSizeChanged scales mBitmap to fit again.
		setScreenLayout();

		// The paint is rebuilt from the current pen fields, so any settings applied earlier still
		// hold.
		if (mPaint != null) {
			mPaint = null;
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);

		if (rotate) {
			Logger.i("### clear ROTATE_VALUE90");
			// Turns the current mBitmap, with its strokes, 90 degrees around its centre. Each
			// press adds another 90.
			mBitmap = rotate(mBitmap, ROTATE_VALUE, nLCD_W, nLCD_H);
		} else {
			Logger.i("### clear else");
			// Reloads the original file, which throws away every stroke and any rotation made with
			// the rotate button.
			_bit = decodeSampledBitmapFromFile(path, nLCD_W, nLCD_H);

			try {
				// 카메라로 촬영된 Bitmap 이미지 Rotate 되어 있는 값을 가져옴
				ExifInterface exif = new ExifInterface(path);
				// If reading EXIF throws IOException, the rotate calls below are skipped and
				// mBitmap keeps its earlier contents.
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int exifDegree = exifOrientationToDegrees(exifOrientation);
				Log.d("ImageDrawingActivity", "exifDegree::" + exifDegree);
				// 갤러리나 다른 어플리케이션에서 bitmap 형태로 그림판으로 그림을 만들기 위해 넘어온 데이터를 회전
				mBitmap = rotate(_bit, currentAngle, nLCD_W, nLCD_H);
				mBitmap = rotate(mBitmap, exifDegree, nLCD_W, nLCD_H);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// After the rotate calls, _bit has either been recycled or is the same object as
			// mBitmap, so the reference is only dropped, not recycled.
			_bit = null;
		}
	}

	public Bitmap rotate(Bitmap bitmap, int degrees, int w, int h) {
		PLog.i("rotate", "degrees => " + degrees);

		// A non-zero angle rotates without rescaling. An angle of 0 stretches to exactly w by h. A
		// null bitmap comes back as null.
		if (degrees != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			try {
				// bitmap의 중심을 기준으로 회전
				matrix.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

				// 가로 세로 비율 달라질 수 있음
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The input is recycled only when a new bitmap was made. Callers must therefore
				// use the return value and stop using their argument.
				if (bitmap != rotated) {
					bitmap.recycle();
					bitmap = null;
					bitmap = rotated;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		} else if (degrees == 0 && bitmap != null) {
			try {
				// If memory runs out in either branch, the error is logged and the input bitmap is
				// returned unchanged.
				Bitmap converted = Bitmap.createScaledBitmap(bitmap, w, h, true);
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = null;
					bitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}

		return bitmap;
	}

	public void moveSettingActivity() {
		// The current values are sent as strings. The chosen values come back through
		// onActivityResult, not through this intent.
		Intent intent = new Intent(this, ClassManager.getClass(getApplicationContext(), "SettingActivity"));
		intent.putExtra("RED", "" + red);
		intent.putExtra("GREEN", "" + green);
		intent.putExtra("BLUE", "" + blue);
		intent.putExtra("TRANS", "" + trans);
		intent.putExtra("LINE_WIDTH", "" + width);

		// Uses the ACTY_SETTINGS request code, but onActivityResult checks only the result code.
		ImageDrawingActivity.this.startActivityForResult(intent, WNInterfaceDrawing.ACTY_SETTINGS);
	}

	public void onBackPressed() {
		// Replaces the default back action. Both choices leave the screen through
		// actionHistoryBack and pass the callback name with a status of SUCCESS, FAIL or CANCEL.
		new AlertDialog.Builder(this).setTitle(CommonLibUtil.getResourceString(this, "mp_notice")).setMessage("저장 하시겠습니까?")
				.setPositiveButton("저장", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();

						final ProgressDialog dialog = ProgressDialog.show(ImageDrawingActivity.this, "저장중..", "이미지를 저장중 입니다.");

						final Parameters backParam = new Parameters();
						backParam.putParam("CBFUNC", cbFunction);

						// With privacy "YES", the default folder is "sign_nomedia", and a .nomedia
						// file is created in whichever folder is used.
						final String saveFolder = privacy.equals("YES") ? "sign_nomedia" : "sign";

						// Default location: the app's folder under the public Pictures directory.
						// The APPOUTSIDE and APPINSIDE save points replace it.
						String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
								+ File.separator + CommonLibHandler.getInstance().g_strAppName + File.separator + saveFolder + File.separator;

						try {
							// If savePoint is null, the exception is caught here and the default
							// public folder stays in use.
							if (savePoint.equals("APPOUTSIDE")) {
								savePath = CommonLibHandler.getInstance().getExternalFilesDir(getApplicationContext()) + File.separator + "sign"
										+ File.separator;
							} else if (savePoint.equals("APPINSIDE")) {
								savePath = CommonLibHandler.getInstance().getInternalFileDir(getApplicationContext()) + File.separator + "sign"
										+ File.separator;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						File file = new File(savePath);
						// The result of mkdirs is not checked. A folder that cannot be created
						// shows up later as a save failure from ImageSaveManager.
						file.mkdirs();
						file = null;

						if (privacy.equals("YES")) {
							file = new File(savePath + ".nomedia");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						ImageSaveManager.ImageSaveCallBack callback = new ImageSaveManager.ImageSaveCallBack() {
							@Override
							public void onSuccess(String path) {
								dialog.dismiss();

								// An empty path counts as failure even on the success callback.
								if (path.length() > 0) {
									backParam.putParam("CBSTATUS", "SUCCESS");
									backParam.putParam("CBSAVE", savePoint);
									backParam.putParam("CBSAVEIMAGEPATH", path);
								} else {
									backParam.putParam("CBSTATUS", "FAIL");
									backParam.putParam("CBSAVE", savePoint);
									backParam.putParam("CBSAVEIMAGEPATH", path);
								}

								Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
							}

							@Override
							public void onFail(String fail, Exception e) {
								dialog.dismiss();

								// On failure the path is empty, and the callback still returns to
								// the previous screen with the status.
								backParam.putParam("CBSTATUS", "FAIL");
								backParam.putParam("CBSAVE", savePoint);
								backParam.putParam("CBSAVEIMAGEPATH", "");

								Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
							}
						};

						// Passes the static mBitmap with its committed strokes. A stroke still in
						// progress in mPath is not included.
						new ImageSaveManager(ImageDrawingActivity.this, savePath, mBitmap, format, callback).start();
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Parameters backParam = new Parameters();

						backParam.putParam("CBFUNC", cbFunction);
						// Cancel returns without saving, with status CANCEL and an empty path.
						backParam.putParam("CBSTATUS", "CANCEL");
						backParam.putParam("CBSAVE", savePoint);
						backParam.putParam("CBSAVEIMAGEPATH", "");

						Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			try {
				// The new values come from the shared back parameter in CommonLibHandler, not from
				// the result Intent.
				String backParams = CommonLibHandler.getInstance().getBackParameter();
				Parameters param = new Parameters(backParams);
				// A missing or non-numeric key throws and the empty catch absorbs it. Fields set
				// before that key keep their new values, but nothing is saved or applied.
				red = Integer.parseInt((String) param.getParam("RED"));
				green = Integer.parseInt((String) param.getParam("GREEN"));
				blue = Integer.parseInt((String) param.getParam("BLUE"));
				trans = Integer.parseInt((String) param.getParam("TRANS"));
				width = Integer.parseInt((String) param.getParam("LINE_WIDTH"));

				// Saved so that the next onCreate starts with these pen settings.
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_RED", red + "", this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_GREEN", green + "", this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_BLUE", blue + "", this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_TRANS", trans + "", this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_WIDTH", width + "", this);

				settingsChanged();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Static, so it is shared by every instance and outlives the activity until onDestroy recycles
	 * it. MyView, rotate, clear and the save all work on this one bitmap.
	 */
	private static Bitmap mBitmap;
	/**
	 * End point of the last accepted move. touch_move uses it to measure distance and as the
	 * curve's control point.
	 */
	private float mX, mY;
	/**
	 * Starts at 0 and is passed to rotate before the EXIF angle.
	 */
	private int currentAngle = 0;
	/**
	 * Angle added for each press of the rotate item or button.
	 */
	private static final int ROTATE_VALUE = 90;
	/**
	 * Switches touch handling from drawing to pan and pinch.
	 */
	private boolean zoomFlag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling an already recycled bitmap does nothing, so this is harmless when rotate has
		// already recycled _bit.
		if (_bit != null) {
			_bit.recycle();
			_bit = null;
		}

		// mBitmap is static, so without this its pixels would stay reachable after the activity is
		// gone.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		System.gc();
	}

}
