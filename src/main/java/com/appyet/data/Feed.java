/*
 * Holds one feed as plain fields with getters and setters. DataManager fills it from the Feed
 * table in getFeeds and writes it back in insertFeed. The booleans travel as 0/1 integers, and the
 * feed type travels as the text of its enum constant.
 */
package com.appyet.data;

/**
 * A feed (RSS, Atom or RDF) of a module, one row of the Feed table.
 */
public class Feed {

    /**
     * DataManager stores a constant by its name() in the FeedType column and turns it back with
     * valueOf. Renaming a constant therefore makes stored rows that use the old name fail to load.
     */
    public enum FeedTypeEnum {
        RSS,
        ATOM,
        RDF
    }

    /**
     * Null until insertFeed writes back the row id that SQLite gives the new row; insertFeedItem
     * then reads it through FeedItem.getFeed().
     */
    private Long feedId;
    /**
     * Id of the owning Module row. DataManager.deleteModule removes every feed whose ModuleId
     * matches, together with the articles of those feeds.
     */
    private Long moduleId;
    private String guid;
    private String link;
    private String title;
    private String webLink;
    private String favIcon;
    private FeedTypeEnum feedType;
    private boolean isCreatedByUser;
    private boolean isTextRTL;
    private boolean isOpenLinkExtBrowser;
    private boolean isModuleImageDefault;
    private boolean isShowPublisher;
    /**
     * Starts true, like the column's DEFAULT 1. Every other flag here starts false, like its
     * DEFAULT 0, so a new Feed inserted unchanged matches the table's defaults.
     */
    private boolean isShowPubDate = true;

    public Feed() {
    }

    public Long getFeedId() { return feedId; }
    public void setFeedId(Long feedId) { this.feedId = feedId; }
    public Long getModuleId() { return moduleId; }
    public void setModuleId(Long moduleId) { this.moduleId = moduleId; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getWebLink() { return webLink; }
    public void setWebLink(String webLink) { this.webLink = webLink; }
    public String getFavIcon() { return favIcon; }
    public void setFavIcon(String favIcon) { this.favIcon = favIcon; }
    public FeedTypeEnum getFeedType() { return feedType; }
    public void setFeedType(FeedTypeEnum feedType) { this.feedType = feedType; }
    public boolean getIsCreatedByUser() { return isCreatedByUser; }
    public void setIsCreatedByUser(boolean isCreatedByUser) { this.isCreatedByUser = isCreatedByUser; }
    public boolean getIsTextRTL() { return isTextRTL; }
    public void setIsTextRTL(boolean isTextRTL) { this.isTextRTL = isTextRTL; }
    public boolean getIsOpenLinkExtBrowser() { return isOpenLinkExtBrowser; }
    public void setIsOpenLinkExtBrowser(boolean isOpenLinkExtBrowser) { this.isOpenLinkExtBrowser = isOpenLinkExtBrowser; }
    public boolean getIsModuleImageDefault() { return isModuleImageDefault; }
    public void setIsModuleImageDefault(boolean isModuleImageDefault) { this.isModuleImageDefault = isModuleImageDefault; }
    public boolean getIsShowPublisher() { return isShowPublisher; }
    public void setIsShowPublisher(boolean isShowPublisher) { this.isShowPublisher = isShowPublisher; }
    public boolean getIsShowPubDate() { return isShowPubDate; }
    public void setIsShowPubDate(boolean isShowPubDate) { this.isShowPubDate = isShowPubDate; }
}
