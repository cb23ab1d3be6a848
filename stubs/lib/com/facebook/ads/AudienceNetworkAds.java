package com.facebook.ads;

import android.content.Context;

/**
 * Plain stand-in for the Audience Network initialisation.
 */
public class AudienceNetworkAds {

    public static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {

        /**
         * Sets the flag at once; the real SDK initialises asynchronously.
         */
        public void initialize() {
            initialized = true;
        }
    }
}
