/*
 * Fetches feed items by running a stored SQL query chosen from application metadata. The module's
 * GUID is matched to a metadata module, and that module's id selects the query. The data manager
 * then runs the query with a feed group id and a start date. The feed list and the two cache
 * tables are public and are not used in this class.
 */
package app.feed.model;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.appyet.metadata.MetadataModuleFeedSql;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FeedItemLoader {

    public List<Feed> feeds;

    public Hashtable<Long, MetadataModuleFeed> moduleFeedCache;

    public Hashtable<Long, Feed> feedCache;

    public ApplicationContext appContext;

    public FeedItemLoader(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Runs the SQL query configured for the given module; returns an empty list when none matches.
     */
    public List<FeedItem> queryFeedItems(com.appyet.data.Module module, long feedGroupId, long startDate) {
        // The outer loop is over queries, so if several queries belong to the matching module, the
        // first one in list order wins.
        for (MetadataModuleFeedSql feedSql : appContext.metadata.MetadataModuleFeedSqls) {
            for (MetadataModule mod : appContext.metadata.MetadataModules) {
                if (mod.Id == feedSql.ModuleId && mod.Guid.equals(module.getGuid())) {
                    return appContext.dataManager.getFeedItemsBySql(feedSql.Query, feedGroupId, startDate);
                }
            }
        }
        // Reached when no stored query belongs to a module with this GUID.
        return new ArrayList<>();
    }

}
