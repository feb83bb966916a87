/*
 * Base for the Robolectric screen tests. Before each test it starts a fresh TopApiStub, points
 * TopUtil.url at it, and routes every AsyncTask into the worker queue instead of a thread, so a
 * test decides when background work runs. The helpers launch screens, click, fill the search form
 * and open list rows. Each helper ends with settle(), so queued requests and their UI callbacks
 * have finished before the test inspects anything. Tests that check a screen before its data
 * arrives build the activity themselves and call settle() later.
 */
package com.torbevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayDeque;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import topapi.TopApiStub;

/** Runs each test against the item API's stand-in and walks the screens as a user does. */
abstract class AppTestBase {
	TopApiStub api;
	/** What the screens hand to their worker thread, run by settle(). */
	static final ArrayDeque<Runnable> worker = new ArrayDeque<Runnable>();

	@Before
	public void startApi() throws Exception {
		api = new TopApiStub();
		TopUtil.url = api.url();
		// The deque is static, so tasks left queued by an earlier, failed test are dropped here.
		worker.clear();
		// With the paused looper, execute() hands the task's runnable to worker.add.
		// doInBackground then runs only when settle() polls it, on the test thread.
		ShadowPausedAsyncTask.overrideExecutor(worker::add);
	}

	/** Runs the worker thread's queue, and the UI thread's after each task, until both are empty. */
	static void settle() {
		// Idling first delivers callbacks the setup already posted, which may queue the first
		// tasks.
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable task; (task = worker.poll()) != null;) {
			task.run();
			// onPostExecute is posted to the main looper, so this delivers it. If it starts
			// another task, the loop picks that task up next.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void stopApi() {
		api.stop();
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	static void click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		settle();
	}

	/** Fills the search form and presses btnsearch; returns what it started, or null. */
	static Intent search(torbevel form, String title, String low, String high) {
		((EditText) form.findViewById(R.id.ettitle)).setText(title);
		((EditText) form.findViewById(R.id.etstartprice)).setText(low);
		((EditText) form.findViewById(R.id.etendprice)).setText(high);
		form.findViewById(R.id.btnsearch).performClick();
		// Null when validation showed a toast instead of starting the results screen.
		return shadowOf(form).getNextStartedActivity();
	}

	static itemlist results(String title, String low, String high) {
		return launch(itemlist.class, search(launch(torbevel.class, null), title, low, high));
	}

	/** Clicks a row of a list screen and returns the intent that it started. */
	static Intent clickRow(Activity list, int position) {
		ListView rows = list.findViewById(R.id.itemlist);
		// A null view is enough for the list's click listener; the position is passed as the id
		// too.
		rows.performItemClick(null, position, position);
		Intent started = shadowOf(list).getNextStartedActivity();
		// Every list screen's rows must open itemdetail, otherwise the test fails here.
		assertEquals(itemdetail.class.getName(), started.getComponent().getClassName());
		return started;
	}
}
