package com.appyet.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The offline downloads of media (podcast and video enclosures): ExoPlayer's download manager over the download cache
 * in the app's files, one for the app. A download's id is its media URL.
 */
public class ExoDownLoadManger {

    public static final ExoDownLoadManger single = new ExoDownLoadManger();

    public SimpleCache downloadCache;
    public DownloadManager downloadManager;
    public DownloadTracker downloadTracker;

    public static ExoDownLoadManger getSingle() {
        return single;
    }

    /**
     * Sets the downloads up at the app's start (a new start releases the ones set up before).
     */
    public synchronized void init(Context context) {
        if (downloadManager != null) {
            downloadManager.release();
            downloadCache.release();
        }
        ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(context);
        downloadCache = new SimpleCache(new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
        downloadManager = new DownloadManager(context, databaseProvider, downloadCache, new DefaultHttpDataSource.Factory());
        downloadTracker = new DownloadTracker(downloadManager);
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }

    /**
     * The source of a media that reads what is downloaded from the download cache, the rest from upstream.
     */
    public DataSource.Factory buildDataSourceFactory(Context context, DataSource.Factory upstream) {
        return new CacheDataSource.Factory().setCache(downloadCache).setUpstreamDataSourceFactory(upstream)
                .setCacheWriteDataSinkFactory(null);
    }
}
