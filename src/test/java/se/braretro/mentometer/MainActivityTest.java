/*
 * Checks where MainActivity sends the app at start: to registration when nothing is stored, and to
 * the topic list when a user is stored. A user saved by the older ACUser class must also open the
 * topic list and be read as ACUserV2. Another test checks that a started and destroyed
 * MainActivity leaves no broadcast receiver listening. Each test starts from TestSupport.resetApp.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.braretro.mentometer.activity.MainActivity;
import se.braretro.mentometer.activity.RegisterActivity;
import se.braretro.mentometer.activity.TopicActivity;
import se.braretro.mentometer.model.ACUser;
import se.braretro.mentometer.model.ACUserV2;

/**
 * The start: MainActivity routes on the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	private String screenAfterStart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns the class name of the first screen MainActivity started, and throws if it
		// started none.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withNothingStoredRegistrationOpens() {
		assertEquals(RegisterActivity.class.getName(), screenAfterStart());
	}

	@Test
	public void aFinishedStartLeavesNoReceiverBehind() {
		// Runs two full start-and-destroy cycles; a receiver registered in either and not
		// unregistered would still get the broadcast below and show a toast.
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(MainActivity.class).setup().destroy();
		}
		App.getInstance().sendBroadcast(new Intent(CommonUtilities.DISPLAY_MESSAGE_ACTION).putExtra("message", "m"));
		// Broadcasts are delivered through the main looper, so it is idled before the toasts are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aStoredUserOpensTheTopicList() {
		TestSupport.storeUser("token-1");
		// Drops the cached user so the start reads the stored one.
		App.setUser(null);
		assertEquals(TopicActivity.class.getName(), screenAfterStart());
	}

	@Test
	public void anOlderStoredUserIsReadAsUserV2() throws Exception {
		ACUser old = new ACUser();
		old.setRegistrationToken("token-old");
		old.setGroup("Exempelföreningen");
		old.setActive(true);
		old.setSurname("Anna");
		old.setLastName("Andersson");
		old.setEmail("anna@example.se");
		// Writes the old class with Java serialization to the file "user" (mode 0 is
		// MODE_PRIVATE), from which the start must read the stored user.
		ObjectOutputStream out = new ObjectOutputStream(App.getInstance().openFileOutput("user", 0));
		out.writeObject(old);
		out.close();

		assertEquals(TopicActivity.class.getName(), screenAfterStart());
		ACUserV2 user = App.getUser_2();
		assertEquals("token-old", user.getRegistrationToken());
		// The old single group carries over as the latest joined group, while the group list
		// starts empty.
		assertEquals("Exempelföreningen", user.getLatestJoinedGroup());
		assertEquals("Anna", user.getSurname());
		assertEquals("Andersson", user.getLastName());
		assertEquals(0, user.getGroups().size());
	}
}
