package chuangyuan.ycj.videolibrary.utils;

import android.net.Uri;

import com.google.android.exoplayer2.util.Util;

/**
 * Stand-in for yjPlay's VideoPlayUtils (not served): the kind of stream a URI names, as ExoPlayer infers it.
 */
public class VideoPlayUtils {

    /** C.TYPE_SS, C.TYPE_DASH, C.TYPE_HLS or C.TYPE_OTHER, from the URI's path. */
    public static int inferContentType(Uri uri) {
        return Util.inferContentType(uri);
    }
}
