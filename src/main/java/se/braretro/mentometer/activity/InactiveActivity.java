package se.braretro.mentometer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import se.bradavo.resources.R;

/**
 * Tells a member whose membership is inactive that the app can't be used until it is active
 * again.
 */
public class InactiveActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inactive_view);

		prepareActionBar();
	}

	public void prepareActionBar() {
		getSupportActionBar().setTitle(getString(R.string.inactive_ab_text));
	}
}
