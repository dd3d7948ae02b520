package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import apistandin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.braretro.mentometer.activity.MainActivity;

/**
 * The README's start command: starts the API stand-in, then plays the host's part as Android would
 * (Robolectric builds the manifest's App and launches MainActivity), follows MainActivity to the
 * screen it opens, and prints that screen's name and visible texts. Not a test: surefire runs it
 * only when asked for by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ApiStandIn api = ApiStandIn.start();
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent next = shadowOf(main).getNextStartedActivity();
			Class<? extends Activity> screenClass =
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
			// Let the screen's first server calls come back.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Screen reached: " + screenClass.getSimpleName());
			printTexts(screen.getWindow().getDecorView());
		} finally {
			api.stop();
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			CharSequence hint = ((EditText) view).getHint();
			System.out.println("  [field] " + (hint != null ? hint : ""));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
