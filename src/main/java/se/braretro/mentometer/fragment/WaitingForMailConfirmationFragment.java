package se.braretro.mentometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.RequestActivity;

/**
 * Tells the member to confirm the e-mail address. The button lets RequestActivity ask the server
 * whether that has happened and route on from there.
 */
public class WaitingForMailConfirmationFragment extends Fragment {

	View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.waiting_for_mail_confirmation_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		setRetainInstance(true);

		Button button = (Button) layout.findViewById(R.id.waiting_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RequestActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.info:
			// Contact info in its basic mode: the member has no confirmed membership yet.
			Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
			intent.putExtra("isWaitingForConfirm", true);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		App.sendTrackerInfo(Constants.WAITING_FOR_MAIL_CONFIRMATION);
	}
}
