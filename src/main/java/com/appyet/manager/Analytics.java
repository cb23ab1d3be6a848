package com.appyet.manager;

import app.feed.model.FeedTypes;
import app.util.PixelLog;

/**
 * Stand-in for the analytics service the app reports to (not rebuilt here): events are written to the log.
 */
public class Analytics {

    /**
     * Writes to the debug log only; nothing is sent.
     */
    public void track(FeedTypes.ClickAction action) {
        PixelLog.debug("analytics: action " + action);
    }

    public void trackScreen(String screenName) {
        PixelLog.debug("analytics: screen " + screenName);
    }

    public void trackPageView() {
        PixelLog.debug("analytics: page view");
    }
}
