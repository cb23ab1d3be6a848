package com.twitter.sdk.android.tweetui;

/**
 * Stand-in for Twitter Kit's resources (not served): its two tweet styles, told apart by the list adapter.
 */
public final class R {

    public static final class style {
        public static final int tw__TweetLightStyle = 0;
        public static final int tw__TweetDarkStyle = 1;
    }
}
