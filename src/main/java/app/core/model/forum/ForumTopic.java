package app.core.model.forum;

import java.util.Date;

/**
 * A topic as the board answers it in its topic lists.
 */
public class ForumTopic {

    /**
     * Field names match ForumConfig, so values can be copied across one by one; closed there is
     * isClosed.
     */
    public String forumId, topicId, title, authorName, authorAlias, authorLogin, shortContent, avatarUrl, forumName, userName,
            lastPosterName, userId, lastPostId;
    public boolean deleted, sticky, announcement, closed, read, subscribed, approved, hidden;
    public int replyCount, viewCount, likeCount;
    public Date date, fallbackDate, lastPostTime;
}
