/*
 * Shows contact details as tappable views that open mail, dialer, map and browser apps, and lets a
 * registered user join a group by code, leave groups and switch mail notifications and the demo
 * topic. Server requests go through ACHandelskammarenConnection with this fragment as the
 * callback, and each one opens a non-cancelable progress dialog that only the callback methods
 * dismiss. The group rows are rebuilt from App.getUser_2() by handleGroupsUpdate when the fragment
 * is created, after CallSucceeded, and after WelcomeActivity returns RESULT_OK. In
 * onActivityCreated, handleGroupsUpdate and bindComponentsInView must run before the setup and
 * hiding steps, because those steps use the views these two methods assign. When the arguments
 * hold "isWaitingForConfirm", only the contact details stay visible.
 */
package se.braretro.mentometer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.ArchiveActivity;
import se.braretro.mentometer.activity.WelcomeActivity;
import se.braretro.mentometer.callback.AddToGroupInterface;
import se.braretro.mentometer.callback.CallStateResult;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.utils.ACAlertDialog;

public class ContactInfoFragment extends Fragment implements AddToGroupInterface, CallStateResult {

	/**
	 * Request code for the WelcomeActivity started in addToGroupSucceeded; onActivityResult
	 * matches on it.
	 */
	final int ADD_USER_TO_GROUP = 1234;
	View layout;
	EditText groupCode;
	ProgressDialog progressDialog;
	private CheckBox mailStateCheckbox;
	private CheckBox demoTopicCheckbox;
	private LinearLayout groupsFrame;
	private RelativeLayout groupCodeFrame;
	/**
	 * Only the presence of the "isWaitingForConfirm" key sets this, not its value; when true, the
	 * group list, code entry and both checkboxes are hidden.
	 */
	private boolean shouldBasicBeShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated and handleGroupsUpdate look up views through
		// it, and handleGroupsUpdate does nothing while it is null.
		layout = inflater.inflate(R.layout.contact_info_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);

		if (getArguments() != null) {
			Bundle b = getArguments();
			if (b != null) {
				if (b.containsKey("isWaitingForConfirm"))
					shouldBasicBeShown = true;
			}
		}

		// Read once here and captured by the listeners below; null means no registered user.
		final ACUserV2 user = App.getUser_2();
		
