package se.braretro.mentometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.MainActivity;

/**
 * Welcomes back a member who has been made active again. The reactivation info is shown when the
 * arguments carry "showReactivationInfo" true. The button goes back into the app the way the
 * start does.
 */
public class ReactivationWelcomeFragment extends Fragment {

	View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.reactivation_welcome_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		if (getArguments() != null && getArguments().getBoolean("showReactivationInfo", false)) {
			layout.findViewById(R.id.reactivation_info_text).setVisibility(View.VISIBLE);
		}

		Button button = (Button) layout.findViewById(R.id.reactivation_welcome_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		App.sendTrackerInfo(Constants.REACTIVATION_WELCOME);
	}
}
