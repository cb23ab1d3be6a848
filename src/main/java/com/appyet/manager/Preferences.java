package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.core.data.forum.ForumInfo;
import app.feed.model.FeedTypes;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class Preferences {

    // A setting "ServerUrl:<host>" = "<scheme>://<host>[:<port>]" sends the requests for that host to another server
    public static final String SERVER_URL_PREFIX = "ServerUrl:";

    public final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The address to use for a server URL: the URL itself, or its path and query on the server its host's setting names.
     */
    public String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String server = uri.getHost() == null ? null : prefs.getString(SERVER_URL_PREFIX + uri.getHost(), null);
        if (server == null) {
            return url;
        }
        Uri serverUri = Uri.parse(server);
        return uri.buildUpon().scheme(serverUri.getScheme()).encodedAuthority(serverUri.getEncodedAuthority()).build().toString();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Forum accounts, stored per module

    public String getForumUserName(ForumInfo forum) {
        // The module id in the key gives each forum module its own account.
        return prefs.getString("ForumUserName:" + forum.moduleId, null);
    }

    public void setForumUserName(ForumInfo forum, String userName) {
        prefs.edit().putString("ForumUserName:" + forum.moduleId, userName).apply();
    }

    public String getForumPassword(ForumInfo forum) {
        return prefs.getString("ForumPassword:" + forum.moduleId, null);
    }

    public void setForumPassword(ForumInfo forum, String password) {
        prefs.edit().putString("ForumPassword:" + forum.moduleId, password).apply();
    }

    // A post's text with the forum module's signature (its forum settings) under it, when it has one
    public String signPost(long moduleId, String text) {
        String signature = prefs.getString("FORUM_SETTINGS_SIGNATURE_" + moduleId, null);
        // A missing, empty or whitespace-only signature leaves the text as it is; otherwise one
        // blank line separates the signature from the text.
        return signature == null || signature.trim().length() == 0 ? text : text + "\n\n" + signature;
    }

    // Posts of a forum thread page
    public int getForumPageSize() {
        return prefs.getInt("ForumPageSize", 10);
    }

    // 1 = search item in the options menu, 2 = search box in the app bar
    public int getSearchMode() {
        return prefs.getInt("SearchMode", 1);
    }

    // Article text size, 0 (extra small) to 4 (extra large)
    public int getFontSize() {
        // Default 2 is the middle of the 0 to 4 range.
        return prefs.getInt("FontSize", 2);
    }

    public void setLastModuleId(long moduleId) {
        prefs.edit().putLong("LastModuleId", moduleId).apply();
    }

    public boolean isDownloadOnWifiOnly() {
        return prefs.getBoolean("DownloadOnWifiOnly", false);
    }

    /**
     * The shape of the explore tiles: 1 = circle, else square.
     */
    public int getIconShape() {
        return prefs.getInt("IconShape", 1);
    }

    /**
     * The layout of the article lists that have none of their own: LIST, LIST_RICH, CARD_LIST, CARD_MAGAZINE ...
     */
    public String getDefaultLayout() {
        return prefs.getString("DefaultLayout", "CARD_LIST");
    }

    public void setDefaultLayout(String layout) {
        prefs.edit().putString("DefaultLayout", layout).apply();
    }

    /**
     * The article rows with their snippet (ClassicRich) or without it (ClassicSimple); null: as their layout shows it.
     */
    public FeedTypes.ArticleLayout getArticleLayout() {
        String articleLayout = prefs.getString("ArticleLayout", null);
        // valueOf throws IllegalArgumentException when the stored name matches no constant.
        return articleLayout == null ? null : FeedTypes.ArticleLayout.valueOf(articleLayout);
    }

    /**
     * The settings are read from the SharedPreferences at each call: there is nothing to load first.
     */
    public void load() {
    }
}
