package se.braretro.mentometer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.fragment.ContactInfoFragment;

/**
 * Hosts ContactInfoFragment, with the intent's extras as its arguments. It closes when a temporary
 * question is about to be opened.
 */
public class ContactInfoActivity extends ActionBarActivity {

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder_view);

		prepareContent();
	}

	private void prepareContent() {

		ContactInfoFragment fragment = new ContactInfoFragment();
		fragment.setArguments(getIntent().getExtras());
		// After a configuration change the fragment manager has restored the fragment already.
		if (getSupportFragmentManager().findFragmentById(R.id.main_activity_view) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_activity_view, fragment).commit();
		}

		prepareActionBar();
	}

	public void prepareActionBar() {
		getSupportActionBar().setTitle(getString(R.string.contact_ab_text));
	}

	@Override
	protected void onResume() {
		App.getInstance().registerReceiver(mHandleMessageReceiver,
				new IntentFilter(Constants.INTENT_FILTER_TEMPORARY_QUESTION));
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.getInstance().unregisterReceiver(mHandleMessageReceiver);
	}
}
