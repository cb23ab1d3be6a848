package app.model.forum;

import java.util.Date;
import java.util.Map;

/**
 * A private conversation of a forum's inbox.
 */
public class ForumConversation {

    /**
     * The author's entry in authors holds the username as bytes, so it has to be decoded before it
     * is shown.
     */
    public String id;
    public String title;
    // Id of the author, the key of its entry in authors
    public String author;
    // Id -> {"username": byte[], "icon_url": String}
    public Map<String, Object> authors;
    public Date date;
    public int replyCount;
    public boolean closed;
}
