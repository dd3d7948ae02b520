/*
 * Collects fixed strings shared across the app: a developer-mode flag, the text encoding, a
 * broadcast action for temporary questions, API route fragments and analytics screen names.
 */
package se.braretro.mentometer;

public class Constants {

    // Set to false for production
    public static final boolean DEVELOPER_MODE = true;

    // API Misc
    public static final String ENCODING = "UTF-8";

    // Intent filters
    public static final String INTENT_FILTER_TEMPORARY_QUESTION = "se.bradavo.handelskammaren.mentometer.TEMPORARY_QUESTION";

    // API Routes
    public static final String API_TOPIC = "topic/";
    /**
     * Route fragments are joined to an API base; some end with a slash and some do not, so
     * whatever is appended to each must match its form.
     */
    public static final String API_ANSWERS = "answers";
    public static final String API_RESULT = "results/";
    public static final String API_USER = "member/";
    public static final String API_REGISTER = "register";
    public static final String API_ADD_TO_GROUP = "add_group";
    public static final String API_REMOVE_MEMEBER_FROM_GROUP = "remove_member_from_group";
    public static final String API_VERSION = "app_version/";
    public static final String API_UPDATE_MAIL_NOTIFICATION = "member/update_mail_notification";

    // GA SCREEN NAMES
    public static final String REGISTER = "Register";
    /**
     * These names suit App.sendTrackerInfo, which sets the given string as the tracker's screen
     * name before it sends a view hit.
     */
    public static final String WELCOME = "Welcome";
    public static final String REACTIVATION_WELCOME = "Reactivation Welcome";
    public static final String INFO = "Info";
    public static final String WAITING_FOR_MAIL_CONFIRMATION = "Waiting for Mail confirmation";
    public static final String TOPICS = "Topics";
    public static final String ARCHIVE = "Archive";

    /**
     * Question and result names differ by screen type, so each question or chart layout is
     * reported under its own name.
     */
    public static final String QUESTION_YESNO = "Question yes/No";
    public static final String QUESTION_NUMBER_SLIDER = "Question number slider";
    public static final String QUESTION_STEP_SLIDER = "Question step-slider";
    public static final String QUESTION_RADIOBUTTONS = "Question many choices";
    public static final String QUESTION_THANKS = "Question thanks screen";

    public static final String RESULT_BAR_CHART = "Result bar chart";
    public static final String RESULT_AVERAGE = "Result average";
    public static final String RESULT_PIE_CHART = "Result pie chart";
}
