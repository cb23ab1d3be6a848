package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for Twitter Kit's user (not served).
 */
public class User {

    public String name;

    @SerializedName("screen_name")
    public String screenName;
}
