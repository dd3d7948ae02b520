/*
 * Tests the update prompt: the topic list fetches the server's app version and, when it is newer
 * than the app's, shows an alert naming it. What the positive button does depends on the flag
 * passed to api.setAppVersion. With the flag set, a VIEW intent opens the download link; without
 * it, the app downloads the file behind a progress dialog and starts the package installer on it.
 * The last test calls the fetch's callback, loadedSucceeded, directly to check the comparison.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.MainActivity;
import se.braretro.mentometer.activity.TopicActivity;

/**
 * The server's app version against the app's own ("2.0"); the alert opens the link or
 * downloads the update.
 */
@RunWith(RobolectricTestRunner.class)
public class NewVersionTest extends AgainstStandIn {

	@Before
	public void setUp() {
		// Each test needs a registered member so that the topic list loads and fetches the
		// version.
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA"));
	}

	/**
	 * Starts the app as the host does and clicks "update" in the alert, which must name the version.
	 */
	private TopicActivity update(String version) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TopicActivity topics = TestSupport.next(main, TopicActivity.class);
		// The version alert appears only after the asynchronous fetch answers.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(topics.getString(R.string.version_copy, version), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so its started intent or progress
		// dialog exists on return.
		shadowOf(Looper.getMainLooper()).idle();
		return topics;
	}

	@Test
	public void aNewerVersionWithReferOpensItsLink() {
		api.setAppVersion("2.1", true);
		TopicActivity topics = update("2.1");

		Intent view = shadowOf(topics).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link is the server's base URL resolved against /download/mentometer.apk.
		assertEquals(URI.create(api.baseUrl()).resolve("/download/mentometer.apk").toString(), view.getDataString());
	}

	@Test
	public void aNewerVersionWithoutReferIsDownloadedAndHandedToTheInstaller() throws Exception {
		api.setAppVersion("2.0.1", false);
		update("2.0.1");
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog closes when the download ends.
		TestSupport.waitFor(() -> !progress.isShowing());

		// The installer is started from the application, not from the topic list, so its intent is
		// read there.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must hold exactly the bytes the server serves for
		// mentometer.apk.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/api/download/mentometer.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/**
	 * The answer of the version fetch, as ACHandelskammarenConnection hands it to the screen: an
	 * equal or older version shows no alert, and parts compare as numbers, so 10.0 is newer.
	 */
	@Test
	public void versionsAreComparedPartByPartAsNumbers() {
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
		// "2.0" equals the app's own version and "1.9" is older, so neither shows an alert.
		topics.loadedSucceeded("2.0", api.baseUrl(), false);
		topics.loadedSucceeded("1.9", api.baseUrl(), false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Compared as text, "10.0" would sort below "2.0" because '1' comes before '2'; as numbers
		// its first part 10 beats 2, so the alert appears.
		topics.loadedSucceeded("10.0", api.baseUrl(), false);
		assertEquals(topics.getString(R.string.version_copy, "10.0"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
