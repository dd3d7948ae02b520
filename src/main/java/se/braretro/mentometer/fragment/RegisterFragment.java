/*
 * Runs user registration from a form of first name, last name, email and an optional group code,
 * and turns it into a server registration that carries a GCM push token. Field edits enable the
 * register button through afterTextChanged. A click validates the input and copies it into the
 * shared name, lastName, email and groupCode fields. It then either sends the stored GCM id at
 * once or asks GCM for one, which arrives later through the broadcast receiver. Both paths end in
 * registerUser, and the connection reports back through registerSucceeded or registerFailed.
 */
package se.braretro.mentometer.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

import se.bradavo.resources.BuildConfig;
import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.WaitingForMailConfirmationActivity;
import se.braretro.mentometer.activity.WelcomeActivity;
import se.braretro.mentometer.callback.CallStateResult;
import se.braretro.mentometer.callback.RegisterInterface;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.utils.ACAlertDialog;
import se.braretro.mentometer.utils.ACUtils;

/**
 * The fragment is the TextWatcher for all four fields, so an edit in any of them reruns the same
 * enable check in afterTextChanged.
 */
public class RegisterFragment extends Fragment implements RegisterInterface, TextWatcher {

	private static final String TAG = "RegisterFragment";

	EditText eTextName;
	EditText eTextLastName;
	EditText eTextEmail;
	EditText eGroupCode;
	Button registerButton;

	ProgressDialog progressDialog;

	/**
	 * These hold the form values from the last click; registerUser reads them later, possibly when
	 * the GCM broadcast arrives, so a new click before that broadcast replaces what gets sent.
	 */
	String name;
	String lastName;
	String email;
	String groupCode;
	View layout;

