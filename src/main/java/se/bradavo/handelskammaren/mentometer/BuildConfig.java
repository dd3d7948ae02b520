package se.bradavo.handelskammaren.mentometer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static boolean IS_DEBUG = false;
    public final static String APPLICATION_ID = "se.bradavo.handelskammaren.mentometer";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "brand";
    public final static int VERSION_CODE = 20;
    public final static String VERSION_NAME = "2.0";
}
