package com.facebook.ads;

/**
 * Plain stand-in for the Audience Network settings.
 */
public class AdSettings {

    public static void setDebugBuild(boolean debug) {
    }
}
