package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for Twitter Kit's tweet (not served): what its row shows.
 */
public class Tweet {

    public long id;

    @SerializedName(value = "full_text", alternate = {"text"})
    public String text;

    public User user;
}
