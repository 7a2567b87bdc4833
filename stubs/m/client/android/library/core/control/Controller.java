/*
 * Stand-in for the host framework's Controller: the history of the host's screens, and the
 * way back from the current one with the Parameters it hands back.
 */
package m.client.android.library.core.control;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;

public class Controller {

	private static final Controller instance = new Controller();

	/** The host's screens, oldest first; AbstractActivity adds and removes itself. */
	public final List<Activity> history = new CopyOnWriteArrayList<Activity>();

	public static Controller getInstance() {
		return instance;
	}

	/**
	 * Stores the Parameters as the back parameter and ends the current screen with RESULT_OK
	 * on the UI thread; it may be called from any thread.
	 */
	public void actionHistoryBack(Parameters backParam, String animation) {
		CommonLibHandler.getInstance().setBackParameter(backParam.toString());
		final Activity current = currentActivity();
		if (current == null)
			return;
		current.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				current.setResult(Activity.RESULT_OK);
				current.finish();
			}
		});
	}

	private Activity currentActivity() {
		for (int i = history.size() - 1; i >= 0; i--) {
			if (!history.get(i).isFinishing())
				return history.get(i);
		}
		return null;
	}
}
