/*
 * Stand-in for the Google Analytics v4 library (com.google.android.gms.analytics), which no
 * registry serves: only the log level the app sets. The stand-in logs its hits the same way at
 * every level.
 */
package com.google.android.gms.analytics;

/**
 * Log settings of the analytics library.
 */
public final class Logger {

    /** Log levels for setLogLevel. */
    public static final class LogLevel {
        public static final int INFO = 1;

        private LogLevel() {
        }
    }

    Logger() {
    }

    /** Does nothing: the level does not change what the stand-in logs. */
    public void setLogLevel(int level) {
    }
}
