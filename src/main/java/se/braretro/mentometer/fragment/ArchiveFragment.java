/*
 * Shows the user's archived results as a sectioned list inside a ViewSwitcher whose first child is
 * an empty/loading view and whose second is the list. onActivityCreated builds both views and the
 * adapter, then loadTopics selects the empty view and asks ACHandelskammarenConnection for results
 * with this fragment as the ResultInterface callback; onResume repeats the request. On success the
 * results are reloaded from disk into App and a copy is handed to the adapter. The other callbacks
 * show an alert and, on dismiss, redisplay stored results, go back, or route to the inactive or
 * registration screen.
 */
package se.braretro.mentometer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.activity.ContactInfoActivity;
import se.braretro.mentometer.activity.InactiveActivity;
import se.braretro.mentometer.activity.RegisterActivity;
import se.braretro.mentometer.activity.ResultActivity;
import se.braretro.mentometer.callback.ResultInterface;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.dataAdapter.ACResultAdapter;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACResult;
import se.braretro.mentometer.utils.ACAlertDialog;

public class ArchiveFragment extends Fragment implements ResultInterface {
    ACResultAdapter adapter;
    ListView holder;
    View layout;
    ViewSwitcher switcher;
    View emptyview;
    RelativeLayout loadingLayout;
    TextView emptyText;
    TextView nameInHeader;

    AlertDialog alert;

    private AdapterView.OnItemClickListener resultListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position is first reduced by getPositionFromSection and then by one more for the
            // extra, e.g. list position 2 with a first section of two results becomes 1 and then
            // extra 0.
            int resultIndex = getPositionFromSection(position);

            Intent intent = new Intent(getActivity(),
                    ResultActivity.class);

