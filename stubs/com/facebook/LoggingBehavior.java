package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): what the SDK logs.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
