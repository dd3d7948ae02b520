package se.braretro.mentometer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import se.bradavo.resources.R;
import se.braretro.mentometer.fragment.ReactivationWelcomeFragment;

/**
 * Hosts ReactivationWelcomeFragment in the shared fragment holder layout.
 */
public class ReactivationWelcomeActivity extends ActionBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_view);
        prepareContent();
    }

    private void prepareContent(){
        ReactivationWelcomeFragment fragment = new ReactivationWelcomeFragment();
        if(getIntent() != null){
            // The intent's extras are passed on only when "showReactivationInfo" is present.
            // Otherwise the fragment gets no arguments.
            if(getIntent().hasExtra("showReactivationInfo")){
                fragment.setArguments(getIntent().getExtras());
            }
        }
        // After a configuration change the fragment manager has restored the fragment already.
        if(getSupportFragmentManager().findFragmentById(R.id.main_activity_view) == null){
            getSupportFragmentManager().beginTransaction().add(R.id.main_activity_view, fragment).commit();
        }
        prepareActionBar();
    }

    public void prepareActionBar(){
        getSupportActionBar().setTitle(getString(R.string.reactivation_welcome_ab_text));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
