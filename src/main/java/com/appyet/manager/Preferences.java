package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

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

    public long getLastModuleId() {
        return prefs.getLong("LastModuleId", -1L);
    }

    public void setLastModuleId(long moduleId) {
        prefs.edit().putLong("LastModuleId", moduleId).apply();
    }

    public boolean isDownloadOnWifiOnly() {
        return prefs.getBoolean("DownloadOnWifiOnly", false);
    }
}
