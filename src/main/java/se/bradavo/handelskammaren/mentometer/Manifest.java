package se.bradavo.handelskammaren.mentometer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated permission name for C2D messages in this build.
         */
        public static final String C2D_MESSAGE = "se.bradavo.handelskammaren.mentometer.permission.C2D_MESSAGE";
    }
}
