package app.model.forum;

import java.util.List;

/**
 * One page of a forum's conversation inbox.
 */
public class ConversationListResponse {

    /**
     * Only the conversations of this page. Other pages come as separate responses.
     */
    public List<ForumConversation> conversations;
}
