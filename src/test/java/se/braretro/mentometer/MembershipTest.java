/*
 * Covers two ways the server shuts a member out. An inactive member gets an alert on the topic
 * list and lands on InactiveActivity until a type-6 push with showReactivationInfo leads back
 * through ReactivationWelcomeActivity and MainActivity. A token the server doesn't know gets its
 * own alert; then every file the app wrote is removed, the user is cleared and registration opens.
 * Both paths go through topicListDismissing, which opens the topic list, checks the alert and
 * dismisses it.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.InactiveActivity;
import se.braretro.mentometer.activity.MainActivity;
import se.braretro.mentometer.activity.ReactivationWelcomeActivity;
import se.braretro.mentometer.activity.RegisterActivity;
import se.braretro.mentometer.activity.TopicActivity;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACAnswer;
import se.braretro.mentometer.model.ACTopic;

/**
 * An inactive member, the reactivation push, and a registration token the server doesn't
 * know.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends AgainstStandIn {

	/** Shows the topic list, checks its alert and dismisses it. */
	private TopicActivity topicListDismissing(int alert) {
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
		// PushTest.alertMessage waits for the alert, since it follows the topic fetch.
		assertEquals(PushTest.text(alert), PushTest.alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Dismissing posts the follow-up work; idling the main looper runs it, so the next screen
		// has been started on return.
		shadowOf(Looper.getMainLooper()).idle();
		return topics;
	}

	@Test
	public void anInactiveMemberIsShutOutUntilAReactivationPushLeadsBackIn() {
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA"));
		api.setActive("anna@example.se", false);
		// The member is inactive on the server before the app starts, so the topic fetch shows the
		// inactive alert and dismissing it opens InactiveActivity.
		TestSupport.next(topicListDismissing(R.string.topic_inactive_member_alert), InactiveActivity.class);
		assertFalse(App.active);

		api.setActive("anna@example.se", true);
		// Builds the screen from the saved intent of the notification the reactivation push
		// posted, as a tap would open it.
		ReactivationWelcomeActivity welcome = Robolectric.buildActivity(ReactivationWelcomeActivity.class,
				PushTest.tapIntent(PushTest.push("{\"type\":6,\"showReactivationInfo\":true,\"message\":\"m\"}").get(0)))
				.setup().get();
		assertTrue(welcome.findViewById(R.id.reactivation_info_text).isShown());
		welcome.findViewById(R.id.reactivation_welcome_button).performClick();
		// The welcome button restarts from MainActivity, which goes on to the topic list now that
		// the member is active.
		TestSupport.next(TestSupport.next(welcome, MainActivity.class), TopicActivity.class);
		assertTrue(App.active);
	}

	@Test
	public void anUnknownTokenClearsTheStoredDataAndOpensRegistration() {
		TestSupport.storeUser("token-unknown");
		// A topic ending an hour (3600000 ms) from now and an empty answer are written to storage,
		// so there are files for the unknown token to clear.
		ACTopic topic = new ACTopic();
		topic.setEndDate(new Date(System.currentTimeMillis() + 3600000));
		ArrayList<ACTopic> topics = new ArrayList<ACTopic>();
		topics.add(topic);
		ACHandelskammarenDataStorage.writeTopicsToDisk(App.getInstance(), topics);
		ACHandelskammarenDataStorage.writeAnswerToDisk(App.getInstance(), new ACAnswer());

		TestSupport.next(topicListDismissing(R.string.topic_invalid_registration_alert), RegisterActivity.class);
		// Every file is gone, the stored user included, so fileList is empty.
		assertArrayEquals(new String[0], App.getInstance().fileList());
		assertNull(App.getUser_2());
	}
}
