package com.appyet.metadata;

/**
 * App-builder settings of the app.
 */
public class MetadataSetting {

    // App language ("" = the device's language)
    public String Language = "";

    // B = Feedly and iTunes, F = Feedly, P = iTunes podcasts, D = search off
    public String ExploreFeedSearchType = "B";

    // ";"-separated lower-case keywords that searches must not show
    public String SearchKeywordFilter = "";

    /**
     * These two have no default and are null when not set.
     */
    public String ExploreFeedModuleGuid;

    public String ExploreForumModuleGuid;

    /**
     * The flags below all default to false.
     */
    public boolean IsAllowExploreCreateGroup;

    public boolean IsAllowExploreFeed;

    public boolean IsAllowExploreTab;

    public boolean IsAutoPlayGif;

    public boolean IsAllowShare;

    public boolean IsGDPREnabled;

}
