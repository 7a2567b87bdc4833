/*
 * Runs each job of the plug-in from start to finish and checks the result. A page call goes
 * through the plug-in object that the web screen exposes, then the screen that call starts, then a
 * stroke, a save or a cancel, and ends with the JavaScript URL that the web screen's WebView
 * loads. JUnit builds a new instance for each test, so each test gets its own web screen from the
 * field. The shared steps come from DrawingExample; the helpers here build call JSON, write test
 * images, read pixels and change line settings. A page call must start a screen before openStarted
 * can open it, and handBack can only follow a step that ends that screen.
 */
package m.client.library.plugin.drawing;

import static m.client.library.plugin.drawing.DrawingExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.WebScreenActivity;
import m.client.library.plugin.drawing.activity.ImageDrawingActivity;
import m.client.library.plugin.drawing.activity.PenDrawingActivity;

/** One test a job, each from the page's call through the screens to what the page gets. */
@RunWith(RobolectricTestRunner.class)
public class DrawingJobsTest {

	final WebScreenActivity web = startWebScreen();

	/**
	 * more goes in before the closing brace, so it must start with a comma; for example
	 * call(",\"format\":\"png\"") gives
	 * {"callback":"onDone","savePoint":"APPINSIDE","format":"png"}.
	 */
	static String call(String more) {
		return "{\"callback\":\"onDone\",\"savePoint\":\"APPINSIDE\"" + more + "}";
	}

	/** An image, green on its left half and blue on its right; as JPG, with EXIF turned 90 degrees. */
	static String image(Activity web, boolean turnedJpg) throws Exception {
		// The bitmap is 80 by 40; the green rectangle covers x 0 to 40, so the left half is green
		// and the right half stays blue.
		Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		new Canvas(bitmap).drawRect(0, 0, 40, 40, green);
		File file = new File(web.getCacheDir(), turnedJpg ? "photo.jpg" : "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(turnedJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		// The EXIF tag is written after compression, so the pixels stay unturned and only the tag
		// says 90 degrees. A memo that follows the tag shows green above blue, which is what the
		// EXIF test checks.
		if (turnedJpg) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
			exif.saveAttributes();
		}
		// Gives a fragment that starts with a comma, ready to be passed to call.
		return ",\"path\":\"" + file.getPath() + "\"";
	}

