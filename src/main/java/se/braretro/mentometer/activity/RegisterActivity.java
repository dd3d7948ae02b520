/*
 * Hosts a RegisterFragment and, while the app-wide App.alertOfNewVersion flag is set, runs one
 * version check. The result comes back through the VersionInterface methods: loadedSucceeded hands
 * it to notifyOfNewVersion. That method compares the installed version name with the reported one
 * and may offer an update. Choosing update either opens the given url in another app or starts an
 * UpdateApp task whose progress dialog is kept in a field, so onResume can close it later.
 */
package se.braretro.mentometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.callback.VersionInterface;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.fragment.RegisterFragment;
import se.braretro.mentometer.utils.ACAlertDialog;
import se.braretro.mentometer.utils.UpdateApp;
import se.braretro.mentometer.utils.VersionCompareUtil;

public class RegisterActivity extends ActionBarActivity implements VersionInterface {

	/**
	 * Set only when the in-app update path is chosen, so it stays null until then.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder_view);

		// The flag is static on App and is cleared right after the request, so only one check is
		// made. onResume, which runs after onCreate, then finds it false.
		if (App.alertOfNewVersion) {
			CheckIfNewVersionIsAvailable();
			App.alertOfNewVersion = false;
		}

		prepareContent();
	}

	@Override
	protected void onResume() {

		// Closes a progress dialog left open by an earlier in-app update when the activity comes
		// back to the foreground.
		if (dialog != null) {
			dialog.dismiss();
		}

		super.onResume();

		if (App.alertOfNewVersion) {
			CheckIfNewVersionIsAvailable();
			App.alertOfNewVersion = false;
		}
	}

	private void prepareContent() {

		RegisterFragment fragment = new RegisterFragment();
		// After a configuration change the fragment manager has restored the fragment already.
		if (getSupportFragmentManager().findFragmentById(R.id.main_activity_view) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_activity_view, fragment).commit();
		}

		prepareActionBar();
	}

	public void prepareActionBar() {

		// getSupportActionBar returns null when the theme has no action bar, so the title is only
		// set when one exists.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(
					getString(R.string.register_ab_text));
		}

	}

	public void CheckIfNewVersionIsAvailable() {
		// Passes this activity as the VersionInterface, so the answer arrives in loadedSucceeded
		// or invalidRequest.
		ACHandelskammarenConnection.getVersionNumber(this);
	}

	public void notifyOfNewVersion(String version, String url, boolean refer) {

		// Kept only if the package lookup below throws NameNotFoundException, so the comparison
		// still has a version to use.
		String currentVersion = "0.1.0";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The alert is built only when compare returns true for the installed and the reported
		// version.
		boolean showAlert = VersionCompareUtil.compare(currentVersion, version);

		if (showAlert) {
			String text = String
					.format(App.getInstance().getResources()
							.getString(R.string.version_copy), version);

			final AlertDialog alert = ACAlertDialog.createAlertDialog(this, App
					.getInstance().getString(R.string.version_copy_title),
					text, null);

			alert.setButton(DialogInterface.BUTTON_POSITIVE, App.getInstance()
					.getResources().getString(R.string.version_update),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// With refer true, the url goes to whatever app handles ACTION_VIEW.
							// If no app can, the activity shows the default error alert instead of
							// letting the exception escape.
							if (refer) {
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(url)));
								} catch (ActivityNotFoundException e) {
									ACAlertDialog.showAlertDialog(RegisterActivity.this, getString(R.string.error_default_title), getString(R.string.error_default), null);
								}
							} else {
								// Otherwise the update runs in-app. UpdateApp receives the
								// application context, which outlives this activity, the progress
								// dialog and the url.
								RegisterActivity.this.dialog = new ProgressDialog(RegisterActivity.this);
								RegisterActivity.this.dialog.setCancelable(true);
								RegisterActivity.this.dialog.setMessage(getString(R.string.version_update_loadingtext));
								if (!isFinishing()) {
									RegisterActivity.this.dialog.show();
								}
								UpdateApp atualizaApp = new UpdateApp();
								atualizaApp
										.setContext(getApplicationContext());
								atualizaApp.setDialog(RegisterActivity.this.dialog);
								atualizaApp.execute(url);
							}
						}
					});

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, App.getInstance()
					.getResources().getString(R.string.version_remind_later),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// A finishing activity cannot safely show a dialog, so both the alert and the progress
			// dialog are guarded this way.
			if (!isFinishing()) {
				alert.show();
			}
		}
	}

	@Override
	public void loadedSucceeded(String version, String url, boolean refer) {
		if (!isFinishing()) {
			notifyOfNewVersion(version, url, refer);
		}
	}

	@Override
	public void invalidRequest() {
		
	}

}
