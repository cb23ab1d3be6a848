package app.core.model.forum;

import java.util.Date;

/**
 * A row of a topic list (a forum or a topic), and the topic that is open.
 */
public class ForumConfig {

    public enum ItemType {
        Forum,
        Topic
    }

    /**
     * Tells whether the row stands for a Forum or a Topic.
     */
    public ItemType type;
    public String forumId, topicId, title, forumTitle, forumName, authorName, authorAlias, authorLogin, shortContent, avatarUrl,
            userName, userId, lastPosterName, lastPostId;
    public boolean read, sticky, announcement, deleted, subscribed, hidden, isClosed, isModified;
    public int replyCount, viewCount, likeCount, postCount, readPosition;
    public Date date, fallbackDate, lastPostTime;

    /**
     * Every field starts as null, false or 0 until the caller fills it in.
     */
    public ForumConfig() {
    }
}
