/*
 * Launches the activity that the package's launcher intent names, against a TopApiStub. It waits
 * until the categories or an error toast appear, then prints the screen's spinners and text views
 * by resource name. It does not queue AsyncTasks as AppTestBase does, so the request runs on a
 * real worker thread while this test polls the main looper.
 */
package com.torbevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import topapi.TopApiStub;

/**
 * The start: launches the app as Android's launcher does, against the item API's stand-in on
 * this machine, and prints what the search form shows. `mvn test` leaves it out; the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void launch() throws Exception {
		TopApiStub api = new TopApiStub();
		TopUtil.url = api.url();
		// Uses the package manager, so the printed screen is whichever activity the manifest marks
		// as the launcher entry.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torbevel");
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity form = Robolectric.buildActivity(screen, launcher).setup().get();
		// The categories arrive from a worker thread; the UI thread shows them as they come.
		Spinner subCategories = form.findViewById(R.id.splittlecate);
		// Polls at most 200 × 50 ms = 10 seconds, stopping once the sub spinner has entries or a
		// toast has appeared.
		for (int i = 0; i < 200 && subCategories.getCount() == 0
				&& ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			// Idling delivers the onPostExecute calls the worker thread has posted so far.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + form.getTitle() + " (" + screen.getSimpleName() + ") ==");
		print(form.findViewById(android.R.id.content));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		api.stop();
	}

	private static void print(View view) {
		// A view without an id (NO_ID is -1) prints with an empty name.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < spinner.getCount(); i++) {
				// The selected entry is bracketed and the others are indented by two spaces, so a
				// three-entry spinner with the first selected prints as ":" followed by " [first]
				// second  third".
				items.append(i == spinner.getSelectedItemPosition() ? " [" : "  ")
						.append(spinner.getItemAtPosition(i))
						.append(i == spinner.getSelectedItemPosition() ? "]" : "");
			}
			System.out.println(name + ":" + items);
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(name + ": " + text.getText()
					+ (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
