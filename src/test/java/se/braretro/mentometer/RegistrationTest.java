/*
 * Goes through registration against the server from AgainstStandIn: the form's validation, a valid
 * and an unknown group code, the welcome screen, screens rebuilt after rotation, and a group that
 * requires mail confirmation before the member may go on. The register helper fills the form,
 * clicks register, then runs the service intent the click started through GCMIntentService by
 * hand. The steps after that run asynchronously, so the tests wait for the started activity or for
 * the end of the progress dialog.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.ArchiveActivity;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.ReactivationWelcomeActivity;
import se.braretro.mentometer.activity.RegisterActivity;
import se.braretro.mentometer.activity.RequestActivity;
import se.braretro.mentometer.activity.TopicActivity;
import se.braretro.mentometer.activity.WaitingForMailConfirmationActivity;
import se.braretro.mentometer.activity.WelcomeActivity;

/**
 * Registering against the API stand-in, the welcome screen, and waiting for the
 * mail confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AgainstStandIn {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills the form, clicks register, and plays the host's part for the push service that the GCM
	 * stand-in starts.
	 */
	private RegisterActivity register(String email, String code) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.register_text_field_name, "Anna");
		type(activity, R.id.register_text_field_last_name, "Andersson");
		type(activity, R.id.register_text_field_email, email);
		type(activity, R.id.register_text_field_code, code);
		activity.findViewById(R.id.register_button).performClick();
		// Robolectric records started services without running them, so the intent the click
		// started is handed to GCMIntentService here.
		Robolectric.buildIntentService(se.bradavo.mentometer.GCMIntentService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
		return activity;
	}

	@Test
	public void registerButtonWaitsForPlausibleInput() {
		// No code is typed, so the button's state follows only the name, last name and email
		// fields, as traced below.
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button button = (Button) activity.findViewById(R.id.register_button);
		type(activity, R.id.register_text_field_name, "Anna");
		type(activity, R.id.register_text_field_last_name, "Andersson");
		// An email without @ keeps the button disabled; adding the @ enables it; emptying the last
		// name disables it again.
		type(activity, R.id.register_text_field_email, "anna.example.se");
		assertFalse(button.isEnabled());
		type(activity, R.id.register_text_field_email, "anna@example.se");
		assertTrue(button.isEnabled());
		type(activity, R.id.register_text_field_last_name, "");
		assertFalse(button.isEnabled());
	}

	@Test
	public void registeringWithAGroupCodeStoresTheMemberAndOpensWelcome() throws Exception {
		RegisterActivity activity = register("anna@example.se", "ALLA");
		// Registration answers asynchronously; the next screen is started only once it has.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		TestSupport.next(activity, WelcomeActivity.class);
		// The stored token is the one the server saved for the member, and the group joined with
		// ALLA is remembered by name.
		assertEquals(api.member("anna@example.se").getString("registrationToken"),
				App.getUser_2().getRegistrationToken());
		assertEquals("Exempelföreningen", App.getUser_2().getLatestJoinedGroup());
	}

	@Test
	public void anUnknownGroupCodeShowsItsAlertAndStoresNoUser() {
		register("anna@example.se", "OKAND");
		// Waits until the result alert has replaced the progress dialog.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_group_code_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(App.getUser_2());
		// The failed registration leaves no user in the app and no member on the server.
		assertNull(api.member("anna@example.se"));
	}

	@Test
	public void welcomeShowsTheJoinedGroupAndOpensTheTopicList() {
		// storeUser returns the stored user, so the joined group can be set before Welcome reads
		// it.
		TestSupport.storeUser("token-1").setLatestJoinedGroup("Exempelföreningen");

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView group = (TextView) welcome.findViewById(R.id.welcome_info_text_group);
		assertTrue(group.isShown());
		assertTrue(group.getText().toString().contains("Exempelföreningen"));

		welcome.findViewById(R.id.welcome_button).performClick();
		assertEquals(TopicActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRotatedScreenKeepsOneFragmentAndRequestsTheMemberOnce() {
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA")).setLatestJoinedGroup("Exempelföreningen");
		List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
		synchronized (api) {
			// The stand-in answers only once every screen has been rotated.
			for (Class<? extends Activity> type : List.of(RegisterActivity.class, WelcomeActivity.class, RequestActivity.class,
					ReactivationWelcomeActivity.class, WaitingForMailConfirmationActivity.class, TopicActivity.class,
					ArchiveActivity.class, ContactInfoActivity.class)) {
				// Each screen is set up and then recreated as a rotation would do; exactly one
				// child under main_activity_view shows that the recreation did not add a second
				// fragment.
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup().recreate();
				assertEquals(type.getSimpleName(), 1, ((ViewGroup) screen.get().findViewById(R.id.main_activity_view)).getChildCount());
				screens.add(screen);
			}
		}
		// Index 2 is the RequestActivity; once the server answers, it finishes and opens Welcome.
		Activity request = screens.get(2).get();
		TestSupport.waitFor(() -> request.isFinishing());
		TestSupport.next(request, WelcomeActivity.class);
		// None of the dialogs the screens showed is still open, so every progress dialog shown
		// before or after recreation was closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aGroupThatAsksForMailConfirmationWaitsUntilTheMailIsConfirmed() {
		// BEKRAFTA registers into a group that needs mail confirmation, so registration opens the
		// waiting screen instead of Welcome.
		RegisterActivity activity = register("bo@example.se", "BEKRAFTA");
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		WaitingForMailConfirmationActivity waiting = TestSupport.next(activity, WaitingForMailConfirmationActivity.class);

		api.confirmEmail("bo@example.se");
		// After the server marks the mail confirmed, the waiting button goes to RequestActivity,
		// which then finishes into Welcome with the confirmation flag cleared.
		waiting.findViewById(R.id.waiting_button).performClick();
		RequestActivity request = TestSupport.next(waiting, RequestActivity.class);
		TestSupport.waitFor(() -> request.isFinishing());

		TestSupport.next(request, WelcomeActivity.class);
		assertFalse(App.getUser_2().isMailConfirmationRequired());
	}
}
