/*
 * Loads the registered user from the server with the stored registration token and routes on the
 * answer. A loaded user leads to the welcome screen or the mail-confirmation screen. A failure
 * shows a reload-or-restart alert, an inactive member restarts RequestActivity after one second,
 * and an invalid registration clears stored data and opens registration. Requests start from
 * onActivityCreated on first creation, unless the intent says fromRegister, and from onResume on
 * later resumes. The resume and loading flags keep those two entry points from sending duplicate
 * requests.
 */
package se.braretro.mentometer.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.RegisterActivity;
import se.braretro.mentometer.activity.RequestActivity;
import se.braretro.mentometer.activity.WaitingForMailConfirmationActivity;
import se.braretro.mentometer.activity.WelcomeActivity;
import se.braretro.mentometer.callback.UserInterface;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.utils.ACAlertDialog;

public class RequestFragment extends Fragment implements UserInterface  {
	
	ProgressDialog progressDialog;
	View layout;
	private long timestamp;
	/**
	 * False suppresses the request in the next onResume; onResume sets it back to true, so only a
	 * later return to the screen triggers a reload.
	 */
	private boolean resume = true;
	/**
	 * True from a getUser call until its reply. The retained instance is re-created with its
	 * activity (rotation); while a request is out it then only shows its dialog again.
	 */
	private boolean loading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.request_view, container, false);

		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
		
		boolean fromRegister = false;
		try {
			// Missing extras throw here, and the exception leaves fromRegister false, so a plain
			// launch still loads the user.
			fromRegister = getActivity().getIntent().getExtras().getBoolean("fromRegister");
		} catch (Exception e) {
		}
		// Trace: creation sets this false, the first onResume skips its request and sets it true,
		// and a later pause and resume then sends a new request.
		resume = false;
		if (loading) {
			showProgressDialog();
		} else if (!fromRegister) {
			timestamp = System.currentTimeMillis() / 1000L;
			showProgressDialog();
			ACUserV2 user = App.getUser_2();
			loading = true;
			ACHandelskammarenConnection.getUser(RequestFragment.this, user.getRegistrationToken());
		}
    }

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes away with this view.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}

    @Override
    public void onResume() {

        // This reload runs on returning to the screen; creation and every callback below clear the
        // flag so they don't cause a second request.
        if (resume) {
            showProgressDialog();
            ACUserV2 user = App.getUser_2();
            loading = true;
            ACHandelskammarenConnection.getUser(RequestFragment.this, user.getRegistrationToken());
        }

        resume = true;
        super.onResume();
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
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
        return handled;
	}

	/**
	 * Each call makes a new dialog and overwrites the reference; it is shown only if the activity
	 * is not finishing.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(getActivity()) {
		    @Override
		    public boolean onSearchRequested() {
		        return false;
		    }
		};
		progressDialog.setMessage(App.getInstance().getString(R.string.request_progress_text));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		if (!getActivity().isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void loadedUserSucceeded() {
		loading = false;
		ACUserV2 user = App.getUser_2();
		
		Intent intent;
		
		// Same routing as after registration: the mail-confirmation flag picks the target screen.
		if (!user.isMailConfirmationRequired()) {
			intent = new Intent(getActivity(), WelcomeActivity.class);
		} else {
			intent = new Intent(getActivity(), WaitingForMailConfirmationActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		progressDialog.dismiss();
		getActivity().finish();
	}
	
	@Override
	public void loadedFailed() {
		loading = false;
		// Cleared so a later onResume does not send a request while the alert decides between
		// reloading and restarting.
		resume = false;

		AlertDialog alert = ACAlertDialog.createAlertDialog(getActivity(), getString(R.string.request_loaded_failed_title), getString(R.string.request_loaded_failed), null);

		// Reload: ask the server for the user again
		alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.request_loaded_failed_reload), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Reload repeats the request directly; loading is set again so a re-created view
				// shows the dialog while it is out.
				resume = false;
				showProgressDialog();
				ACUserV2 user = App.getUser_2();
				loading = true;
				ACHandelskammarenConnection.getUser(RequestFragment.this, user.getRegistrationToken());
			}
		});
		// Dismiss: restart the request activity
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.request_loaded_failed_dismiss), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				resume = false;
				// With CLEAR_TOP and SINGLE_TOP, an existing RequestActivity instance on top
				// receives the intent instead of a new one being stacked.
				Intent intent = new Intent(getActivity(), RequestActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		if (!getActivity().isFinishing()) {
			alert.show();
		}
	}

	@Override
	public void inactiveMember() {
		loading = false;
		resume = false;
		Handler handler = new Handler();
		// The Handler posts to the looper of the thread running this callback; after 1000 ms the
		// dialog is dismissed and RequestActivity is restarted.
		handler.postDelayed(new Runnable() {
		     public void run() {
		          progressDialog.dismiss();
					Intent intent = new Intent(getActivity(), RequestActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
		     }
		}, 1000);
	}

	@Override
	public void invalidRegistration() {
		loading = false;
		resume = false;
		// Stored data is cleared before RegisterActivity starts, so the new registration does not
		// see the old token.
		ACHandelskammarenDataStorage.clearAllData(getActivity());
		progressDialog.dismiss();
		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		getActivity().finish();
	}
}
