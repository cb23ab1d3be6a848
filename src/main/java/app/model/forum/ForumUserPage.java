package app.model.forum;

import java.util.List;

/**
 * One page of a forum's member list.
 */
public class ForumUserPage {

    /**
     * Only the members of this page.
     */
    public List<ForumUser> users;
}
