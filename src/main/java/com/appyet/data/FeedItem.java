/*
 * Holds one stored article together with some player and download fields that live only in memory.
 * DataManager maps the stored fields to and from the FeedItem table and attaches the Feed object
 * looked up by FeedId. Identity, through equals and hashCode, rests on the row id alone, while
 * compare checks the fields a list row shows. Two copies of the same article can therefore be
 * equal yet not match under compare.
 */
package com.appyet.data;

import com.appyet.context.ApplicationContext;

import java.util.Date;

/**
 * An article of a feed, one row of the FeedItem table.
 */
public class FeedItem {

    /**
     * Stored by name() in the ArticleStatus column and read back with valueOf. A NULL column gives
     * a null status.
     */
    public enum ArticleStatusEnum {
        DownloadPending,
        DownloadCompleted
    }

    /**
     * Null until DataManager.insertFeedItem writes back the new row id. equals and hashCode depend
     * on it, so an item's hash changes once it is inserted.
     */
    private Long feedItemId;
    /**
     * Must be set, with a feed id, before insertFeedItem, which reads getFeed().getFeedId(). On
     * load it is null when no Feed row has the stored FeedId.
     */
    private Feed feed;
    private String guid;
    private String title;
    private String link;
    private String snippet;
    private String thumbnail;
    private String thumbnail1;
    private String thumbnail2;
    private String thumbnailMD5;
    private String enclosureLink;
    private String enclosureType;
    private Integer enclosureDuration;
    private Integer enclosureCurrentPosition;
    private String mediaUrl;
    /**
     * Persisted as milliseconds since the epoch through getTime() and rebuilt with new Date(long).
     */
    private Date pubDate;
    private boolean isStar;
    private boolean isRead;
    private ArticleStatusEnum articleStatus;

    // Player and download state of the row, not stored
    public boolean isPlaying;
    public int playState;
    /**
     * Starts at -2 rather than 0. compare includes it, so rows that differ only in this value do
     * not match.
     */
    public int DownloadState = -2;
    public float PercentDownloaded;

    public Long getFeedItemId() { return feedItemId; }
    public void setFeedItemId(Long feedItemId) { this.feedItemId = feedItemId; }
    public Feed getFeed() { return feed; }
    public void setFeed(Feed feed) { this.feed = feed; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getThumbnail1() { return thumbnail1; }
    public void setThumbnail1(String thumbnail1) { this.thumbnail1 = thumbnail1; }
    public String getThumbnail2() { return thumbnail2; }
    public void setThumbnail2(String thumbnail2) { this.thumbnail2 = thumbnail2; }
    public String getThumbnailMD5() { return thumbnailMD5; }
    public void setThumbnailMD5(String thumbnailMD5) { this.thumbnailMD5 = thumbnailMD5; }
    public String getEnclosureLink() { return enclosureLink; }
    public void setEnclosureLink(String enclosureLink) { this.enclosureLink = enclosureLink; }
    public String getEnclosureType() { return enclosureType; }
    public void setEnclosureType(String enclosureType) { this.enclosureType = enclosureType; }
    public Integer getEnclosureDuration() { return enclosureDuration; }
    public void setEnclosureDuration(Integer enclosureDuration) { this.enclosureDuration = enclosureDuration; }
    public Integer getEnclosureCurrentPosition() { return enclosureCurrentPosition; }
    public void setEnclosureCurrentPosition(Integer enclosureCurrentPosition) { this.enclosureCurrentPosition = enclosureCurrentPosition; }
    public String getMediaUrl() { return mediaUrl; }
    public void setMediaUrl(String mediaUrl) { this.mediaUrl = mediaUrl; }
    public Date getPubDate() { return pubDate; }
    public void setPubDate(Date pubDate) { this.pubDate = pubDate; }
    public boolean getIsStar() { return isStar; }
    public void setIsStar(boolean isStar) { this.isStar = isStar; }
    public boolean getIsRead() { return isRead; }
    public void setIsRead(boolean isRead) { this.isRead = isRead; }
    public ArticleStatusEnum getArticleStatus() { return articleStatus; }
    public void setArticleStatus(ArticleStatusEnum articleStatus) { this.articleStatus = articleStatus; }

    /**
     * True when the row shows the same contents as the other item's row.
     */
    public boolean compare(FeedItem other, boolean showDetails, ApplicationContext context) {
        // Any visible difference on this line makes the rows differ; for example, the same article
        // read in one copy and unread in the other returns false. A null other also returns false.
        if (other == null || isRead != other.isRead || isStar != other.isStar || isPlaying != other.isPlaying
                || playState != other.playState || DownloadState != other.DownloadState || PercentDownloaded != other.PercentDownloaded
                || articleStatus != other.articleStatus || !equal(title, other.title) || !equal(thumbnail, other.thumbnail)
                || !equal(pubDate, other.pubDate)) {
            return false;
        }
        // With showDetails false the check stops at the fields above. With it true, the snippet
        // and the playback position must match as well, e.g. positions 1200 and 1500 give false.
        return !showDetails || (equal(snippet, other.snippet) && equal(enclosureCurrentPosition, other.enclosureCurrentPosition));
    }

    /**
     * Null-safe equality: two nulls are equal, and a single null is unequal to anything.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        // True only when both items carry the same non-null id, whatever their other fields hold.
        // An item with a null id is equal to no object.
        return o instanceof FeedItem && feedItemId != null && feedItemId.equals(((FeedItem) o).feedItemId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: items with the same id hash alike, and a null id hashes to 0.
        return feedItemId == null ? 0 : feedItemId.hashCode();
    }
}
