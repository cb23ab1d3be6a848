package app.core.common;

import java.net.URI;

public class UrlUtils {

    /**
     * Scheme, host and port of a URL, without a trailing slash; null when it is not an absolute URL.
     */
    public static String getBaseUrl(String url) {
        try {
            URI uri = new URI(url);
            // Relative URLs and hosts that do not parse give null.
            if (uri.getScheme() == null || uri.getHost() == null) {
                return null;
            }
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
        } catch (Exception ex) {
            // A syntax error and a null url both end here.
            return null;
        }
    }
}
