package com.appyet.manager;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.common.BackgroundTask;
import app.parser.FeedParser;
import app.util.PixelLog;

/**
 * Brings the articles of a module up to date: downloads each of its feeds, reads it and stores the articles that
 * are not stored yet.
 */
public class SyncManager {

    // A sync that is not forced skips a module synced less than this long ago
    public static final long SYNC_INTERVAL = 15 * 60 * 1000L;

    public final ApplicationContext appContext;
    public final Map<Long, Long> syncTimes = new ConcurrentHashMap<>();

    public SyncManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Syncs the module in the background when the user has it added.
     */
    public void syncModule(final Long moduleId, final boolean force) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                syncModuleNow(moduleId, force);
                return null;
            }
        }.execute();
    }

    public void syncModuleNow(Long moduleId, boolean force) {
        Module module = appContext.moduleManager.getModule(moduleId);
        Long syncTime = syncTimes.get(moduleId);
        // Skipped when the module is missing or not added, or, for an unforced sync, when the last
        // sync was under 15 minutes (900,000 ms) ago.
        if (module == null || !module.getIsAdded() || (!force && syncTime != null && System.currentTimeMillis() - syncTime < SYNC_INTERVAL)) {
            return;
        }
        // The time is recorded before any feed is fetched, so a sync that fails still holds off
        // unforced syncs for the interval.
        syncTimes.put(moduleId, System.currentTimeMillis());
        for (Feed feed : appContext.dataManager.getFeeds()) {
            // equals compares the Long values; == would compare references.
            if (moduleId.equals(feed.getModuleId())) {
                syncFeed(feed);
            }
        }
    }

    public void syncFeed(Feed feed) {
        try {
            FeedParser parser = FeedParser.read(appContext, feed.getLink());
            // A feed that could not be read leaves its stored articles unchanged.
            if (parser == null) {
                return;
            }
            Set<String> guids = new HashSet<>();
            for (FeedItem item : appContext.dataManager.getFeedItems(feed.getFeedId())) {
                guids.add(item.getGuid());
            }
            for (FeedItem item : parser.items) {
                // add returns false for guids already stored or repeated within the same download,
                // so each guid is inserted only once.
                if (guids.add(item.getGuid())) {
                    item.setFeed(feed);
                    appContext.dataManager.insertFeedItem(item);
                }
            }
        } catch (Exception ex) {
            // A failure ends only this feed; the module's other feeds still sync.
            PixelLog.logException(ex);
        }
    }
}
