package app.model.forum;

/**
 * A member of a forum.
 */
public class ForumUser {

    public String userId;
    public String userName;
    /**
     * The shown name, kept apart from userName.
     */
    public String displayName;
    public String avatarUrl;
    public String subtitle;
}
