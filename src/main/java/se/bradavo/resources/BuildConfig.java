package se.bradavo.resources;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static boolean IS_DEBUG = false;
    public final static String APPLICATION_ID = "se.bradavo.resources";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "2.0";
    public final static String API_SHA1_KEY = "YOUR_API_SHA1_KEY";
    public final static String API_BASE_URL = "https://api.example/";
    public final static String PACKAGE_NAME = "se.bradavo.mentometer";
    public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String GOOGLE_ANALYTICS_ACCOUNT = "";
    public final static boolean USES_WELCOMESCREEN = true;
    public final static boolean USES_REGISTERCODE = true;
    public final static boolean USES_EMAILONLYREGISTER = false;
    public final static boolean USES_DEMO_TOPIC = true;
    public final static int API_PLATFORM = 2;
    public final static String API_URL = "https://api.example/api/v1/";
}
