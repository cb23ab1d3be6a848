package app.model.forum;

/**
 * A private-message box of a forum account (inbox, sent).
 */
public class ForumBox {

    /**
     * Identifies the box. title is only the name shown.
     */
    public String id;
    public String title;
}
