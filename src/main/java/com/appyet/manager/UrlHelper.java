package com.appyet.manager;

import com.appyet.metadata.MetadataModuleForum;

import app.core.data.forum.ForumInfo;

/**
 * Addresses of the forum boards of the forum modules.
 */
public class UrlHelper {

    // Board base URL
    public String getForumUrl(ForumInfo forum) {
        return forum.url;
    }

    // Path of the board's Tapatalk endpoint under the base URL
    public String getForumPath(ForumInfo forum) {
        // Without settings, the default of a fresh MetadataModuleForum is used:
        // "mobiquo/mobiquo.php".
        return forum.settings == null ? new MetadataModuleForum().ApiPath : forum.settings.ApiPath;
    }
}
