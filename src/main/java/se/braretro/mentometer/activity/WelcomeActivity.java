/*
 * Shows a WelcomeFragment in the shared fragment holder layout and sets the welcome title on the
 * action bar.
 */
package se.braretro.mentometer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import se.bradavo.resources.R;
import se.braretro.mentometer.fragment.WelcomeFragment;

public class WelcomeActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder_view);

		prepareContent();
	}

	private void prepareContent() {

		// A fresh fragment is created on every call, but it is only added when the holder is still
		// empty.
		WelcomeFragment fragment = new WelcomeFragment();
		// After a configuration change the fragment manager has restored the fragment already.
		if (getSupportFragmentManager().findFragmentById(R.id.main_activity_view) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_activity_view, fragment).commit();
		}

		prepareActionBar();
	}

	public void prepareActionBar() {

		// Needs a theme that provides an action bar. Otherwise getSupportActionBar returns null
		// here.
		getSupportActionBar().setTitle(
				getString(R.string.welcome_ab_text));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
