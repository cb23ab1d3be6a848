package app.core.common;

import android.webkit.MimeTypeMap;

public class MimeUtils {

    /**
     * The MIME type of a URL or path by its file extension; null when unknown.
     */
    public static String getMimeType(String urlOrPath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlOrPath);
        // getFileExtensionFromUrl gives "" for names it does not accept as URLs.
        if (extension.isEmpty()) {
            // a name that is no valid URL, such as one with a space: the text after the last '.' of the name
            String name = urlOrPath.substring(urlOrPath.lastIndexOf('/') + 1);
            // For "my file.PDF" this gives "PDF", then "pdf". With no '.' the whole name becomes
            // the extension, and the lookup then usually gives null.
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
