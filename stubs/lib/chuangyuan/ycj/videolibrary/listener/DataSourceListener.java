package chuangyuan.ycj.videolibrary.listener;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for yjPlay's DataSourceListener (not served): the player asks it for the source of a media URI.
 */
public interface DataSourceListener {

    DataSource.Factory getDataSourceFactory(Uri uri, String userAgent);
}