	/**
	 * x and y are fractions of the decoded size; for example, .5f on an 80-pixel width reads
	 * column 40. A value of 1 would be out of range.
	 */
	static int pixel(String path, float x, float y) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
	}

	/**
	 * Compares the four 8-bit channels one by one, allowing each to differ by up to 48. This
	 * absorbs JPEG loss, scaling and blending; the actual colour in hex is the failure message.
	 */
	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 48);
	}

	/**
	 * The callback is compared as a whole string, so its JSON second argument must match exactly;
	 * savedPath reads the path back out of that argument.
	 */
	static String expected(String status, String savePoint, String path) throws Exception {
		return "javascript:onDone(\"" + status + "\"," + new JSONObject().put("savePoint", savePoint).put("path", path) + ");";
	}

	/**
	 * Looks up the id by its resource name, so no R class is needed. An unknown name gives id 0,
	 * and findViewById then gives null.
	 */
	static View view(Activity screen, String name) {
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	/**
	 * The seek bar's id is the name plus "_seekBar"; for example, "red" finds red_seekBar.
	 */
	static void slide(Activity settings, String name, int value) {
		((SeekBar) view(settings, name + "_seekBar")).setProgress(value);
	}

	/** 편집, then the settings screen's sliders set to the values given, then 확인. */
	static void setLine(Activity screen, int red, int green, int blue, int width) throws Exception {
		// The settings screen is started by the drawing screen, not the web screen, so its result
		// goes back to the drawing screen.
		press(screen, "편집");
		Activity settings = openStarted(screen);
		slide(settings, "red", red);
		slide(settings, "green", green);
		slide(settings, "blue", blue);
		slide(settings, "line", width);
		press(settings, "확인");
		handBack(screen, settings);
	}

	@Test
	public void signaturePadSavesTheStrokeAndCallsThePageBack() throws Exception {
		page(web).wn2PluginDrawingCreate(call(""));
		AbstractActivity pad = openStarted(web);
		assertTrue(pad instanceof PenDrawingActivity);
		String callback = save(web, pad);
		String path = savedPath(callback);
		assertEquals(expected("SUCCESS", "APPINSIDE", path), callback);
		// With no format given, the file is expected to be a PNG in the internal files directory's
		// sign folder, named mcore_img_ followed by digits.
		assertTrue(path, path.matches(web.getFilesDir() + "/sign/mcore_img_\\d+\\.png"));
		// The stroke crosses the middle horizontally, so the centre is black while the top-left
		// corner keeps the white background.
		assertEquals(Color.BLACK, pixel(path, .5f, .5f));
		assertEquals(Color.WHITE, pixel(path, .1f, .1f));
	}

	@Test
	public void imageMemoShowsTheImageTurnedByItsExifAndSavesTheStroke() throws Exception {
		page(web).wn2PluginDrawingCreate(call(image(web, true)));
		AbstractActivity memo = openStarted(web);
		assertTrue(memo instanceof ImageDrawingActivity);
		String callback = save(web, memo);
		String path = savedPath(callback);
		assertEquals(expected("SUCCESS", "APPINSIDE", path), callback);
		// In the memo the stroke is expected in red, the default there, unlike the pad's black.
		assertColor(Color.RED, pixel(path, .5f, .5f));
		assertColor(Color.GREEN, pixel(path, .75f, .25f));
		assertColor(Color.BLUE, pixel(path, .25f, .75f));
		// The file is named .png but holds text, so the memo opens but cannot read it; it shows an
		// alert, and answering the alert ends the screen.
		File text = new File(web.getCacheDir(), "text.png");
		Files.write(text.toPath(), "no image".getBytes());
		page(web).wn2PluginDrawingCreate(call(",\"path\":\"" + text + "\""));
		AbstractActivity unread = openStarted(web);
		assertEquals("Image를 정상적으로 읽어오지 못했습니다!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answerPrompt(true);
		handBack(web, unread);
	}

	@Test
	public void openShowsTheImageMemoInLandscapeAndNothingWithoutPath() throws Exception {
		// With no path, Open is expected to start nothing at all.
		page(web).wn2PluginDrawingOpen(call(""));
		assertNull(shadowOf(web).getNextStartedActivity());
		page(web).wn2PluginDrawingOpen(call(image(web, false)));
		AbstractActivity memo = openStarted(web);
		assertTrue(memo instanceof ImageDrawingActivity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, memo.getRequestedOrientation());
		String callback = save(web, memo);
		assertEquals(expected("SUCCESS", "APPINSIDE", savedPath(callback)), callback);
	}

	@Test
	public void lineSettingsShowTheValuesAndChangeLaterStrokes() throws Exception {
		page(web).wn2PluginDrawingCreate(call(""));
		AbstractActivity pad = openStarted(web);
		press(pad, "편집");
		Activity settings = openStarted(pad);
		// The labels start at red, green and blue 0, transparency 100 and width 10.
		assertShown(settings, "0 0 0 100 10");
		slide(settings, "blue", 255);
		slide(settings, "transparency", 128);
		slide(settings, "line", 30);
		// Idling runs the label and preview updates posted after the sliders moved.
		shadowOf(Looper.getMainLooper()).idle();
		// A transparency of 128 out of 255 shows as 50, a percentage.
		assertShown(settings, "0 0 255 50 30");
		assertEquals(Color.argb(128, 0, 0, 255), ((ColorDrawable) view(settings, "line_color").getBackground()).getColor());
		assertEquals(Color.BLUE, ((ColorDrawable) view(settings, "width").getBackground()).getColor());
		assertEquals(30, view(settings, "width").getHeight());
		press(settings, "확인");
		handBack(pad, settings);
		String path = savedPath(save(web, pad));
		// Blue at alpha 128 over white gives about 255 × 127/255 = 127 in red and green. The width
		// of 30 still covers the point 12 pixels below the centre.
		assertColor(Color.rgb(127, 127, 255), pixel(path, .5f, .5f));
		assertColor(Color.rgb(127, 127, 255), pixel(path, .5f, .5f + 12f / BitmapFactory.decodeFile(path).getHeight()));
	}

	/** The settings screen's red, green, blue, transparency and width labels. */
	static void assertShown(Activity settings, String values) {
		String shown = "";
		for (String name : new String[] { "red", "green", "blue", "transparency", "line" })
			shown += " " + ((TextView) view(settings, name + "_value")).getText();
		assertEquals(values, shown.trim());
	}

	@Test
	public void imageMemoStartsWithTheSettingsOfTheLastOne() throws Exception {
		page(web).wn2PluginDrawingCreate(call(image(web, false)));
		setLine(openStarted(web), 0, 0, 255, 20);
		page(web).wn2PluginDrawingCreate(call(image(web, false)));
		AbstractActivity next = openStarted(web);
		press(next, "편집");
		// The second memo starts with the first memo's blue at width 20. Transparency shows 100
		// because it was never moved.
		assertShown(openStarted(next), "0 0 255 100 20");
	}

	@Test
	public void clearGivesAFreshPadOrTheImageAgain() throws Exception {
		page(web).wn2PluginDrawingCreate(call(""));
		AbstractActivity pad = openStarted(web);
		drawStroke(pad);
		// 취소 clears the pad, so the stroke saved afterwards leaves the centre white.
		press(pad, "취소");
		assertColor(Color.WHITE, pixel(savedPath(saveDrawing(web, pad)), .5f, .5f));
		page(web).wn2PluginDrawingCreate(call(image(web, false) + ",\"userInterfaceType\":\"BUTTON\""));
		AbstractActivity memo = openStarted(web);
		drawStroke(memo);
		press(memo, "취소");
		String path = savedPath(saveDrawing(web, memo));
		// Clearing the memo brings the picture back without the stroke: green just left of the
		// middle, blue just right.
		assertColor(Color.GREEN, pixel(path, .45f, .5f));
		assertColor(Color.BLUE, pixel(path, .55f, .5f));
	}

	@Test
	public void rotateTurnsPictureAndStrokes() throws Exception {
		page(web).wn2PluginDrawingCreate(call(image(web, false) + ",\"userInterfaceType\":\"BUTTON\""));
		AbstractActivity memo = openStarted(web);
		drawStroke(memo);
		press(memo, "회전");
		String path = savedPath(saveDrawing(web, memo));
		// After 회전 the stroke runs vertically through the middle, and green lies above blue, so
		// the picture and the stroke turned together.
		assertColor(Color.RED, pixel(path, .5f, .375f));
		assertColor(Color.GREEN, pixel(path, .375f, .45f));
		assertColor(Color.BLUE, pixel(path, .375f, .55f));
	}

	@Test
	public void declineSavingCallsThePageWithCancel() throws Exception {
		page(web).wn2PluginDrawingCreate(call(",\"userInterfaceType\":\"BUTTON\""));
		AbstractActivity pad = openStarted(web);
		drawStroke(pad);
		press(pad, "저장");
		// Declining in the prompt ends the screen with CANCEL and an empty path.
		answerPrompt(false);
		handBack(web, pad);
		assertEquals(expected("CANCEL", "APPINSIDE", ""), shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void savePointAndFormatPickWhereAndHow() throws Exception {
		page(web).wn2PluginDrawingCreate("{\"callback\":\"onDone\",\"savePoint\":\"APPOUTSIDE\",\"format\":\"JPG\"}");
		String path = savedPath(save(web, openStarted(web)));
		// APPOUTSIDE saves under the external files directory, and JPG gives a .jpg name. The
		// colour check allows for JPEG loss.
		assertTrue(path, path.matches(web.getExternalFilesDir(null) + "/sign/mcore_img_\\d+\\.jpg"));
		assertColor(Color.BLACK, pixel(path, .5f, .5f));
		page(web).wn2PluginDrawingCreate("{\"callback\":\"onDone\",\"savePoint\":\"GALLERY\"}");
		path = savedPath(save(web, openStarted(web)));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// GALLERY saves into Pictures/Drawing/sign; the file is PNG and lossless, so the exact
		// black is expected.
		assertEquals(new File(pictures, "Drawing/sign"), new File(path).getParentFile());
		assertEquals(Color.BLACK, pixel(path, .5f, .5f));
	}

	@Test
	public void badInputGivesAToastAndOpensNothing() throws Exception {
		page(web).wn2PluginDrawingCreate(call(",\"path\":\"/no/such.png\""));
		assertEquals("file path가 잘못 입력되었습니다!!", ShadowToast.getTextOfLatestToast());
		page(web).wn2PluginDrawingOpen(call(",\"path\":\"/no/such.png\""));
		// Create and Open each show one toast for the missing file, giving two in all.
		assertEquals(2, ShadowToast.shownToastCount());
		for (String input : new String[] { "not json", "{\"savePoint\":\"APPINSIDE\"}", "{\"callback\":\"onDone\"}" }) {
			// Resetting before each input makes the count belong to that input alone. The cases
			// are text that is not JSON, JSON without a callback, and JSON without a savePoint.
			ShadowToast.reset();
			page(web).wn2PluginDrawingCreate(input);
			page(web).wn2PluginDrawingOpen(input);
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals("입력값이 옳바르지 않습니다.", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void secureFlagFromThePageStorageGuardsAllThreeScreens() throws Exception {
		for (String secure : new String[] { "true", "false" }) {
			// The flag is committed before the calls, so each screen sees it when it is created.
			// All three windows must match it.
			web.getSharedPreferences(CommonLibUtil.STORAGE, 0).edit().putString(DrawingDefine.KEY_FLAG_SECURE, secure).commit();
			page(web).wn2PluginDrawingCreate(call(""));
			AbstractActivity pad = openStarted(web);
			page(web).wn2PluginDrawingCreate(call(image(web, false)));
			AbstractActivity memo = openStarted(web);
			press(memo, "편집");
			for (Activity screen : new Activity[] { pad, memo, openStarted(memo) })
				assertEquals(secure, "" + ((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
		}
	}

	@Test
	public void pluginStartLogsItsNameVersionAndDate() {
		// No page call comes first, so the name, version and date must be logged while
		// startWebScreen sets up the screen and its plug-in.
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			log += item.msg;
		assertTrue(log, log.contains("[ Plug-In Drawing ]") && log.contains("[ 2.1.1.4 ]") && log.contains("[ 2018.09.20 ]"));
	}
}
