package com.appyet.context;

import app.core.model.forum.ForumConfig;

/**
 * The forum topic the user opened from a topic list, read by the thread pages.
 */
public class ForumContext {

    /**
     * Null until a topic is opened. There is one shared value, so opening another topic replaces
     * it.
     */
    public ForumConfig config;
}
