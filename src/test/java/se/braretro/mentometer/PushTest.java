/*
 * Feeds GCM messages to the brand's GCMIntentService and checks the notifications it posts, the
 * screens their taps open, and the QuestionActivity a pushed topic opens. MembershipTest reuses
 * the static helpers push, tapIntent, alertMessage and text. Message type 1 opens a topic's
 * questions, types 2, 3, 6 and 9 open the screens listed in eachTypeOpensItsScreen, and type 5
 * starts a topic at once when the topic list is on top. Without a stored user nothing is posted,
 * and a registration error starts GCMErrorActivity.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.ArchiveActivity;
import se.braretro.mentometer.activity.GCMErrorActivity;
import se.braretro.mentometer.activity.MainActivity;
import se.braretro.mentometer.activity.QuestionActivity;
import se.braretro.mentometer.activity.ReactivationWelcomeActivity;
import se.braretro.mentometer.activity.RequestActivity;
import se.braretro.mentometer.activity.TopicActivity;
import se.braretro.mentometer.model.ACTopic;

/**
 * Push messages delivered as GCM would, the topic they open, and GCM errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AgainstStandIn {

	/** Hands the message to the built brand's GCMIntentService; returns the notifications posted. */
	static List<Notification> push(String json) {
		// Delivers the JSON under the "array" extra of a RECEIVE intent and runs the service's
		// handler synchronously, so the notifications exist on return.
		Robolectric.buildIntentService(se.bradavo.mentometer.GCMIntentService.class,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("array", json)).create().handleIntent();
		// Returns every notification the manager currently holds, not only the ones this call
		// posted.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static Intent tapIntent(Notification notification) {
		// Returns the intent saved in the notification's PendingIntent, which is what a tap would
		// start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** The message of the alert shown last, once one is shown. */
	static String alertMessage() {
		// Alerts often follow asynchronous work, so this waits for one before reading it.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void aTopicMessageNotifiesAndItsTapOpensTheTopic() {
		// Only a stored user is needed; no member is registered on the server in this test.
		TestSupport.storeUser("token-1");
		List<Notification> posted = push("{\"type\":1,\"topicID\":101,\"message\":\"Ny omröstning\"}");

		assertEquals(1, posted.size());
		assertEquals(text(R.string.notification_title), shadowOf(posted.get(0)).getContentTitle().toString());
		assertEquals("Ny omröstning", shadowOf(posted.get(0)).getContentText().toString());
		Intent tap = tapIntent(posted.get(0));
		assertEquals(QuestionActivity.class.getName(), tap.getComponent().getClassName());
		// The topic id from topicID travels as the int extra "topicId"; -1 would show it missing.
		assertEquals(101, tap.getIntExtra("topicId", -1));
	}

	@Test
	public void eachTypeOpensItsScreen() {
		TestSupport.storeUser("token-1");
		// Each pair holds a message type and the screen its tap must open.
		Object[][] cases = { { 2, ArchiveActivity.class }, { 3, RequestActivity.class },
				{ 6, ReactivationWelcomeActivity.class }, { 9, MainActivity.class } };
		for (Object[] c : cases) {
			List<Notification> posted = push("{\"type\":" + c[0] + ",\"message\":\"m\"}");
			assertEquals(((Class<?>) c[1]).getName(), tapIntent(posted.get(0)).getComponent().getClassName());
		}
	}

	@Test
	public void aTemporaryTopicOpensAtOnceOverTheTopicList() {
		TestSupport.storeUser("token-1");
		// Makes the task list report TopicActivity on top, which is the condition under which a
		// type-5 message skips the notification.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), TopicActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));

		// Nothing is posted; instead QuestionActivity is started from the application with the
		// topic id and temporaryQuestion set.
		assertTrue(push("{\"type\":5,\"topicID\":102,\"message\":\"Snabbfråga\"}").isEmpty());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(102, started.getIntExtra("topicId", -1));
		assertTrue(started.getBooleanExtra("temporaryQuestion", false));
	}

	@Test
	public void withoutAStoredUserNothingIsPosted() {
		// No user is stored in this test, so the message is dropped.
		assertTrue(push("{\"type\":1,\"topicID\":101,\"message\":\"m\"}").isEmpty());
	}

	private QuestionActivity pushedTopic(int topicId) {
		// Starts QuestionActivity with a topicId extra, as a notification tap does.
		return Robolectric.buildActivity(QuestionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("topicId", topicId))
				.setup().get();
	}

	@Test
	public void aPushedTopicIsLoadedWithItsQuestions() {
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA"));
		ViewPager pager = (ViewPager) pushedTopic(101).findViewById(R.id.question_holder_pager);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		// The pager's adapter is set once the topic has loaded; topic 101 from the server gives
		// five pages.
		assertEquals(5, pager.getAdapter().getCount());
	}

	@Test
	public void answeringAPushedTopicRemovesThatTopicFromTheStoredList() {
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA"));
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
		// Loads and stores the topic list first, waiting until it holds more than one row, so
		// there is a list to remove topic 102 from.
		TestSupport.waitFor(() -> ((ListView) topics.findViewById(R.id.question_holder)).getAdapter().getCount() > 1);
		QuestionActivity question = pushedTopic(102);
		TestSupport.waitFor(() -> ((ViewPager) question.findViewById(R.id.question_holder_pager)).getAdapter() != null);
		// Picks the left answer and moves on; the done button appears once the answer went
		// through.
		question.findViewById(R.id.switcher_left_button).performClick();
		question.findViewById(R.id.question_next_button).performClick();
		TestSupport.waitFor(() -> question.findViewById(R.id.question_done_button).isShown());

		// Clears the cached topics so that getTopics returns the stored list.
		App.setTopics(null);
		List<Integer> stored = new ArrayList<Integer>();
		for (ACTopic topic : App.getTopics()) {
			stored.add(topic.getId());
		}
		assertTrue(stored.contains(101));
		assertFalse(stored.contains(102));
	}

	@Test
	public void anAnsweredOrUnknownPushedTopicShowsItsAlert() {
		String token = api.register("Anna", "Andersson", "anna@example.se", "ALLA");
		TestSupport.storeUser(token);
		// Answers topic 102 on the server first, giving question q1021 the value "1", so that
		// opening the topic shows the already-answered alert.
		api.answer(token, 102, Collections.singletonMap("q1021", "1"));

		pushedTopic(102);
		assertEquals(text(R.string.error_topic_already_answered), alertMessage());
		// Forgets the first alert, so alertMessage waits for the one topic 999 produces instead of
		// returning the old one.
		ShadowAlertDialog.reset();
		pushedTopic(999);
		assertEquals(text(R.string.error_topic_not_found), alertMessage());
	}

	@Test
	public void serviceNotAvailableShowsItsAlertUntilDismissed() {
		// A REGISTRATION intent with error SERVICE_NOT_AVAILABLE makes the service start
		// GCMErrorActivity, whose intent is then used to build that screen.
		Robolectric.buildIntentService(se.bradavo.mentometer.GCMIntentService.class,
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"))
				.create().handleIntent();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GCMErrorActivity error = Robolectric.buildActivity(GCMErrorActivity.class, started).setup().get();

		assertEquals(text(R.string.gcm_error_service_not_available), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the alert finishes the error screen.
		assertTrue(error.isFinishing());
	}
}
