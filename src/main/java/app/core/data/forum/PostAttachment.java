package app.core.data.forum;

/**
 * A file attached to a post; type is "image", "pdf" or "other".
 */
public class PostAttachment {

    public String url, type, name;
    /**
     * A long, so sizes past 2 GB do not overflow.
     */
    public long size;
}
