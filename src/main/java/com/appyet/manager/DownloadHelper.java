package com.appyet.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;

import java.io.File;

/**
 * The folder the app downloads files into, and the names of the files.
 */
public class DownloadHelper {

    public final ApplicationContext appContext;

    public DownloadHelper(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public File getDownloadFolder() {
        // The folder is named after the app (R.string.app_name) inside the shared Downloads
        // directory, so renaming the app changes where new downloads go.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                appContext.getString(R.string.app_name));
    }

    public void prepareDownloadFolder() {
        // mkdirs also creates missing parents; its false result (folder already there, or not
        // creatable) is ignored.
        getDownloadFolder().mkdirs();
    }

    /**
     * The destination of a download (file://) in the download folder.
     */
    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadFolder(), fileName));
    }

    /**
     * The file name of a download, from its Content-Disposition header, its URL and its MIME type.
     */
    public String buildFileName(String contentDisposition, String url, String mimeType) {
        // The Content-Disposition name is preferred; otherwise the name comes from the URL, with
        // an extension from the MIME type when needed.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
