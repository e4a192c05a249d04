package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): its settings change nothing here.
 */
public class FacebookSdk {
    /**
     * Empty here; the SDK turns on its debug logging.
     */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
