package app.net.model;

import android.content.Context;
import android.net.Uri;

import chuangyuan.ycj.videolibrary.factory.ContentDataSourceFactory;
import chuangyuan.ycj.videolibrary.factory.DefaultCacheDataSourceFactory;
import chuangyuan.ycj.videolibrary.listener.DataSourceListener;
import chuangyuan.ycj.videolibrary.utils.VideoPlayUtils;

import com.appyet.exoplayer.ExoDownLoadManger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;

public class MediaDataSourceListener implements DataSourceListener {
    public Context context;
    public int cacheSizeMb;

    public MediaDataSourceListener(Context context, int cacheSizeMb) {
        this.context = context;
        this.cacheSizeMb = cacheSizeMb;
    }

    @Override
    public DataSource.Factory getDataSourceFactory(Uri uri, String userAgent) {
        // TYPE_OTHER breaks out to the checks below. So does any type not listed here, because the
        // switch has no default.
        switch (VideoPlayUtils.inferContentType(uri)) {
            case C.TYPE_SS:
                return new DefaultDataSourceFactory(context, DefaultBandwidthMeter
                        .getSingletonInstance(context), new DefaultHttpDataSourceFactory(userAgent, null));
            case C.TYPE_DASH:
                return new DefaultDataSourceFactory(context, DefaultBandwidthMeter
                        .getSingletonInstance(context), new DefaultHttpDataSourceFactory(userAgent, null));
            case C.TYPE_OTHER:
                break;
            case C.TYPE_HLS:
                return new DefaultDataSourceFactory(context, DefaultBandwidthMeter
                        .getSingletonInstance(context), new DefaultHttpDataSourceFactory(userAgent));
        }
        // A null URI skips the scheme checks and ends in the network branch below.
        if (uri != null) {
            if (uri.toString().startsWith("file://")) {
                return new FileDataSource.Factory();
            } else if (uri.toString().startsWith("content://")) {
                return new ContentDataSourceFactory(context);
            }
        }
        //本地缓存
        if (cacheSizeMb > 0) {
            // The size is given in megabytes and becomes bytes as a long. For example, 100 turns
            // into 100 * 1024 * 1024 = 104857600.
            return ExoDownLoadManger.getSingle().buildDataSourceFactory(context, new DefaultCacheDataSourceFactory
                    (context, userAgent, cacheSizeMb * 1024 * 1024L));
        } else {
            // When the cache size is zero or negative, media loads straight over HTTP. Connect and
            // read timeouts are both 60000 ms, and cross-protocol redirects are allowed.
            return ExoDownLoadManger.getSingle().buildDataSourceFactory(context, new DefaultHttpDataSourceFactory(userAgent, null,
                    60000, 60000, true));
        }
    }
}
