package chuangyuan.ycj.videolibrary.factory;

import android.content.Context;

import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for yjPlay's ContentDataSourceFactory (not served): ExoPlayer's source of content:// URIs.
 */
public class ContentDataSourceFactory implements DataSource.Factory {

    public final Context context;

    public ContentDataSourceFactory(Context context) {
        this.context = context;
    }

    @Override
    public DataSource createDataSource() {
        return new ContentDataSource(context);
    }
}
