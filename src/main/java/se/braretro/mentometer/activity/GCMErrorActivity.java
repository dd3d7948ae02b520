/*
 * Tells the user why push registration failed, then closes. onCreate reads the "errorId" string
 * extra, and prepareContent maps each of six known ids to a message resource under a shared title,
 * shown in a dialog built by ACAlertDialog. The dialog cannot be cancelled, and this activity is
 * its dismiss listener, so closing it runs onDismiss and finishes the activity. The action bar's
 * up arrow also finishes it. An id outside the six shows no dialog and leaves the activity open on
 * its own layout.
 */
package se.braretro.mentometer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import se.bradavo.resources.R;
import se.braretro.mentometer.utils.ACAlertDialog;

public class GCMErrorActivity extends ActionBarActivity implements DialogInterface.OnDismissListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_error_layout);
        prepareContent();
        prepareActionBar();
    }

    private void prepareContent() {
        // The launcher must supply this extra; a null value would throw on the first
        // equalsIgnoreCase call below.
        String errorId = getIntent().getStringExtra("errorId");
        AlertDialog alert;
        // Matching ignores case, so "service_not_available" selects this branch as well.
        if (errorId.equalsIgnoreCase("SERVICE_NOT_AVAILABLE")) {
            alert = ACAlertDialog.createAlertDialog(this, getString(R.string.error_gcm_title), getString(R.string.gcm_error_service_not_available), null);
            alert.setOnDismissListener(this);
            // Back presses and touches outside the dialog cannot dismiss it, so onDismiss, and
            // with it finish, runs only when the dialog is closed another way.
            alert.setCancelable(false);
            // Showing a dialog on an activity that is already finishing can fail because its
            // window is going away, so the show is skipped in that case.
            if (!isFinishing()) {
                alert.show();
            }
        } else if (errorId.equalsIgnoreCase("ACCOUNT_MISSING")) {
            alert = ACAlertDialog.createAlertDialog(this, getString(R.string.error_gcm_title), getString(R.string.gcm_error_account_missing), null);
            alert.setOnDismissListener(this);
            alert.setCancelable(false);
            if (!isFinishing()) {
                alert.show();
            }
        } else if (errorId.equalsIgnoreCase("AUTHENTICATION_FAILED")) {
            alert = ACAlertDialog.createAlertDialog(this, getString(R.string.error_gcm_title), getString(R.string.gcm_error_authentication_failed), null);
            alert.setOnDismissListener(this);
            alert.setCancelable(false);
            if (!isFinishing()) {
                alert.show();
            }
        } else if (errorId.equalsIgnoreCase("INVALID_SENDER")) {
            alert = ACAlertDialog.createAlertDialog(this, getString(R.string.error_gcm_title), getString(R.string.gcm_error_invalid_sender), null);
            alert.setOnDismissListener(this);
            alert.setCancelable(false);
            alert.show();
        } else if (errorId.equalsIgnoreCase("PHONE_REGISTRATION_ERROR")) {
            alert = ACAlertDialog.createAlertDialog(this, getString(R.string.error_gcm_title), getString(R.string.gcm_error_phone_registration_error), null);
            alert.setOnDismissListener(this);
            alert.setCancelable(false);
            alert.show();
        }else if (errorId.equalsIgnoreCase("INVALID_PARAMETERS")) {
            alert = ACAlertDialog.createAlertDialog(this, getString(R.string.error_gcm_title), getString(R.string.gcm_error_invalid_parameter), null);
            alert.setOnDismissListener(this);
            alert.setCancelable(false);
            if (!isFinishing()) {
                alert.show();
            }
        }
    }

    public void prepareActionBar() {
        // A theme without an action bar makes getSupportActionBar return null, so both calls are
        // guarded.
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getString(R.string.gcm_ab_text));
            // Enabling the up arrow is what produces the android.R.id.home clicks handled in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the error dialog ends the screen, which returns the user to whatever activity
        // launched it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow. Finishing here does not consume the event, which still goes
        // on to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
