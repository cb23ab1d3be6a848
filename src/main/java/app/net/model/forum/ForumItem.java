package app.net.model.forum;

/**
 * A node of a forum's tree: a category (header), a forum or a link forum.
 */
public class ForumItem {

    public String id;
    // "-1" at the root
    public String parentId;
    public String title;
    public String description;
    public boolean read;
    public boolean locked;
    /**
     * True for a category heading rather than a forum that can be opened.
     */
    public boolean isHeader;
    public String url;
}
