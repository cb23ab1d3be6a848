package com.appyet.exoplayer;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.io.IOException;

import app.util.PixelLog;

/**
 * The states of the offline downloads, from ExoPlayer's download manager and its download index.
 */
public class DownloadTracker {

    public final DownloadManager downloadManager;

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * The download of a media URL with its state and progress, null when there is none.
     */
    public Download getDownload(String mediaUrl) {
        // First the downloads the manager holds now; otherwise the index gives the last stored
        // state, including finished ones.
        for (Download download : downloadManager.getCurrentDownloads()) {
            if (download.request.id.equals(mediaUrl)) {
                return download;
            }
        }
        try {
            return downloadManager.getDownloadIndex().getDownload(mediaUrl);
        } catch (IOException ex) {
            PixelLog.logException(ex);
            return null;
        }
    }
}
