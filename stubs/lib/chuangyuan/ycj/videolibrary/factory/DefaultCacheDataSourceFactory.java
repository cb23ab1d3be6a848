package chuangyuan.ycj.videolibrary.factory;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for yjPlay's DefaultCacheDataSourceFactory (not served): HTTP with the given user agent behind ExoPlayer's
 * disk cache (the app's cache folder "media"), the least recently used data evicted past maxCacheBytes.
 */
public class DefaultCacheDataSourceFactory implements DataSource.Factory {

    // One cache per folder: ExoPlayer allows a single SimpleCache on a folder
    public static final Map<File, SimpleCache> caches = new HashMap<>();

    public final SimpleCache cache;
    public final String userAgent;

    public DefaultCacheDataSourceFactory(Context context, String userAgent, long maxCacheBytes) {
        this.userAgent = userAgent;
        File folder = new File(context.getCacheDir(), "media");
        synchronized (caches) {
            if (!caches.containsKey(folder)) {
                caches.put(folder, new SimpleCache(folder, new LeastRecentlyUsedCacheEvictor(maxCacheBytes), new ExoDatabaseProvider(context)));
            }
            cache = caches.get(folder);
        }
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource.Factory().setCache(cache)
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR).createDataSource();
    }
}
