/*
 * Holds one feed returned by a Feedly search. Its natural order sorts by subscriber count, highest
 * first, so Collections.sort on a result list puts the best-followed feeds on top.
 */
package com.appyet.feedly;

/**
 * A feed found by Feedly; the feeds with the most subscribers come first.
 */
public class FeedlySearchResult implements Comparable<FeedlySearchResult> {

    // "feed/" and the feed's address
    public String feedId;
    public String title;
    public String website;
    public Long subscribers;
    public String visualUrl;
    public String iconUrl;
    public String coverUrl;

    public String getFeedId() { return feedId; }
    public String getTitle() { return title; }
    public String getWebsite() { return website; }
    public Long getSubscribers() { return subscribers; }
    public String getVisualUrl() { return visualUrl; }
    public String getIconUrl() { return iconUrl; }
    public String getCoverUrl() { return coverUrl; }

    @Override
    public int compareTo(FeedlySearchResult other) {
        // A missing subscriber count counts as 0, so such feeds sort after any with a count.
        long mine = subscribers == null ? 0 : subscribers;
        long theirs = other.subscribers == null ? 0 : other.subscribers;
        // Arguments are swapped for descending order. For example, this at 500 and other at 20
        // gives Long.compare(20, 500) = -1, so this comes first.
        return Long.compare(theirs, mine);
    }
}
