package app.core.util;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class UriUtils {

    public static final List<String> IMAGE_SCHEMES = Arrays.asList("http", "https", "file", "content", "asset", "res");

    /**
     * True for an address the image loader can load.
     */
    public static boolean accepts(Uri uri) {
        // The scheme is compared in lower case, so "HTTPS" passes. A Uri without a scheme, such as
        // a relative one, is refused.
        return uri != null && uri.getScheme() != null && IMAGE_SCHEMES.contains(uri.getScheme().toLowerCase());
    }
}