            intent.putExtra("resultIndex", resultIndex-1);
            startActivityForResult(intent, 1);
        }
    };

    public ArchiveFragment() {}

    /**
     * Reloads results from disk into App before reading them, so the list shows whatever was last
     * stored, whether by this request or an earlier one. If App still has no results, the adapter
     * keeps its current list.
     */
    public void populateList(){
        ACHandelskammarenDataStorage.getResultsFromDisk(App.getInstance());

        if (App.getResults() != null){

            // A shallow clone, so the adapter gets its own list object while sharing the ACResult
            // elements with App.
            ArrayList<ACResult> temp = (ArrayList<ACResult>) App.getResults().clone();

                if (temp != null) {
                    adapter.setTopics(temp);
                } else {
                    temp = new ArrayList<>();
                    adapter.setTopics(temp);
                }
        }

        // If the empty view is still the current child after the adapter was fed, the loading
        // spinner is replaced by the empty-archive text.
        if (switcher.getCurrentView() == emptyview) {
            loadingLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout =inflater.inflate(R.layout.archive_switcher, container, false);
        return layout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps this fragment object across configuration changes, while the views and adapter
        // below are rebuilt each time the activity is created.
        setRetainInstance(true);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switcher = (ViewSwitcher) layout.findViewById(R.id.archive_switcher);
        emptyview = inflater.inflate(R.layout.result_empty_view, null);
        View listview = inflater.inflate(R.layout.topic_overview, null);
        View headerview = inflater.inflate(R.layout.result_header_view, null);
        RelativeLayout header = (RelativeLayout)emptyview.findViewById(R.id.empty_layout);
        header.setPadding(0,0,0, 0);
        // The empty view is added first and the list second, so child 0 is the empty/loading view
        // that loadTopics selects.
        switcher.addView(emptyview);
        switcher.addView(listview);
        loadingLayout = (RelativeLayout)emptyview.findViewById(R.id.topic_overview_loading);
        emptyText = (TextView)emptyview.findViewById(R.id.topic_overview_empty);
        emptyText.setText(App.getInstance().getResources().getString(R.string.archive_empty_text));
        emptyText.setGravity(Gravity.LEFT);
        holder = (ListView)layout.findViewById(R.id.question_holder);
        adapter = new ACResultAdapter(new ArrayList<ACResult>(), switcher, getActivity());
        // The non-selectable header occupies list position 0, so each position the click listener
        // receives counts it.
        holder.addHeaderView(headerview, "header", false);
        holder.setAdapter(adapter);
        holder.setOnItemClickListener(resultListener);
        adapter.setTopics(new ArrayList<ACResult>());
        loadTopics();
    }

    /**
     * Selects the empty/loading view and starts the request; the reply arrives through one of the
     * ResultInterface callbacks below.
     */
    public void loadTopics() {
        switcher.setDisplayedChild(0);
        ACHandelskammarenConnection.getResult(this, App.getUser_2().getRegistrationToken());
    }

    @Override
    public void onResume() {
        loadTopics();
        super.onResume();
    }

    /**
     * Removes the rows that precede a position besides results: skipFactor starts at 1 and grows
     * by one for each section whose running row count, results plus one per section, is below the
     * position, capped at the number of sections. Example: sections of 2 and 3 results give
     * running counts 3 and 7; position 2 returns 1 and position 5 returns 3, which the click
     * listener turns into indices 0 and 2.
     */
    private int getPositionFromSection(int position){
        int skipFactor = 1;
        int counter = 0;
        for (int i = 0; i < adapter.getSections().size(); i++){
            counter += adapter.getSections().get(i).getResults().size()+1;
            if (position > counter){
                skipFactor++;
                if (skipFactor > adapter.getSections().size()){
                    skipFactor = adapter.getSections().size(); // If exceeding last section
                                                                // give last section indexvalue
                }
            }
        }
        return position - skipFactor;
    }

    // Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu passed in, so this fragment adds no options items and removes any
        // already in it.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.info:
                Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                startActivity(intent);
                return true;

            default:
                return false;
        }
    }

    // Callbacks
    @Override
    public void loadedTopicSucceded() {
        // Refreshes from stored results rather than from the callback, which carries no data.
        populateList();
    }

    @Override
    public void loadedTopicFailed() {
        // The reply may come after the user has left the screen.
        if (!isAdded()) return;
        // On dismiss the list is still filled from whatever results are stored, so a failed
        // request shows the last saved archive.
        AlertDialog alert = ACAlertDialog.createAlertDialog(getActivity(),
                getString(R.string.error_default_title),
                getString(R.string.error_invalid_request),
                null);

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                populateList();
            }
        });

        // Showing a dialog on a finishing activity can fail with a window error, so the alert is
        // shown only while the activity is still running.
        if (!getActivity().isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void invalidRequest() {
        if (!isAdded()) return;

        // Captured when the callback runs, so the dismiss handler decides from the results App
        // held then, not when the alert closes.
        final ArrayList<ACResult> results = App.getResults();

        AlertDialog alert =  ACAlertDialog.createAlertDialog(getActivity(),
                getString(R.string.error_default_title),
                getString(R.string.error_invalid_request),
                null);

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (results == null || results.size() == 0){ // if results exists truncate ordinary behavior else go back
                    getActivity().onBackPressed();
                }
            }
        });

        if (!getActivity().isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void inactiveMember() {
        if (!isAdded()) return;
        // The alert field keeps one inactive-member dialog at a time; repeated callbacks while it
        // is showing do nothing.
        if (alert == null || !alert.isShowing()) {
            alert = ACAlertDialog.createAlertDialog(getActivity(),
                    getString(R.string.topic_inactive_member_alert_title),
                    getString(R.string.topic_inactive_member_alert),
                    null);

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal clears the task, marks App inactive and opens InactiveActivity as
                    // the only screen, then finishes this activity.
                    Intent intent = new Intent(getActivity(), InactiveActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    App.active = false;
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            if (!getActivity().isFinishing()){alert.show();}
        }
    }

    @Override
    public void invalidRegistrationToken() {
        if (!isAdded()) return;

        AlertDialog alert = ACAlertDialog.createAlertDialog(getActivity(),
                getString(R.string.topic_invalid_registration_alert_title), getString(R.string.topic_invalid_registration_alert),
                null);

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // clear all data stored on the device
                ACHandelskammarenDataStorage.clearAllData(getActivity());

                // After the wipe, App is marked inactive and the registration screen opens over a
                // cleared back stack while this activity finishes.
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                App.active = false;
                startActivity(intent);
                getActivity().finish();
            }
        });

        if (!getActivity().isFinishing()) {
            alert.show();
        }
    }

    // Screen tracking

    @Override
    public void onStart() {
        super.onStart();
        // Reports the archive screen to the tracker each time the fragment starts.
        App.sendTrackerInfo(Constants.ARCHIVE);
    }
}
