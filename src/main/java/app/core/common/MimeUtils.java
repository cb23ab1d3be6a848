package app.core.common;

import android.webkit.MimeTypeMap;

public class MimeUtils {

    /**
     * The MIME type of a URL or path by its file extension; null when unknown.
     */
    public static String getMimeType(String urlOrPath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlOrPath);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