		/**
		 * Send mail to the specified destination
		 */
		View mail = layout.findViewById(R.id.mail_text);
		mail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Sends a mail through a chooser, with the recipient and subject taken from string
				// resources.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				/* Fill in the subject */
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mail_info) });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_title));

				/* Send it off to the Activity-Chooser */
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
			}
		});

		/**
		 * Call the specified destination
		 */
		View phone = layout.findViewById(R.id.phone_text);
		phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String number = getActivity().getString(R.string.phone_info);
				String uri = "tel:" + number.trim();
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call; the number is trimmed so stray spaces do not end up in the tel: URI.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});

		/**
		 * Show the destination in a map
		 */
		View visit = layout.findViewById(R.id.visit_text);
		visit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String latitude = getActivity().getString(R.string.visit_lat);
				String longitude = getActivity().getString(R.string.visit_long);
				String name = getActivity().getString(R.string.visit_address);
				// Builds a URI of the form "geo:<lat>,<long>?q=<address>" from three string
				// resources.
				String uri = "geo:" + latitude + "," + longitude + "?q=" + name;
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
			}
		});

		/**
		 * Open the specified web destination in a browser
		 */
		View homePage = layout.findViewById(R.id.homepage_text);
		homePage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String host = getActivity().getString(R.string.homepage_info);
				// The resource holds only the host, so the scheme is added here.
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://" + host)));
			}
		});

		groupCodeFrame = (RelativeLayout) layout.findViewById(R.id.group_code_frame);

		groupCode = (EditText) layout.findViewById(R.id.contact_register_group);
		Button registerBtn = (Button) layout.findViewById(R.id.contact_register_button);
		// The button stays disabled without a user or with an empty registration token; the null
		// test comes first, so getRegistrationToken is only called on an existing user.
		if (user == null || user.getRegistrationToken().equalsIgnoreCase("")) {
			registerBtn.setEnabled(false);
		}
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> parameterValues = new HashMap<String, Object>();
				// Trimmed so spaces around the typed code are not sent.
				parameterValues.put("code", groupCode.getText().toString().trim());
				
				if(user != null) {
					parameterValues.put("member_token", App.getUser_2().getRegistrationToken());
				} else {
					parameterValues.put("member_token", "");
				}
				
				// The outcome is expected through addToGroupSucceeded or addToGroupFailed on this
				// fragment, and both of them dismiss the dialog shown next.
				ACHandelskammarenConnection.addUserToGroup(ContactInfoFragment.this, parameterValues);
				
				showProgressDialog();
			}
		});

		// Besides building the rows, this assigns groupsFrame, which the basic-mode block at the
		// end uses.
		handleGroupsUpdate();

		/** Bind components */
		bindComponentsInView();

		/** Setup components */
		setupComponentsInView();

		// Keeps the keyboard from opening on entry, even though the screen has a text field.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs last, so it overrides the visibility that setupComponentsInView and
		// handleGroupsUpdate set.
		if (shouldBasicBeShown) {
			groupsFrame.setVisibility(View.GONE);
			groupCodeFrame.setVisibility(View.GONE);
			mailStateCheckbox.setVisibility(View.GONE);
			demoTopicCheckbox.setVisibility(View.GONE);
		}
	}

	/**
	 * With a user, both checkboxes get their current state and a listener; without one, the
	 * checkboxes and the code entry are hidden. CallFailed calls this again to restore the mail
	 * checkbox to the stored state.
	 */
	private void setupComponentsInView() {
		/** Get the user */
		final ACUserV2 user = App.getUser_2();
		
		/** Show the mailstate checkbox if user is set */
		if (user != null) {
			// The state is set before the listener is attached, so this first setChecked sends no
			// request.
			mailStateCheckbox.setChecked(user.isMailNotificationState());
			mailStateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Map<String, Object> parameterValues = new HashMap<String, Object>();
					parameterValues.put("mail_notification", isChecked);
					
					if(user != null) {
						parameterValues.put("member_token", user.getRegistrationToken());
					} else {
						parameterValues.put("member_token", "");
					}
					
					// The result comes back through CallSucceeded or CallFailed.
					ACHandelskammarenConnection.changeMailNotificationState(ContactInfoFragment.this, parameterValues);
					showProgressDialog();
				}
			});
			// The demo topic setting is only stored locally through App and triggers no server
			// call.
			demoTopicCheckbox.setChecked(App.getInstance().isDemoTopicActive());
			demoTopicCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					App.setDemoTopicActive(isChecked);
				}
			});
		} else {
			/** Hide the checkbox, user don't has registered yet */
			mailStateCheckbox.setVisibility(View.GONE);
			demoTopicCheckbox.setVisibility(View.GONE);
			groupCodeFrame.setVisibility(View.GONE);
		}

		return;
	}

	/**
	 * Must run before setupComponentsInView, which uses both checkboxes without a null check.
	 */
	private void bindComponentsInView() {
		mailStateCheckbox = (CheckBox) layout.findViewById(R.id.mail_state_checkbox);
		demoTopicCheckbox = (CheckBox) layout.findViewById(R.id.demo_topic_checkbox);
	}

	/**
	 * Rebuilds the group rows from the stored user. Every child after the first is removed before
	 * new rows are added; for example, with four children, removeViews(1, 3) leaves only the
	 * first. If the user exists but has a null group list, the old rows are removed and the
	 * frame's visibility is left as it was.
	 */
	private void handleGroupsUpdate() {
		if (layout != null) {
			final ACUserV2 user = App.getUser_2();
			groupsFrame = (LinearLayout) layout.findViewById(R.id.groups_frame);
			if (groupsFrame.getChildCount() > 1) groupsFrame.removeViews(1, groupsFrame.getChildCount() - 1);

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (user != null) {
				if (user.getGroups() != null) {
					groupsFrame.setVisibility(View.VISIBLE);

					for (int i = 0; i < user.getGroups().size(); i++) {
						// Each row's listener captures its list position and name; because the
						// rows are rebuilt after every successful call, the positions match the
						// user's current list.
						final Integer index = i;

						final LinearLayout groupItem = (LinearLayout) inflater.inflate(R.layout.groups_view_item, null);
						TextView groupName = (TextView) groupItem.findViewById(R.id.groups_view_item_name);
						TextView groupRemove = (TextView) groupItem.findViewById(R.id.groups_view_item_remove);

						final String groupNameString = user.getGroups().get(index).getName();

						groupRemove.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ConfirmRemoveUserFromGroup(index, groupNameString, user);
							}
						});
						groupName.setText(groupNameString);

						groupsFrame.addView(groupItem);
					}
				}
			} else {
				groupsFrame.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The group id is looked up by position in the user's group list at the moment the removal is
	 * confirmed.
	 */
	private void handleRemoveUserFromGroup(int index, ACUserV2 user) {
		Map<String, Object> parameterValues = new HashMap<String, Object>();
		parameterValues.put("group_id", user.getGroups().get(index).getId());
		
		if(user != null) {
			parameterValues.put("member_token", App.getUser_2().getRegistrationToken());
		} else {
			parameterValues.put("member_token", "");
		}
		
		ACHandelskammarenConnection.removeUserFromGroup(ContactInfoFragment.this, parameterValues);
		
		// The result comes back through CallSucceeded or CallFailed, which dismiss this dialog.
		showProgressDialog();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears every item already in the menu, so this fragment adds no options items of its
		// own.
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than archive returns false, which leaves it for other handlers.
		boolean retValue = true;

		switch (item.getItemId()) {
		case R.id.archive:
			Intent archive = new Intent(getActivity(), ArchiveActivity.class);
			startActivity(archive);
			break;
		default:
			retValue = false;
		}

		return retValue;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends tracking info each time the fragment starts, not only on its first start.
		App.sendTrackerInfo(Constants.INFO);
	}
	
	private void showProgressDialog() {
		// A new dialog is made on each call and replaces the stored one; returning false from
		// onSearchRequested keeps the search key from acting while the dialog is open.
		progressDialog = new ProgressDialog(getActivity()) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		progressDialog.setMessage(App.getInstance().getString(R.string.register_progress_text));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		
		// Not shown while the activity is finishing, because showing a dialog on a finishing
		// activity can fail.
		if (!getActivity().isFinishing()) progressDialog.show();
	}
	
	/**
	 * Asks for confirmation with the group's name appended to the message; only the positive
	 * button sends the removal.
	 */
	private void ConfirmRemoveUserFromGroup(final int index, String groupName, final ACUserV2 user) {
		AlertDialog.Builder confirmRemoveDialog = new AlertDialog.Builder(getActivity());
		
		confirmRemoveDialog.setMessage(getResources().getString(R.string.contact_are_you_sure_you_want_to_leave_group) + " " + groupName);
		confirmRemoveDialog.setCancelable(true);
		confirmRemoveDialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				handleRemoveUserFromGroup(index, user);
    			dialog.cancel();
			}
		});
		confirmRemoveDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = confirmRemoveDialog.create();
		alertDialog.show();
	}

	@Override
	public void addToGroupSucceeded() {
		// CLEAR_TOP together with SINGLE_TOP brings back an existing WelcomeActivity instead of
		// stacking a new one; the "groupCode" extra tells it that it was opened after joining a
		// group.
		Intent i = new Intent(getActivity(), WelcomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle extras = new Bundle();
		extras.putBoolean("groupCode", true);
		i.putExtras(extras);
		
		startActivityForResult(i, ADD_USER_TO_GROUP);
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void addToGroupFailed(String message) {
		if (progressDialog != null) progressDialog.dismiss();
		ACAlertDialog.showAlertDialog(getActivity(), getString(R.string.register_failed_title), message, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return clears the code field and rebuilds the rows; any other result
		// leaves both as they are.
		switch (requestCode) {
		case ADD_USER_TO_GROUP:
			if (resultCode == Activity.RESULT_OK) {
				groupCode.setText("");
				handleGroupsUpdate();
			}
			break;
		}
	}

	/**
	 * Serves both group removal and the mail notification change; rebuilding the rows here removes
	 * the row of a group that was just left.
	 */
	@Override
	public void CallSucceeded() {
		handleGroupsUpdate();
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void CallFailed(String message) {
		if (progressDialog != null) progressDialog.dismiss();
		ACAlertDialog.showAlertDialog(getActivity(), getString(R.string.register_failed_title), message, null);
		// The stored user keeps the state the server has, and the checkbox shows it again without
		// sending it.
		mailStateCheckbox.setOnCheckedChangeListener(null);
		// Attaches a fresh listener only after setChecked, so restoring the state sends no new
		// request.
		setupComponentsInView();
	}
}
