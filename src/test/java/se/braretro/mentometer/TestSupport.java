package se.braretro.mentometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.fragment.TopicFragment;
import se.braretro.mentometer.model.ACUserV2;

/**
 * Shared steps of the tests: App keeps its state in static fields, which outlive one test.
 */
public class TestSupport {

	public static void resetApp() {
		App.setUser(null);
		App.setTopics(null);
		App.setResults(null);
		App.active = true;
		App.alertOfNewVersion = false;
		TopicFragment.reloadList = false;
	}

	/**
	 * Idles the main looper until the condition holds, so replies from the API stand-in, which come
	 * back on background threads, reach the UI.
	 */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores the member as the app does after registering.
	 */
	public static ACUserV2 storeUser(String token) {
		ACUserV2 user = new ACUserV2();
		user.setRegistrationToken(token);
		user.setActive(true);
		ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(), user);
		return user;
	}

	/**
	 * Builds the activity that the given one started last, as the host would.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
