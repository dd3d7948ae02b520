package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.QuestionActivity;
import se.braretro.mentometer.activity.TopicActivity;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.fragment.QuestionFreeTextFragment;
import se.braretro.mentometer.fragment.QuestionRadioButtonFragment;
import se.braretro.mentometer.fragment.QuestionSliderFragment;
import se.braretro.mentometer.fragment.QuestionSliderPositioningFragment;
import se.braretro.mentometer.fragment.QuestionYesNoFragment;
import se.braretro.mentometer.model.ACAnswer;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.service.UpdateServiceManager;

/**
 * The topic list, answering a topic, and answers kept for later.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndAnswersTest extends AgainstStandIn {

	/**
	 * Opens the topic list of a member registered with the stand-in, once the member is fetched.
	 */
	private TopicActivity openTopics(String email, String code) {
		TestSupport.storeUser(api.register("Anna", "Andersson", email, code));
		TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
		TestSupport.waitFor(() -> list(activity).getAdapter().getCount() > 1);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.question_holder);
	}

	private static List<String> rows(TopicActivity activity, int id) {
		ListView list = list(activity);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps the topic's row, as the member does. */
	private static void tap(TopicActivity activity, String name) {
		int position = rows(activity, R.id.topic_item_name).indexOf(name);
		ListView list = list(activity);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps the topic's row and builds the question screen it opens. */
	private static QuestionActivity open(TopicActivity activity, String name) {
		tap(activity, name);
		return TestSupport.next(activity, QuestionActivity.class);
	}

	private static <T extends Fragment> T page(QuestionActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type.getSimpleName() + " is not shown");
	}

	private static void next(QuestionActivity activity) {
		activity.findViewById(R.id.question_next_button).performClick();
		TestSupport.waitFor(() -> true);
	}

	/**
	 * Answers the five question types page by page (yes, second choice, fourth step, 2 on the
	 * number slider, the given free text), ending on the last page.
	 */
	private static void answerAll(QuestionActivity activity, String freeText) {
		page(activity, QuestionYesNoFragment.class).getView().findViewById(R.id.switcher_left_button).performClick();
		next(activity);
		RadioGroup choices = (RadioGroup) page(activity, QuestionRadioButtonFragment.class).getView().findViewById(R.id.radio_button_group);
		choices.getChildAt(1).performClick();
		activity.findViewById(R.id.question_previous_button).performClick();
		next(activity);
		next(activity);
		page(activity, QuestionSliderPositioningFragment.class).getView().findViewById(R.id.seekbar_radio_5_choices_4).performClick();
		next(activity);
		View slider = page(activity, QuestionSliderFragment.class).getView();
		slider.findViewById(R.id.question_add_button).performClick();
		slider.findViewById(R.id.question_add_button).performClick();
		next(activity);
		((EditText) page(activity, QuestionFreeTextFragment.class).getView().findViewById(R.id.question_free_text)).setText(freeText);
		assertEquals(activity.getString(R.string.question_send), ((Button) activity.findViewById(R.id.question_next_button)).getText());
	}

	private static boolean thanksShown(QuestionActivity activity) {
		return activity.findViewById(R.id.question_done_button).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theListShowsTheOpenTopicsNotYetAnswered() {
		ACAnswer unsent = new ACAnswer();
		unsent.setTopicId(102);
		unsent.setQuestionsAndAnswers(new HashMap<String, String>());
		ACHandelskammarenDataStorage.writeAnswerToDisk(RuntimeEnvironment.getApplication(), unsent);
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA"));
		TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
		TestSupport.waitFor(() -> App.getUser_2().getSurname() != null && list(activity).getAdapter().getCount() > 0);

		// 102 is answered but not sent yet, 103 has ended, 104 has not started.
		assertEquals(List.of("Årsmötet 2027"), rows(activity, R.id.topic_item_name));
		assertEquals(List.of("5 frågor"), rows(activity, R.id.topic_item_questions));
		assertTrue(rows(activity, R.id.topic_item_time_left).get(0).startsWith("About"));
		assertEquals("Anna Andersson", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void theDemoTopicIsListedWhileActiveAndNeverPosted() {
		TestSupport.storeUser(api.register("Bo", "Berg", "bo@example.se", ""));
		// Before any topics are stored, with the server out of reach, the list still shows it.
		api.stop();
		TopicActivity offline = Robolectric.buildActivity(TopicActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(List.of("Prova appen"), rows(offline, R.id.topic_item_name));
		assertTrue(App.isDemoTopicActive());
		api.restart();

		TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
		TestSupport.waitFor(() -> list(activity).getAdapter().getCount() > 0);
		assertEquals(List.of("Prova appen"), rows(activity, R.id.topic_item_name));

		QuestionActivity question = open(activity, "Prova appen");
		answerAll(question, "Bra app");
		next(question);
		assertTrue(thanksShown(question));
		assertFalse(App.isDemoTopicActive());
		assertNull(api.answersOf("bo@example.se", 0));

		TopicActivity again = Robolectric.buildActivity(TopicActivity.class).setup().get();
		TestSupport.waitFor(() -> again.findViewById(R.id.topic_overview_empty).isShown());
		assertEquals(0, list(again).getAdapter().getCount());
	}

	@Test
	public void answeringATopicPostsEveryAnswer() {
		TopicActivity activity = openTopics("anna@example.se", "ALLA");
		QuestionActivity question = open(activity, "Årsmötet 2027");
		answerAll(question, "Bra möte");
		next(question);
		TestSupport.waitFor(() -> thanksShown(question));

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("q1011", "1");
		expected.put("q1012", "10122");
		expected.put("q1013", "10134");
		expected.put("q1014", "2");
		expected.put("q1015", "Bra möte");
		assertEquals(expected, api.answersOf("anna@example.se", 101));

		question.findViewById(R.id.question_done_button).performClick();
		assertTrue(question.isFinishing());
	}

	@Test
	public void swipesAndALeaveAndReturnKeepTheButtonsAndTheChoice() {
		TopicActivity activity = openTopics("anna@example.se", "ALLA");
		tap(activity, "Årsmötet 2027");
		ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		QuestionActivity question = controller.get();
		ViewPager pager = (ViewPager) question.findViewById(R.id.question_holder_pager);
		Button next = (Button) question.findViewById(R.id.question_next_button);

		pager.setCurrentItem(1);
		RadioGroup choices = (RadioGroup) page(question, QuestionRadioButtonFragment.class).getView().findViewById(R.id.radio_button_group);
		choices.getChildAt(1).performClick();
		// Leaving through the link button and coming back rebuilds the choices.
		controller.pause().resume();
		assertTrue(((RadioButton) choices.getChildAt(1)).isChecked());

		pager.setCurrentItem(4);
		assertEquals(question.getString(R.string.question_send), next.getText());
		question.findViewById(R.id.question_previous_button).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(question.getString(R.string.question_next), next.getText());
	}

	@Test
	public void aQuestionScreenWithoutItsTopicOrForATemporaryDemoTopicEndsCleanly() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("topicIndex", 0);
		Robolectric.buildActivity(QuestionActivity.class, intent).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_topic_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ArrayList<ACTopic> topics = new ArrayList<ACTopic>();
		topics.add(new ACTopic(new JSONObject("{\"id\":0,\"demoTopic\":true,\"questions\":[{\"id\":1,\"type\":1,\"text\":\"?\"}]}")));
		App.setTopics(topics);
		TestSupport.storeUser("token-1");
		QuestionActivity temporary = Robolectric.buildActivity(QuestionActivity.class,
				intent.putExtra("temporaryQuestion", true)).setup().get();
		page(temporary, QuestionYesNoFragment.class).getView().findViewById(R.id.switcher_left_button).performClick();
		temporary.findViewById(R.id.question_send_button).performClick();
		TestSupport.waitFor(() -> true);
		assertTrue(temporary.isFinishing());
		assertFalse(App.isDemoTopicActive());
	}

	@Test
	public void anEmptyFreeTextCountsAsUnanswered() {
		TopicActivity activity = openTopics("anna@example.se", "ALLA");
		QuestionActivity question = open(activity, "Årsmötet 2027");
		answerAll(question, "");
		// Refused at once, before anything is sent.
		question.findViewById(R.id.question_next_button).performClick();

		assertEquals(question.getString(R.string.error_incomplete_answers),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(thanksShown(question));
		assertNull(api.answersOf("anna@example.se", 101));
	}

	private static List<String> storeAnswer(int topicId, String text) {
		ACAnswer answer = new ACAnswer();
		answer.setTopicId(topicId);
		answer.setQuestionsAndAnswers(new HashMap<String, String>(Map.of("q", text)));
		ACHandelskammarenDataStorage.writeAnswerToDisk(RuntimeEnvironment.getApplication(), answer);
		List<String> stored = new ArrayList<String>();
		for (ACAnswer a : ACHandelskammarenDataStorage.getAnswersFromDisk(RuntimeEnvironment.getApplication())) {
			stored.add(a.getTopicId() + ":" + a.getQuestionsAndAnswers().get("q"));
		}
		return stored;
	}

	@Test
	public void aKeptAnswerIsReplacedByALaterOneForTheSameTopic() {
		assertEquals(List.of("101:a"), storeAnswer(101, "a"));
		assertEquals(List.of("101:b"), storeAnswer(101, "b"));
		assertEquals(List.of("101:b", "102:c"), storeAnswer(102, "c"));
		assertEquals(List.of("101:b", "102:d"), storeAnswer(102, "d"));
	}

	@Test
	public void anAnswerThatCouldNotBeSentIsKeptAndSentLater() {
		TopicActivity activity = openTopics("anna@example.se", "ALLA");
		QuestionActivity question = open(activity, "Medlemsavgiften");
		page(question, QuestionYesNoFragment.class).getView().findViewById(R.id.switcher_right_button).performClick();
		api.stop();
		next(question);
		TestSupport.waitFor(() -> thanksShown(question));

		ArrayList<ACAnswer> stored = ACHandelskammarenDataStorage.getAnswersFromDisk(RuntimeEnvironment.getApplication());
		assertEquals(102, stored.get(0).getTopicId());
		for (ACTopic topic : App.getTopics()) {
			assertFalse(topic.getId() == 102);
		}
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateServiceManager.class.getName(), service.getComponent().getClassName());

		api.restart();
		ServiceController<UpdateServiceManager> controller = Robolectric.buildService(UpdateServiceManager.class, service).create().startCommand(0, 1);
		TestSupport.waitFor(() -> ACHandelskammarenDataStorage.getAnswersFromDisk(RuntimeEnvironment.getApplication()).isEmpty());
		assertEquals(Map.of("q1021", "0"), api.answersOf("anna@example.se", 102));

		// A second round: the next start reaches the same instance unless it stopped itself, as on
		// the host.
		QuestionActivity second = open(activity, "Årsmötet 2027");
		answerAll(second, "Bra möte");
		api.stop();
		next(second);
		TestSupport.waitFor(() -> thanksShown(second));
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (shadowOf(controller.get()).isStoppedBySelf()) {
			controller.destroy();
			controller = Robolectric.buildService(UpdateServiceManager.class, service).create();
		}
		api.restart();
		controller.startCommand(0, 2);
		TestSupport.waitFor(() -> ACHandelskammarenDataStorage.getAnswersFromDisk(RuntimeEnvironment.getApplication()).isEmpty());
		controller.destroy();
		assertEquals("Bra möte", api.answersOf("anna@example.se", 101).get("q1015"));
	}
}
