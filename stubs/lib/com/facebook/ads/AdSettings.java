package com.facebook.ads;

/**
 * Plain stand-in for the Audience Network settings.
 */
public class AdSettings {

    public static boolean debugBuild;

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }
}
