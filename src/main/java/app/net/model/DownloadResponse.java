/*
 * Bundles a downloaded stream with its file name, content length, MIME type and source URL.
 */
package app.net.model;

import java.io.InputStream;

public class DownloadResponse {
    public InputStream stream;
    public String fileName;
    public int contentLength;
    public String mimeType;
    public String url;
}
