/*
 * Describes one page of feed items: the items, the page index, the source module or query, a count
 * and a loaded flag.
 */
package app.net.model;

import com.appyet.data.FeedItem;

import app.feed.model.FeedTypes;

import java.util.List;

public class FeedPage {
    public Long id;

    public List<FeedItem> items;

    public int index;

    public com.appyet.data.Module module;

    public FeedTypes.ItemSource source;

    public int count;

    public String query;

    public boolean loaded;


}
