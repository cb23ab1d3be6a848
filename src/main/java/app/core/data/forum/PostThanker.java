package app.core.data.forum;

/**
 * A member who thanked a post.
 */
public class PostThanker {

    /**
     * Same shape as PostLiker; ForumPost keeps likes and thanks in separate lists.
     */
    public String userId, userName;
}
