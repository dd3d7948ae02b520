/*
 * Holds app-wide state in static fields: the signed-in user, the topic and result lists, two
 * typefaces, the analytics tracker and a demo-topic flag. The constructor stores the instance so
 * that static methods can reach a Context, and onCreate then sets up analytics and loads the
 * fonts. When their field is null, the user, topic and result getters try a load from disk through
 * the data storage class, then return the field as it stands afterwards. The setters only replace
 * the references, and clearData drops the user and empties both lists.
 */
package se.braretro.mentometer;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import se.bradavo.resources.BuildConfig;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACResult;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.model.ACUserV2;

public class App extends Application {

    /**
     * Set by the constructor, which the platform runs before onCreate; when assertions are off,
     * getInstance returns null until then.
     */
    private static App sInstance = null;
    public static boolean active = true;
    public static boolean alertOfNewVersion = false;
    private static ACUserV2 user;
    private static ArrayList<ACTopic> topics;
    private static ArrayList<ACResult> results;
    private static Typeface times, timesItalic;

    public App() {
        super();
        sInstance = this;
    }

    public static App getInstance() {
        assert sInstance != null;
        return sInstance;
    }

    private boolean GA_IS_DRY_RUN;

    // I recommend small values for the dispatch period (e.g. 1-5
    //seconds) during development.
    private static final int GA_DISPATCH_PERIOD = 1;

    /**
     * Builds the tracker with the configured account id, has hits sent every GA_DISPATCH_PERIOD
     * seconds, and leaves dry run off so hits go to the servers; it assigns the static mTracker
     * that is declared further down.
     */
    private void initializeGa() {
        mTracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.GOOGLE_ANALYTICS_ACCOUNT);

        GoogleAnalytics.getInstance(this).getLogger();

        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

        // Recommended to be true during development; false for production
        GA_IS_DRY_RUN = false;
        GoogleAnalytics.getInstance(this).setDryRun(GA_IS_DRY_RUN);

        // Log level: LogLevel.VERBOSE in development to debug a live problem
        // by producing more comprehensive log output;
        // LogLevel.ERROR for production, to report only errors
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.INFO);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeGa();
        setFonts();
        active = true;
    }

    /**
     * The user is nulled, so getUser_2 will try the disk again. The topic and result lists are
     * only emptied, so getTopics and getResults then see a non-null empty list and skip the disk
     * load.
     */
    public static void clearData() {
        user = null;
        if (topics != null)
            topics.clear();
        if (results != null)
            results.clear();
    }

    public void setFonts() {
        times = Typeface.createFromAsset(getAssets(), "fonts/times_new_roman.ttf");
        timesItalic = Typeface.createFromAsset(getAssets(), "fonts/Times New Roman Italic.ttf");
    }

    public static Typeface timesNewRoman() {
        return times;
    }

    public static Typeface timesNewRomanItalic() {
        return timesItalic;
    }

    /*
        OBJECT GETTERS AND SETTERS
     */

    public static ACUserV2 getUser_2() {
        // The return value of the disk call is not used; the result is whatever the user field
        // holds after the call, which may still be null.
        if (user == null) {
            /// Try to get it from disk.
            ACHandelskammarenDataStorage.getUserFromDisk(getInstance().getApplicationContext());
        }
        return user;
    }

    public static void setUser(ACUserV2 u) {
        user = u;
    }

    public static ArrayList<ACTopic> getTopics() {
        if (topics == null) {
            ACHandelskammarenDataStorage.getTopicsFromDisk(getInstance().getApplicationContext());
        }
        return topics;
    }

    public static void setTopics(ArrayList<ACTopic> t) {
        topics = t;
    }

    public static ArrayList<ACResult> getResults() {
        if (results == null) {
            ACHandelskammarenDataStorage.getResultsFromDisk(getInstance().getApplicationContext());
        }
        return results;
    }

    public static void setResults(ArrayList<ACResult> r) {
        results = r;
    }
    /*
        END OBJECT GETTERS AND SETTERS
     */

    /*
        GOOGLE ANALYTICS
     */
    private static Tracker mTracker;
    private static GoogleAnalytics mGa;

    public static Tracker getGaTracker() {
        // Creates a tracker lazily only when the account id is non-empty; with an empty id it
        // returns what initializeGa stored.
        if (mTracker == null && BuildConfig.GOOGLE_ANALYTICS_ACCOUNT.length() > 0){
            mTracker = GoogleAnalytics.getInstance(App.getInstance()).newTracker(BuildConfig.GOOGLE_ANALYTICS_ACCOUNT);
        }
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        if (mGa == null)
            mGa = GoogleAnalytics.getInstance(getInstance());

        return mGa;
    }

    /**
     * Used to send information to the Google Analytics servers.
     *
     * @param NAME a string defining what you wish to send to the servers.
     */
    public static void sendTrackerInfo(String NAME) {
        App.getGaTracker().setScreenName(NAME);
        App.getGaTracker().send(new HitBuilders.AppViewBuilder().build());
    }
    /*
        END GOOGLE ANALYTICS
     */

    /*
    CHANGEABLE KEYS
     */
    private static boolean isDemoTopicActive = true;

    /**
     * Persists the key set through the data storage class, with the application as context.
     */
    public static void setDemoTopicActive(boolean isTestDataActive) {
        isDemoTopicActive = isTestDataActive;

        ACHandelskammarenDataStorage.writeKeysToSharedPreferences(App.getInstance());
    }

    public static boolean isDemoTopicActive() {
        return isDemoTopicActive;
    }
    /*
    END CHANGEABLE KEYS
     */
}
