/*
 * Checks the rules and error paths behind the jobs, using the same steps from DrawingExample and
 * helpers from DrawingJobsTest, with a fresh web screen for each test.
 */
package m.client.library.plugin.drawing;

import static m.client.library.plugin.drawing.DrawingExample.*;
import static m.client.library.plugin.drawing.DrawingJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.WebScreenActivity;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DrawingRulesTest {

	final WebScreenActivity web = startWebScreen();

	@Test
	public void anotherFormatEndsInFailAndSavesNothing() throws Exception {
		// Lowercase "png" is not an accepted format, so the page gets FAIL. The sign folder must
		// exist and be empty; a missing folder gives null and fails the check.
		page(web).wn2PluginDrawingCreate(call(",\"format\":\"png\""));
		assertEquals(expected("FAIL", "APPINSIDE", ""), save(web, openStarted(web)));
		assertArrayEquals(new String[0], new File(web.getFilesDir(), "sign").list());
	}

	@Test
	public void privacyYesSavesTheImageMemoBesideANomediaFile() throws Exception {
		// With privacy YES, the GALLERY save goes to a sign_nomedia folder with a .nomedia file in
		// it.
		page(web).wn2PluginDrawingCreate("{\"callback\":\"onDone\",\"savePoint\":\"GALLERY\",\"privacy\":\"YES\"" + image(web, false) + "}");
		File saved = new File(savedPath(save(web, openStarted(web))));
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Drawing/sign_nomedia");
		assertEquals(folder, saved.getParentFile());
		assertTrue(new File(folder, ".nomedia").isFile());
		assertColor(Color.RED, pixel(saved.getPath(), .5f, .5f));
	}

	@Test
	public void cancelAndBackOnTheSettingsScreenChangeNothing() throws Exception {
		page(web).wn2PluginDrawingCreate(call(""));
		AbstractActivity pad = openStarted(web);
		// Leaving by 취소 or by back must both discard the red 200 and width 40, so the defaults
		// show afterwards.
		for (String leave : new String[] { "취소", "back" }) {
			press(pad, "편집");
			Activity settings = openStarted(pad);
			slide(settings, "red", 200);
			slide(settings, "line", 40);
			if (leave.equals("back"))
				settings.onBackPressed();
			else
				press(settings, leave);
			handBack(pad, settings);
		}
		press(pad, "편집");
		assertShown(openStarted(pad), "0 0 0 100 10");
	}

	@Test
	public void clearKeepsTheLineSettingsOfThePad() throws Exception {
		page(web).wn2PluginDrawingCreate(call(""));
		AbstractActivity pad = openStarted(web);
		// After 취소 the pad is cleared but keeps the blue line, so the next stroke is blue.
		setLine(pad, 0, 0, 255, 10);
		press(pad, "취소");
		assertColor(Color.BLUE, pixel(savedPath(save(web, pad)), .5f, .5f));
	}
}
