package se.braretro.mentometer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.bradavo.resources.BuildConfig;
import se.bradavo.resources.R;
import se.braretro.mentometer.activity.ArchiveActivity;
import se.braretro.mentometer.activity.GCMErrorActivity;
import se.braretro.mentometer.activity.MainActivity;
import se.braretro.mentometer.activity.QuestionActivity;
import se.braretro.mentometer.activity.ReactivationWelcomeActivity;
import se.braretro.mentometer.activity.RequestActivity;
import se.braretro.mentometer.model.ACUserV2;

/**
 * Base push handler that every app package subclasses. Values parsed from a message go into fields
 * that generateNotification reads.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    private String message;

    /**
     * These are static and are only overwritten on a successful parse, so a message without an
     * "array" extra reuses the previous message's values.
     */
    private static int type;
    private static int topicId;
    private static boolean showReactivationInfo;

    public GCMIntentService() {
        // The sender id given to the base class must match the one the server sends from.
        super(BuildConfig.SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Intent intent = new Intent(GCMIntentService.this, GCMErrorActivity.class);
        intent.putExtra("errorId", errorId);
        // A service has no activity task, so NEW_TASK is needed to start an activity from here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        ACUserV2 user = App.getUser_2();
        // Messages are ignored unless a stored user has a non-empty registration token.
        if (user != null) {
            String registrationToken = user.getRegistrationToken();
            if (registrationToken != null && registrationToken.length() > 0) {
                Log.d(TAG, "MESSAGE RECEIVED : " + intent.getExtras().toString());

                String message = intent.getStringExtra("array");

                // The local "message" hides the field. parseJSON fills this.message, which is what
                // the notification uses below.
                parseJSON(message);

                generateNotification(context, this.message);
                ShowNotificationIfPhoneIsAsleep();

            }
        }
    }

    private void ShowNotificationIfPhoneIsAsleep() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // This turns the screen on even when the phone is asleep.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "exemple");

        wl.acquire();

        // Keep the screen on for five seconds, then release the lock.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // The lock is released in finally, so it is let go after about 5 seconds even
                    // if the thread is interrupted.
                    Thread.sleep(5000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    wl.release();
                }
            }
        });
        thread.start();
    }


    private void parseJSON(String message) {
        if (message != null) {
            try {

                // The opt getters return 0, "" or false for missing keys, so a message without
                // "type" falls through to MainActivity.
                JSONObject mainObject = new JSONObject(message);

                // Used when notification is dependant on type of notification.
                type = mainObject.optInt("type");
                topicId = mainObject.optInt("topicID");
                this.message = mainObject.optString("message");
                showReactivationInfo = mainObject.optBoolean("showReactivationInfo");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

        Log.i(TAG, "Device registered: regId = " + registrationId);
        // This action is fixed to one package name whatever package the app runs as. Receivers
        // must use this exact string.
        Intent intent = new Intent("se.bradavo.mentometer.REGISTRATION_TO_GCM");
        intent.putExtra("message", registrationId);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    }


    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Returning the base result keeps the library's own retry decision.
        return super.onRecoverableError(context, errorId);
    }


    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.icon;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getInstance().getApplicationContext())
                .setSmallIcon(icon)
                .setContentTitle(App.getInstance().getString(R.string.notification_title))
                .setContentText(message);
        // Title and text come from the builder. setLatestEventInfo below sets them again and adds
        // the tap intent.
        Notification notification = mBuilder.getNotification();
        String title = context.getString(R.string.notification_title);
        Intent notificationIntent;

        boolean finish_current_activity = false;
        boolean open_temporary_topic_direct = false;
        // Types 1 and 4 do the same thing. Type 5 may open at once without showing a notification.
        // Unknown types and 0 open MainActivity.
        switch (type) {
            case 1:
                // Opens the app in the question screen for the mentioned topic
                notificationIntent = new Intent(context, QuestionActivity.class);
                notificationIntent.putExtra("topicId", topicId);
                break;
            case 2:
                // Opens the app in the archive screen.
                notificationIntent = new Intent(context, ArchiveActivity.class);
                break;
            case 3:
                // Opens the app in the information screen.
                notificationIntent = new Intent(context, RequestActivity.class);
                break;
            case 4:
                // Opens the app in the question screen for the mentioned topic
                notificationIntent = new Intent(context, QuestionActivity.class);
                notificationIntent.putExtra("topicId", topicId);
                break;
            case 5:
                // Opens the app in the question screen for the mentioned temporary topic
                notificationIntent = new Intent(context, QuestionActivity.class);
                notificationIntent.putExtra("topicId", topicId);
                notificationIntent.putExtra("temporaryQuestion", true);

                // Get top activityInfo.
                ActivityManager am = (ActivityManager) App.getInstance().getSystemService(ACTIVITY_SERVICE);
                // Only the top task is asked for, to find which screen the user is looking at now.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                ComponentName componentInfo = taskInfo.get(0).topActivity;
                // Check if we're in a screen where we should automatically open temporary question
                if (componentInfo.getClassName().equalsIgnoreCase("se.braretro.mentometer.activity.TopicActivity")) {
                    // In the topic list the temporary question is opened directly
                    open_temporary_topic_direct = true;

                } else if (componentInfo.getClassName().equalsIgnoreCase("se.braretro.mentometer.activity.ArchiveActivity") ||
                        componentInfo.getClassName().equalsIgnoreCase("se.braretro.mentometer.activity.ContactInfoActivity") ||
                        componentInfo.getClassName().equalsIgnoreCase("se.braretro.mentometer.activity.ResultActivity")) {
                    // In these screens the current activity is closed as well
                    open_temporary_topic_direct = true;
                    finish_current_activity = true;
                }
                break;
            case 6:
                notificationIntent = new Intent(context, ReactivationWelcomeActivity.class);
                notificationIntent.putExtra("showReactivationInfo", showReactivationInfo);
                break;
            default:
                notificationIntent = new Intent(context, MainActivity.class);
                break;
        }
        // When opening directly, the activity starts at once and no notification is posted.
        if (open_temporary_topic_direct) {
            if (finish_current_activity) {
                // Tell other activities that they should exit now. (The ones currently on the back-stack)
                Intent i = new Intent(Constants.INTENT_FILTER_TEMPORARY_QUESTION);
                context.sendBroadcast(i);
            }
                /*
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                If set, and the activity being launched is already running in the current task,
                then instead of launching a new instance of that activity, all of the other activities on top
                of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
                */

                /*
                Intent.FLAG_ACTIVITY_SINGLE_TOP

                If set, the activity will not be launched if it is already running at the top of the history stack.
                 */
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(notificationIntent);
        } else {
            // An instance already on top is reused instead of another one being stacked.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
            // PendingIntent, so the newest extras replace the older ones.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context, title, message, intent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Play default notification sound
            notification.defaults |= Notification.DEFAULT_SOUND;

            // Vibrate if vibrate is enabled
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The id is always 0, so each new notification replaces the one still showing.
            notificationManager.notify(0, notification);
        }
    }

}
