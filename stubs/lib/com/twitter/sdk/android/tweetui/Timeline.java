package com.twitter.sdk.android.tweetui;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Twitter Kit's timeline (not served): its newest items, read from the Twitter API (on a worker thread).
 */
public interface Timeline<T> {

    List<T> load() throws IOException;
}
