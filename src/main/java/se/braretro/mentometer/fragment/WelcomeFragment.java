/*
 * Shows the welcome screen in one of two modes, chosen by the "groupCode" intent extra. In
 * group-code mode only the joined-group line and an OK button remain, and the button returns
 * RESULT_OK to the calling activity. Otherwise the full welcome text is shown, and the button
 * opens the topic list.
 */
package se.braretro.mentometer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.TopicActivity;

/**
 * The welcome view
 *
 */
public class WelcomeFragment extends Fragment {

	View layout;
	/**
	 * Read from the intent in onActivityCreated and later used by the click handler and by
	 * onCreateOptionsMenu.
	 */
	boolean groupCode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.welcome_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		setRetainInstance(true);

		Button button = (Button) layout.findViewById(R.id.welcome_button);
		
		groupCode = false;
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle != null)
			groupCode = bundle.getBoolean("groupCode", false);
		
		TextView textView = (TextView)layout.findViewById(R.id.welcome_info_text_group);
		String group = App.getUser_2().getLatestJoinedGroup();
		// The group line is made visible only when a latest joined group name exists. The name
		// fills the welcome_group_text format and is rendered as HTML.
		if(group.length() > 0 && !group.equalsIgnoreCase(""))
		{
			textView.setVisibility(View.VISIBLE);
			String join = String.format(getString(R.string.welcome_group_text), group);
			textView.setText(Html.fromHtml(join));
		}
		
		// Group-code mode hides the header and both info texts, leaving the centred group line and
		// the OK button.
		if(groupCode)
		{
			
			textView = (TextView)layout.findViewById(R.id.welcome_info_text_top);
			textView.setVisibility(View.GONE);
			
			textView = (TextView)layout.findViewById(R.id.welcome_info_text_bottom);
			textView.setVisibility(View.GONE);
			
			textView = (TextView)layout.findViewById(R.id.welcome_header_text);
			textView.setVisibility(View.GONE);
			
			textView = (TextView)layout.findViewById(R.id.welcome_info_text_group);
			textView.setGravity(Gravity.CENTER);
			
			button.setText("OK");
		}
		

		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(groupCode)
				{
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
				else
				{
					Intent intent = new Intent(getActivity(), TopicActivity.class);
					// activeIsSet false makes TopicFragment.prepareContent fetch the user from the
					// server instead of building the list from storage straight away. With
					// CLEAR_TOP and SINGLE_TOP, an existing TopicActivity in the task is reused
					// rather than stacked again.
					intent.putExtra("activeIsSet", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					getActivity().finish();
				}
				
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		// No menu is shown in group-code mode.
		if(!groupCode)
			inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.info:
			Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
			startActivity(intent);
			return true;
			
		}
		return false;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the welcome screen to App's tracker on each start.
		App.sendTrackerInfo(Constants.WELCOME);
	}
}
