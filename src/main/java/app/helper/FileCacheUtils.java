package app.helper;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.Md5Utils;

/**
 * Remembers the local files whose artwork has been loaded, by a key made from their URI.
 */
public class FileCacheUtils {

    /**
     * Shared across threads. ConcurrentHashMap lets puts and lookups run without a lock.
     */
    public static final Map<String, String> cache = new ConcurrentHashMap<>();

    /**
     * put must be given a key made by this method, or isCached will not find the entry.
     */
    public static String cacheKey(String url) {
        return Md5Utils.md5(url);
    }

    public static boolean isCached(Uri uri) {
        return cache.containsKey(cacheKey(uri.toString()));
    }

    public static void put(String key, String value) {
        cache.put(key, value);
    }
}
