package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's logger (not served): the lowest android.util.Log level it writes.
 */
public class DefaultLogger {

    public final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