	/**
	 * Receives the GCM registration id and registers the user with it
	 * */
	private final BroadcastReceiver mHandleRegistrationToGCMReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The registration id comes in the "message" extra and is sent to the server as the
			// push token.
			String newMessage = intent.getExtras().getString("message");
			registerUser(newMessage);
		}
	};

    /**
     * Handed to the alert only for the group-full-but-user-created error; if the alert reports
     * success through it, the flow continues exactly as a normal registration success, while a
     * reported failure does nothing.
     */
    CallStateResult mCallstate = new CallStateResult() {
        @Override
        public void CallSucceeded() {
            registerSucceeded();
        }

        @Override
        public void CallFailed(String error) {
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.register_view, container, false);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		// Retaining the instance keeps the copied form values and the dialog reference across
		// activity re-creation.
		this.setRetainInstance(true);
		
		// Registered on the application object rather than the activity, so the receiver is not
		// tied to one activity instance; the action string must match the broadcast that carries
		// the GCM id, and onDestroy removes it.
		App.getInstance().registerReceiver(mHandleRegistrationToGCMReceiver,
                new IntentFilter("se.bradavo.mentometer.REGISTRATION_TO_GCM"));

		//Bind ui settings
		eTextName = (EditText) layout.findViewById(R.id.register_text_field_name);
		eTextLastName = (EditText) layout.findViewById(R.id.register_text_field_last_name);
		eTextEmail = (EditText) layout.findViewById(R.id.register_text_field_email);
		eGroupCode = (EditText) layout.findViewById(R.id.register_text_field_code);

        // Submit the form when enter is pressed in the group code field
        eGroupCode.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down is handled, and enter or centre is consumed even while the button
                // is disabled, so those keys never reach the field itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (registerButton.isEnabled())
                                registerButton.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

		eGroupCode.setVisibility(View.VISIBLE);
		eGroupCode.addTextChangedListener(this);
		eTextName.setVisibility(View.VISIBLE);
		eTextLastName.setVisibility(View.VISIBLE);
		eTextName.addTextChangedListener(this);
		eTextLastName.addTextChangedListener(this);
		eTextEmail.addTextChangedListener(this);


		registerButton = (Button) layout.findViewById(R.id.register_button);
		// Starts disabled until afterTextChanged sees a name, a last name and an email containing
		// "@".
		registerButton.setEnabled(false);
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Check names
				String typedName = eTextName.getText().toString();
				String typedLastname = eTextLastName.getText().toString();
				if (typedName.length() == 0) {
					Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.register_name_formation_error), Toast.LENGTH_SHORT).show();

				} else if (typedLastname.length() == 0) {
					Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.register_lastname_formation_error), Toast.LENGTH_SHORT).show();
				}
				name = typedName;
				lastName = typedLastname;

				//Check email
				String typedEmail = eTextEmail.getText().toString();
				// This is the same email rule as afterTextChanged, so a disabled button and this
				// toast agree; for example "ab" fails and "a@b" passes.
				if (typedEmail.length()==0 || !typedEmail.contains("@")) {
					Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.register_email_formation_error), Toast.LENGTH_SHORT).show();
					return;
				}
				email = typedEmail;

				//Read group code
				groupCode = eGroupCode.getText().toString();

				// Both checks throw if the device or the manifest cannot use GCM, and then no
				// request is sent.
				try {
					// If GCM support or the manifest setup is missing, the exception is logged and
					// the activity is finished without registering.
					GCMRegistrar.checkDevice(getActivity());
					GCMRegistrar.checkManifest(getActivity());
				}catch(Exception e) {
					Log.d("FEL", String.valueOf(e.getLocalizedMessage()));
					getActivity().finish();
					return;
				}
				// An empty id means GCM has no stored registration, so registration is requested
				// and the id comes back later through the receiver; otherwise the existing id is
				// sent straight away.
				final String regId = GCMRegistrar.getRegistrationId(getActivity());
				if (regId.equals("")) {
					showProgressDialog();
					GCMRegistrar.register(getActivity(), BuildConfig.SENDER_ID);
				} else {
					showProgressDialog();
					registerUser(regId);
					// Device is already registered on GCM
					Log.v("GCM", "GCM Already registered, tries to register user to server");
				}
			}
		});
	}

	/**
	 * Builds the request map from the shared fields plus the push token, the device name and the
	 * platform, then hands it to the connection with this fragment as the callback that receives
	 * the result.
	 */
	private void registerUser(String pushtoken) {

		Log.d(TAG, "We should now actually register use with token: " + pushtoken);
		String device = ACUtils.getDeviceName();
		Map<String,Object> parameterValues = new HashMap<String,Object>();
		parameterValues.put("firstName", name);
		parameterValues.put("lastName", lastName);
		parameterValues.put("email", email);
		parameterValues.put("code", groupCode);
		parameterValues.put("pushToken", pushtoken);
		parameterValues.put("platform", BuildConfig.API_PLATFORM);
		parameterValues.put("device", device);
		ACHandelskammarenConnection.registerUser(RegisterFragment.this, parameterValues);
	}

	/**
	 * Unregistering here matches the registration on the application object, which would otherwise
	 * keep a reference to this fragment after it is gone.
	 */
	@Override
	public void onDestroy() {
		// Unregister receiver
		App.getInstance().unregisterReceiver(mHandleRegistrationToGCMReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * Each call builds a new dialog and replaces the stored reference. Overriding
	 * onSearchRequested keeps the search key from acting while it shows, and setCancelable(false)
	 * blocks back. It is shown only while the activity is not finishing, because showing a window
	 * for a finishing activity can fail.
	 */
	private void showProgressDialog() {

		progressDialog = new ProgressDialog(getActivity()) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		progressDialog.setMessage(App.getInstance().getString(R.string.register_progress_text));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		if (!getActivity().isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items already in the menu, so the main menu is not added twice.
		menu.clear();
        inflater.inflate(R.menu.main, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.info:
            intent = new Intent(getActivity(),ContactInfoActivity.class);
            startActivity(intent);
            handled = true;
            break;
        default:
        }
        // Only the info item is handled; false lets the activity or other fragments process
        // anything else.
        return handled;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	/**
	 * All three fields are reread on every change, whichever one fired; for example "Ann", "Berg"
	 * and "a@b" enable the button, and then deleting "@" disables it again.
	 */
	@Override
	public void afterTextChanged(Editable editable) {

		String typedName = eTextName.getText().toString();
		String typedLastname = eTextLastName.getText().toString();
		String typedEmail = eTextEmail.getText().toString();
		// The group code is not required for enabling the button.
		if (typedName.length()>0 && typedLastname.length()>0 && typedEmail.length()>0 && typedEmail.contains("@")){
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}

	}

    @Override
    public void registerSucceeded() {

        App.active = true;

        ACUserV2 user = App.getUser_2();

        //Decide where to go
        Intent intent;
        // The server-side user state decides the target: no confirmation needed goes to the
        // welcome screen, otherwise to the waiting screen.
        if (!user.isMailConfirmationRequired()) {
            intent = new Intent(getActivity(), WelcomeActivity.class);
        } else {
            intent = new Intent(getActivity(), WaitingForMailConfirmationActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance of the target
        // and reuses that instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // The dialog is dismissed after the next activity is started and before this activity
        // finishes.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        getActivity().finish();
    }

    @Override
    public void registerFailed(String errorMessage) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The server message is compared without regard to case with the localized group-full
        // text; only that exact message gets the success callback, and every other error just
        // shows the alert.
        if (App.getInstance().getString(R.string.error_group_full_but_user_is_created).equalsIgnoreCase(errorMessage)) {
            ACAlertDialog.showAlertDialog(getActivity(), getString(R.string.register_failed_title), errorMessage, null, mCallstate);
        } else {
            ACAlertDialog.showAlertDialog(getActivity(), getString(R.string.register_failed_title), errorMessage, null, null);
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// Sent on every start, so returning to this screen reports it again.
		App.sendTrackerInfo(Constants.REGISTER);
	}
	
}
