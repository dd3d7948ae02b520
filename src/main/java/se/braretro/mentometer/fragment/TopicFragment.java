/*
 * Shows the user's open topics in a list and decides when to fetch the user from the server and
 * when to rebuild the list from storage. The fragment is its own UserInterface callback:
 * onActivityCreated and loadTopics ask ACHandelskammarenConnection.getUser for the user, and
 * loadedUserSucceeded, loadedFailed, inactiveMember and invalidRegistration answer that request.
 * populateList is where topics are filtered and the adapter is filled. onResume empties the list
 * and shows the loading view, then either refetches (when the static reloadList flag is set) or
 * calls populateList directly. A temporary or repeatable topic skips the list and opens
 * QuestionActivity at once.
 */
package se.braretro.mentometer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Date;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.ArchiveActivity;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.InactiveActivity;
import se.braretro.mentometer.activity.QuestionActivity;
import se.braretro.mentometer.activity.RegisterActivity;
import se.braretro.mentometer.callback.UserInterface;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.dataAdapter.ACTopicAdapter;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACAnswer;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.utils.ACAlertDialog;

public class TopicFragment extends Fragment implements UserInterface{

	TextView companyInHeader;
	RelativeLayout loadingLayout;
	TextView emptyText;
	/**
	 * Filtered topics behind the adapter. The click listener indexes into it by row position, so
	 * it must be the list last passed to adapter.setTopics.
	 */
	ArrayList<ACTopic> list;
	ACTopicAdapter adapter;
	ListView holder;
	View emptyview;
	ViewSwitcher switcher;
	TextView nameInHeader;
	private View header;
	private RelativeLayout welcomeHeader;
	private static boolean mUserBackoutBeforeFinish;
	private RelativeLayout userHeaderFrame;
	View layout;
	/**
	 * Kept in a field so inactiveMember can tell whether its dialog is already showing and avoid
	 * stacking a second one.
	 */
	AlertDialog alert;
	
	/**
	 * Set from outside through reloadList(). The next onResume reads it, fetches the user again
	 * instead of only reading storage, and then clears it.
	 */
	public static boolean reloadList = false;
	
	private AdapterView.OnItemClickListener topicListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			
			// The header is added to userHeaderFrame, not to the ListView, so the row position
			// maps straight to an index in list.
			ACTopic topic = list.get(position);			
			
