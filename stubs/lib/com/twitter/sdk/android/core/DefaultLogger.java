package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's logger (not served): the stand-in logs nothing.
 */
public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
