/*
 * Acts as the start-up router. It loads the stored user from disk, then starts TopicActivity if
 * the user has a non-empty registration token, or RegisterActivity otherwise, and finishes itself
 * either way. While the activity exists, a receiver registered on the application object turns
 * each DISPLAY_MESSAGE_ACTION broadcast into a long toast of its message extra. onCreate also sets
 * the shared App flags active and alertOfNewVersion to true.
 */
package se.braretro.mentometer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.CommonUtilities;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACUserV2;

public class MainActivity extends ActionBarActivity {

    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
                    // The application context is used so the toast does not depend on this
                    // activity, which finishes right after routing.
                    Toast.makeText(getApplicationContext(), newMessage, Toast.LENGTH_LONG).show();
                }
            };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.active = true;
        setContentView(R.layout.main_activity);
        App.getInstance().registerReceiver(mHandleMessageReceiver,new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        App.alertOfNewVersion = true;
        prepareContent();
    }

    @Override
    protected void onDestroy() {
        // Registered on the application context, so it would outlive this router otherwise.
        App.getInstance().unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    private void prepareContent() {
        // The disk load runs before App.getUser_2 is read on the next line.
        ACHandelskammarenDataStorage.getUserFromDisk(this);
        ACUserV2 user = App.getUser_2();
        // The null check comes first, and the && stops evaluation there, so getRegistrationToken
        // is never called on a null user. An empty token counts as unregistered.
        if (user != null && user.getRegistrationToken().length() > 0) {
            initializeUser(user);
        } else {
            registerUser();
        }
    }
    private void initializeUser(ACUserV2 user) {
        Intent intent = new Intent(this, TopicActivity.class);
        // Together with SINGLE_TOP, this removes any activities above an existing instance of the
        // target and hands it this intent, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        // The router finishes so that pressing back from the next screen does not return to it.
        finish();
    }



    private void registerUser() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }
}
