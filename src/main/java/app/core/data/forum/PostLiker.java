package app.core.data.forum;

/**
 * A member who liked a post.
 */
public class PostLiker {

    /**
     * Same shape as PostThanker; ForumPost keeps likes and thanks in separate lists.
     */
    public String userId, userName;
}
