/*
 * Drives ContactInfoActivity against the api server inherited from AgainstStandIn, reaching it as
 * a member would: from the topic list's menu, or from the mail-confirmation wait screen. Each
 * check reads both the screen and either the server's member record (api.member) or the app's
 * stored user, so the screen, the server and storage must stay in step. The helpers wrap the
 * asynchronous parts: joinByCode waits out the progress dialog, and each assertion that follows a
 * click that talks to the server sits behind TestSupport.waitFor.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.RequestActivity;
import se.braretro.mentometer.activity.TopicActivity;
import se.braretro.mentometer.activity.WaitingForMailConfirmationActivity;
import se.braretro.mentometer.activity.WelcomeActivity;

/**
 * Contact info: links, the member's groups, joining by code and the two switches.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest extends AgainstStandIn {

	/** A member of ALLA, fetched by the topic list, opens contact info from its menu. */
	private ContactInfoActivity openFromTopicList() {
		// Registers Anna in group ALLA on the server and stores the returned token as the app's
		// user, so the topic list starts as a member.
		TestSupport.storeUser(api.register("Anna", "Andersson", "anna@example.se", "ALLA"));
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
		// The topic list's fetch fills the user's groups asynchronously; opening contact info
		// before that would leave the group rows empty.
		TestSupport.waitFor(() -> App.getUser_2().getGroups() != null);
		shadowOf(topics).clickMenuItem(R.id.info);
		// Fails unless clicking the info item started ContactInfoActivity; the built screen is
		// returned.
		return TestSupport.next(topics, ContactInfoActivity.class);
	}

	/**
	 * Clicks the view and returns the intent it started, or null when the click started nothing.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void joinByCode(ContactInfoActivity info, String code) {
		((EditText) info.findViewById(R.id.contact_register_group)).setText(code);
		info.findViewById(R.id.contact_register_button).performClick();
		// Ends once the latest dialog is either closed or no longer a progress dialog, that is,
		// when the join finished or an error alert replaced the progress.
		TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()
				|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	/**
	 * Reads the name in one row of groups_frame; rows start at index 1 because the frame holds one
	 * other child first, so two groups make three children.
	 */
	private static String groupRow(LinearLayout groups, int row) {
		return ((TextView) groups.getChildAt(row).findViewById(R.id.groups_view_item_name)).getText().toString();
	}

	@Test
	public void contactInfoLinksGroupsAndSwitches() throws Exception {
		ContactInfoActivity info = openFromTopicList();

		Intent mail = click(info, R.id.mail_text);
		// Mail goes through a chooser, so the send intent sits in its EXTRA_INTENT and the address
		// comes from the mail_info string.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(info.getString(R.string.mail_info), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent phone = click(info, R.id.phone_text);
		assertEquals(Intent.ACTION_DIAL, phone.getAction());
		assertEquals("tel:08-123 456 78", phone.getDataString());
		Intent map = click(info, R.id.visit_text);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:59.3293,18.0686?q=Exempelgatan 1 Stockholm", map.getDataString());
		Intent web = click(info, R.id.homepage_text);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.exempelforeningen.se", web.getDataString());

		// Joining STYRELSE: Welcome in group-code mode returns OK, then the member has two groups.
		joinByCode(info, "STYRELSE");
		WelcomeActivity welcome = TestSupport.next(info, WelcomeActivity.class);
		Button ok = (Button) welcome.findViewById(R.id.welcome_button);
		assertEquals("OK", ok.getText().toString());
		assertFalse(welcome.findViewById(R.id.welcome_info_text_top).isShown());
		ok.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		// Hands Welcome's OK result back to contact info, as the host would on return; the
		// assertions below check the cleared code field and the refreshed group rows.
		shadowOf(info).receiveResult(welcome.getIntent(), Activity.RESULT_OK, null);
		assertEquals("", ((EditText) info.findViewById(R.id.contact_register_group)).getText().toString());
		LinearLayout groups = (LinearLayout) info.findViewById(R.id.groups_frame);
		assertEquals(3, groups.getChildCount());
		assertEquals("Exempelföreningen", groupRow(groups, 1));
		assertEquals("Styrelsen", groupRow(groups, 2));
		// The join also reached the server: the member record there now lists two groups.
		assertEquals(2, api.member("anna@example.se").getJSONArray("groups").length());

		// Leaving the first group, confirmed.
		groups.getChildAt(1).findViewById(R.id.groups_view_item_remove).performClick();
		// Removing a group asks for confirmation first; only the positive button leaves the group.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Leaving is answered asynchronously; the row count falls from 3 to 2 once the server has
		// removed the group.
		TestSupport.waitFor(() -> groups.getChildCount() == 2);
		assertEquals("Styrelsen", groupRow(groups, 1));
		assertEquals("Styrelsen", api.member("anna@example.se").getJSONArray("groups").getJSONObject(0).getString("name"));
		assertEquals(1, api.member("anna@example.se").getJSONArray("groups").length());

		CheckBox mailBox = (CheckBox) info.findViewById(R.id.mail_state_checkbox);
		assertTrue(mailBox.isChecked());
		// Unticking the switch sends the change; the stored user flips only after the server
		// accepted it, hence the wait.
		mailBox.performClick();
		TestSupport.waitFor(() -> !App.getUser_2().isMailNotificationState());
		assertFalse(api.member("anna@example.se").getBoolean("mail_notification"));

		// The demo switch is local: it toggles from whatever state it starts in and is written to
		// the se.bradavo.mentometer preferences under isDemoTopicActive. The default passed below
		// is the old state, so a missing key fails the check.
		boolean demo = App.isDemoTopicActive();
		info.findViewById(R.id.demo_topic_checkbox).performClick();
		assertEquals(!demo, App.isDemoTopicActive());
		assertEquals(!demo, info.getSharedPreferences("se.bradavo.mentometer", Context.MODE_PRIVATE)
				.getBoolean("isDemoTopicActive", demo));

		// What is stored, read again from disk.
		App.setUser(null);
		assertEquals(1, App.getUser_2().getGroups().size());
		assertFalse(App.getUser_2().isMailNotificationState());
	}

	@Test
	public void anUnknownGroupCodeOrAFailedSwitchShowsItsAlert() {
		ContactInfoActivity info = openFromTopicList();
		// OKAND is not a group the server knows; the join ends in the invalid-code alert and no
		// Welcome screen starts.
		joinByCode(info, "OKAND");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.error_group_code_invalid), shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(info).getNextStartedActivity());

		// The server can't be reached: the alert tells so and the switch shows the stored state.
		api.stop();
		CheckBox mailBox = (CheckBox) info.findViewById(R.id.mail_state_checkbox);
		mailBox.performClick();
		// Waits for an alert newer than the invalid-code one that is not a progress dialog, that
		// is, the failure alert.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(info.getString(R.string.error_default),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The click's toggle is undone on failure: the box is checked again and the stored user
		// still has mail notifications on.
		assertTrue(mailBox.isChecked());
		assertTrue(App.getUser_2().isMailNotificationState());
	}

	@Test
	public void fromTheWaitingScreenGroupsCodeAndSwitchesAreHidden() {
		// BEKRAFTA puts Bo in a group that asks for mail confirmation, so the request screen
		// finishes into WaitingForMailConfirmationActivity.
		TestSupport.storeUser(api.register("Bo", "Berg", "bo@example.se", "BEKRAFTA"));
		RequestActivity request = Robolectric.buildActivity(RequestActivity.class).setup().get();
		TestSupport.waitFor(() -> request.isFinishing());
		WaitingForMailConfirmationActivity waiting = TestSupport.next(request, WaitingForMailConfirmationActivity.class);
		shadowOf(waiting).clickMenuItem(R.id.info);
		ContactInfoActivity info = TestSupport.next(waiting, ContactInfoActivity.class);

		assertTrue(info.findViewById(R.id.mail_text).isShown());
		// Only the contact links stay visible there; the group list, the code entry and both
		// switches are hidden.
		for (int id : new int[] { R.id.groups_frame, R.id.group_code_frame, R.id.mail_state_checkbox, R.id.demo_topic_checkbox }) {
			assertFalse(info.findViewById(id).isShown());
		}
	}
}