			if(topic != null)
			{
				// An expired topic is not opened. The user is told, and the dismiss handler
				// refetches so the stale topic drops out of the list.
				if(!isValid(topic))
				{
					AlertDialog alert = ACAlertDialog.createAlertDialog(getActivity(), getActivity().getString(R.string.topic_out_of_date_title), getActivity().getString(R.string.topic_out_of_date), null);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// Reload topics
							loadTopics();
						}
					});
					// Skipping show() while the activity is finishing keeps the dialog off a
					// window that is going away.
					if(!getActivity().isFinishing())
						alert.show();
				
				}else
				{
					Intent intent = new Intent(getActivity(), QuestionActivity.class);
					// QuestionActivity gets an index rather than the topic, so the index follows
					// the filtered order in list.
					intent.putExtra("topicIndex", position);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Rebuilds list from storage in these steps: load topics and keys into App, add the demo topic
	 * if it is active, and drop expired topics, answered topics and a surplus demo topic. It then
	 * opens the first temporary or repeatable topic, or shows the remaining topics. It is called
	 * from prepareContent, after a successful user fetch, on resume, and from the load-failure
	 * dialog.
	 */
	public void populateList()
	{
		ACHandelskammarenDataStorage.getTopicsFromDisk(App.getInstance());
		ArrayList<ACTopic> topics = App.getTopics();
		ACHandelskammarenDataStorage.getKeysFromSharedPreferences(App.getInstance());
		
		boolean isDemoTopicActive = App.isDemoTopicActive();
		if(isDemoTopicActive)
		{
			ACHandelskammarenDataStorage.getDemoTopicFromDisk(App.getInstance());
			// Without stored topics the demo topic starts App's list.
			topics = App.getTopics();
		}
		
		if(topics != null)
		{
			boolean removeInvalid = false;
			// Remove all topics not active
			for(int i=0; i<topics.size(); i++)
			{
				ACTopic topic = topics.get(i);

				// The demo topic is kept only while it is the sole topic. Once a real topic
				// exists, the demo topic is removed and the demo flag is turned off. The isValid
				// check below then passes for it, because isValid accepts every demo topic, so it
				// is not removed twice.
				if(topics.size() > 1 && topic.isDemoTopic())
				{
					topics.remove(topic);
					// Stepping i back after a removal keeps the next element from being skipped,
					// since the remaining elements shift left.
					i--;
					App.getInstance().setDemoTopicActive(false);
				}
				
				if(!isValid(topic))
				{
					topics.remove(i);
					i--;
					// Flag as something changed
					removeInvalid = true;
				}
			}
			
			// Storage is rewritten only when an expired topic was dropped. Removing the demo topic
			// alone does not trigger a write.
			if(removeInvalid)
			{
				// If invalid we write already here
				
				ACHandelskammarenDataStorage.writeTopicsToDisk(getActivity(), topics);
			}
			
			// Topics that already have a stored answer are hidden. Matching compares each topic's
			// id with each answer's topic id.
			ArrayList<ACAnswer> answeredTopics = ACHandelskammarenDataStorage.getAnswersFromDisk(App.getInstance());
			list = topics;
			
			if(answeredTopics != null)
			{
				for(int i = 0; i < answeredTopics.size(); i++)
				{
					for(int j = 0; j < list.size(); j++)
					{
						if(list.get(j).getId() == answeredTopics.get(i).getTopicId())

						{
							list.remove(j);
						}
					}
				}
			}
			
			// Only the first temporary or repeatable topic is acted on. The return leaves the
			// adapter, the empty-view text and the user header untouched on this pass.
			for(int i=0; i<topics.size(); i++)
			{
				ACTopic topic = topics.get(i);
				if(topic.isTemporary())
				{
					
					Intent intent = new Intent(getActivity(),
							QuestionActivity.class);
					intent.putExtra("topicIndex", i);
					intent.putExtra("temporaryQuestion", true);
					startActivity(intent);
					
					return;
					
				}else if(topic.isRepeatable())
				{
					Intent intent = new Intent(getActivity(),
							QuestionActivity.class);
					intent.putExtra("topicIndex", i);
					intent.putExtra("temporaryQuestion", false);
					startActivity(intent);
					return;
				}
			}
			if(list != null)
				adapter.setTopics(list);	
			else
			{
				list = new ArrayList<ACTopic>();
				adapter.setTopics(list);
			}
			
			// While the empty view is showing, the spinner is swapped for the empty text because
			// loading is done.
			if(switcher.getCurrentView() == emptyview)
			{
				loadingLayout.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}
		// Runs even when no topics were found, so the header is filled on every pass that gets
		// this far.
		ACUserV2 user = App.getUser_2();
		setupUserNameDisplay(user);
	}

	/**
	 * A topic is open while its end date is at least one whole second ahead. Integer division
	 * truncates: an end 1500 ms ahead gives diff 1 (valid), but 500 ms ahead gives 0 (expired).
	 * Demo topics never expire.
	 */
	private boolean isValid(ACTopic topic)
	{
		Date currentDate = new Date(System.currentTimeMillis());
		long diff =(topic.getEndDate().getTime() - currentDate.getTime()) / 1000;
		return topic.isDemoTopic() || diff > 0;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout = inflater.inflate(R.layout.topic_switcher, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);
		// Retaining the instance keeps fields such as list and adapter across configuration
		// changes.
		setRetainInstance(true);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		switcher =  (ViewSwitcher)layout.findViewById(R.id.topic_switcher);
		userHeaderFrame = (RelativeLayout)layout.findViewById(R.id.user_header_frame);
		
		// Child 0 of the switcher is the empty/loading view and child 1 is the list. The adapter
		// receives the switcher along with its topics.
		emptyview = inflater.inflate(R.layout.topic_empty_view, null);
		View listview = inflater.inflate(R.layout.topic_overview, null);
		switcher.addView(emptyview);
		switcher.addView(listview);
		
		// The user request goes out before the views below are looked up. prepareContent may send
		// a second request through loadTopics.
		ACHandelskammarenConnection.getUser(this, App.getUser_2().getRegistrationToken());
		
		loadingLayout = (RelativeLayout)emptyview.findViewById(R.id.topic_overview_loading);
		emptyText = (TextView)emptyview.findViewById(R.id.topic_overview_empty);
		
		holder = (ListView)layout.findViewById(R.id.question_holder);
		
		header = inflater.inflate(R.layout.headline_view, null);
		welcomeHeader = (RelativeLayout)header.findViewById(R.id.welcome_header);
		nameInHeader = (TextView)header.findViewById(R.id.user_name);
		companyInHeader = (TextView)header.findViewById(R.id.user_company);
		TextView headlineText = (TextView)header.findViewById(R.id.headline_text);
		if(headlineText != null)
		{
			headlineText.setText(App.getInstance().getString(R.string.topic_overview_header_text));
		}
		adapter = new ACTopicAdapter(new ArrayList<ACTopic>(), switcher ,getActivity());
		userHeaderFrame.addView(header);
		holder.setAdapter(adapter);
		holder.setOnItemClickListener(topicListener);
		
		prepareContent();
	}

	/**
	 * Hides the welcome line and name when either name part is null or the text "null". Shows the
	 * company only when it is non-null, not "null" and non-empty. A null user hides only the
	 * welcome header.
	 */
	private void setupUserNameDisplay(ACUserV2 user)
	{
		if(user!= null)
		{
			if(user.getSurname() == null || user.getLastName() == null)
			{
				welcomeHeader.setVisibility(View.GONE);
				nameInHeader.setVisibility(View.GONE);
				companyInHeader.setVisibility(View.GONE);

			}else
			{
				if (!user.getSurname().toString().equals("null")&& !user.getLastName().toString().equals("null")) 
				{
					nameInHeader.setVisibility(View.VISIBLE);
					nameInHeader.setText(user.getSurname() + " " + user.getLastName());
				} 
				else 
				{
					welcomeHeader.setVisibility(View.GONE);
					nameInHeader.setVisibility(View.GONE);
				}
			}
			
			if (user.getCompany() != null  && !user.getCompany().toString().equals("null")) 
			{
				if(user.getCompany().length() == 0)
					companyInHeader.setVisibility(View.GONE);
				else
				{
					companyInHeader.setText(user.getCompany());
					companyInHeader.setVisibility(View.VISIBLE);
				}
			} 
		}
		else
			welcomeHeader.setVisibility(View.GONE);
	}

	/**
	 * Chooses the first load path. If the "activeIsSet" extra is true, the list is built from
	 * storage at once. Otherwise the user is fetched only if active, and nothing is loaded for an
	 * inactive user.
	 */
	private void prepareContent()
	{
		ACUserV2 user = App.getUser_2();

		boolean active = false;
		// getExtras() returns null when the intent has no extras. The empty catch turns that case
		// into active = false.
		try
		{
			active = getActivity().getIntent().getExtras().getBoolean("activeIsSet");
		} catch (Exception e)
		{
		}
		
		if(active)
			populateList();
		else if(user != null && user.isActive())
			loadTopics();
	}
	
	/**
	 * Sends the stored registration token. The result comes back through one of the UserInterface
	 * callbacks below.
	 */
	public void loadTopics()
	{
		ACHandelskammarenConnection.getUser(this, App.getUser_2().getRegistrationToken());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// An inactive app closes this screen. App.active is cleared on the inactive-member and
		// invalid-registration paths.
		if(!App.active)
		{
			getActivity().finish();
		}
		
		if(reloadList)
		{
			// Both branches clear the list and show the spinner first, so stale rows are not
			// visible while data is reloaded.
			list = new ArrayList<ACTopic>();
			adapter.setTopics(list);
			
			if(switcher.getCurrentView() == emptyview)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			}
			loadTopics();
			reloadList = false;
		}
		else
		{
			list = new ArrayList<ACTopic>();
			adapter.setTopics(list);
			if(switcher.getCurrentView() == emptyview)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			}
			populateList();
		}
	}
	
	public static void reloadList()
	{
		reloadList = true;
	}
	
	public static void userBackedOutBeforeFinish(boolean b)
	{
		mUserBackoutBeforeFinish = b;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first keeps earlier items out of the menu, so only this fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.topic_overview_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.archive:
			Intent archive = new Intent(getActivity(), ArchiveActivity.class);
			startActivity(archive);
			return true;
		case R.id.info:
			Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	@Override
	public void loadedUserSucceeded()
	{
		populateList();
	}
	
	@Override
	public void inactiveMember()
	{
		// A second inactive report while the dialog is up is ignored.
		if((alert == null) || !alert.isShowing())
		{
			alert = ACAlertDialog.createAlertDialog(getActivity(), getString( R.string.topic_inactive_member_alert_title), getString(R.string.topic_inactive_member_alert) , null);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					Intent intent = new Intent(getActivity(), InactiveActivity.class);
					// These flags start InactiveActivity as the root of a fresh task, removing
					// this screen and the back stack. Setting App.active false makes any surviving
					// instance finish in onResume.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					App.active = false;
					startActivity(intent);
				
					getActivity().finish();
				}
			});
			
			if(!getActivity().isFinishing())
				alert.show();
		}
		
	}
	
	@Override
	public void loadedFailed()
	{
		// The list is emptied and the spinner stays on until the user picks a button.
		list = new ArrayList<ACTopic>();
		adapter.setTopics(list);
		
		if(switcher.getCurrentView() == emptyview)
		{
			loadingLayout.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
		
		AlertDialog alert = ACAlertDialog.createAlertDialog(getActivity(), getString(
				R.string.topic_loaded_failed_title), getString(R.string.topic_loaded_failed), null);
		// The reload button retries the server request. The negative button instead falls back to
		// populateList with what is already stored.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.topic_loaded_failed_reload),
				new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						loadTopics();
					}
				});

		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.topic_loaded_failed_dismiss),
				new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						populateList();
					}
				});
	
		if(!getActivity().isFinishing())
			alert.show();
		
	}
	
	@Override
	public void invalidRegistration()
	{
		AlertDialog alert = ACAlertDialog.createAlertDialog(getActivity(), getString(
				R.string.topic_invalid_registration_alert_title), getString(R.string.topic_invalid_registration_alert),
				null);
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Stored data is wiped before RegisterActivity opens, so the user must register
				// again.
				ACHandelskammarenDataStorage.clearAllData(getActivity());

				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				App.active = false;
				startActivity(intent);
				getActivity().finish();
			}
		});
		if(!getActivity().isFinishing())
			alert.show();

	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the topics screen to App's tracker each time the fragment starts.
		App.sendTrackerInfo(Constants.TOPICS);
	}
}
