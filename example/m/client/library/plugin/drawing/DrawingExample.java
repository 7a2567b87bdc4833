/*
 * The start example: it does the host's part for one page call, under Robolectric as the
 * device. It starts the host's web screen, makes the page's call (system property "function",
 * wn2PluginDrawingCreate by default, or wn2PluginDrawingOpen) with its JSON (system property
 * "call"; by default a signature pad saved APPINSIDE), opens the screen that the plug-in
 * started, draws one stroke, saves and confirms, hands the result back to the web screen, and
 * prints the JavaScript that the page receives and the saved file's path and size. When the
 * call opens no screen, it prints the toast that the person sees, or that nothing opened.
 *
 *   mvn -B -q test -Dtest=DrawingExample -Dfunction=wn2PluginDrawingCreate -Dcall='{"callback":"onSign","savePoint":"APPINSIDE"}'
 *
 * Its steps are public, so that the tests take the same ones.
 */
package m.client.library.plugin.drawing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import device.MediaStoreStandIn;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.WebScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawingExample {

	@Test
	public void run() throws Exception {
		WebScreenActivity web = startWebScreen();
		// The method is found by name, so any public method of WNInterfaceDrawing taking one
		// String can be called. Another name throws NoSuchMethodException, and an exception from
		// the call arrives wrapped in InvocationTargetException.
		WNInterfaceDrawing.class.getMethod(System.getProperty("function", "wn2PluginDrawingCreate"), String.class)
				.invoke(page(web), System.getProperty("call", "{\"callback\":\"onSign\",\"savePoint\":\"APPINSIDE\"}"));
		// Peek leaves the intent in place, so openStarted below can still take it.
		if (shadowOf(web).peekNextStartedActivity() == null) {
			// The toast is checked first, so that a call which opens nothing still prints one
			// line.
			System.out.println(ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : "Nothing opened: the plug-in started no screen and showed no toast.");
			return;
		}
		AbstractActivity screen = openStarted(web);
		String callback = save(web, screen);
		System.out.println(callback);
		File saved = new File(savedPath(callback));
		System.out.println(saved.getPath() + " " + saved.length() + " bytes");
	}

	/** The host starts its web screen; the device has its media store. */
	public static WebScreenActivity startWebScreen() {
		// This is registered before the web screen starts, and again on every run, because each
		// Robolectric run begins with a fresh application and no provider under "media".
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		return Robolectric.buildActivity(WebScreenActivity.class).setup().get();
	}

	/** The plug-in as the page sees it. */
	public static WNInterfaceDrawing page(WebScreenActivity web) {
		// This is null when the web screen added no interface under that name.
		return (WNInterfaceDrawing) shadowOf(web.webView).getJavascriptInterface("WNInterfaceDrawing");
	}

	/** Opens and lays out the screen that the caller started last. */
	public static AbstractActivity openStarted(Activity caller) throws Exception {
		// This takes the intent off the list, so each call opens the next started screen. With
		// none started the intent is null and this throws NullPointerException.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// The intent must name its component, because an implicit one gives no class to load.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window so the views get a size. A screen that is not an
		// AbstractActivity fails the cast.
		AbstractActivity screen = (AbstractActivity) Robolectric.buildActivity(type, intent).setup().visible().get();
		// Runs the tasks that the screen posted on the main looper while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The first view in the tree that is wanted. */
	public static View find(View view, Predicate<View> wanted) {
		// Search is depth first, testing the given view before its children. It gives null when
		// nothing matches.
		if (wanted.test(view))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** What a person taps: the button with that word, else the action bar item with that title. */
	public static void press(Activity screen, String word) {
		View button = find(screen.getWindow().getDecorView(), v -> v instanceof Button && word.equals(((Button) v).getText().toString()));
		if (button != null) {
			button.performClick();
			return;
		}
		// If no button has that word, every menu item with that title is clicked. If neither
		// exists, nothing happens.
		Menu menu = shadowOf(screen).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (word.equals(menu.getItem(i).getTitle().toString()))
				shadowOf(screen).clickMenuItem(menu.getItem(i).getItemId());
		}
	}

	/** A finger stroke across the middle of the pad, from a quarter to three quarters of its width. */
	public static void drawStroke(Activity screen) {
		// Layout must finish first. Before it, the pad's width and height are 0 and the whole
		// stroke lands on one corner point.
		shadowOf(Looper.getMainLooper()).idle();
		// The first ImageView in the tree is taken as the pad.
		View pad = find(screen.getWindow().getDecorView(), v -> v instanceof ImageView);
		float y = pad.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pad.getWidth() / 4f, y, 0));
		// There are ten moves, a twentieth of the width apart. On a 400-pixel pad: down at 100,
		// moves at 120 up to 300, up at 300. Times rise by 1 ms each.
		for (int step = 1; step <= 10; step++)
			pad.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, pad.getWidth() * (0.25f + step * 0.05f), y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, pad.getWidth() * 0.75f, y, 0));
	}

	/** Answers the save prompt: 저장 (true) or 취소 (false). */
	public static void answerPrompt(boolean save) {
		// The latest dialog must be an AlertDialog, or the cast throws.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		prompt.getButton(save ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Waits until the screen has ended, then hands its result back to the caller as the host does. */
	public static void handBack(Activity caller, Activity screen) throws InterruptedException {
		// Up to 1000 rounds of 10 ms (about ten seconds), idling the main looper each time. A
		// screen may end from another thread, through a task that Controller.actionHistoryBack
		// posts with runOnUiThread.
		for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!screen.isFinishing())
			throw new IllegalStateException(screen + " did not end");
		// The screen's own intent lets Robolectric find the request code the screen was started
		// with.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** One stroke, then saves it. */
	public static String save(WebScreenActivity web, Activity screen) throws InterruptedException {
		drawStroke(screen);
		return saveDrawing(web, screen);
	}

	/** 저장, and 저장 in the prompt; gives what the page's WebView got. */
	public static String saveDrawing(WebScreenActivity web, Activity screen) throws InterruptedException {
		press(screen, "저장");
		answerPrompt(true);
		handBack(web, screen);
		// The callback reaches the page as a javascript: URL loaded into the WebView.
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	/** The "path" of the callback's second argument. */
	public static String savedPath(String callback) throws Exception {
		// From javascript:onDone("SUCCESS",{"path":"/a.png"}); this keeps {"path":"/a.png"}.
		// Without ",{" the whole text is parsed and JSONException is thrown.
		return new JSONObject(callback.substring(callback.indexOf(",{") + 1, callback.lastIndexOf(')'))).getString("path");
	}
}
