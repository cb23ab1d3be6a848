/*
 * Holds one post as plain public fields: its author, HTML content and time, the viewer's
 * permissions and flags, like and thank counts, and the lists of its attachments, likers and
 * thankers.
 */
package app.core.net.model;

import java.util.Date;
import java.util.List;

import app.core.data.forum.PostAttachment;
import app.core.data.forum.PostLiker;
import app.core.data.forum.PostThanker;

/**
 * A post of a thread; its content is HTML.
 */
public class ForumPost {

    public String id, authorId, authorName, avatarUrl, content, title;
    public Date postTime;
    public boolean canEdit, canLike, isLiked, canThank, isThanked, canMove, canDelete, canApprove, canModerate, isDeleted, isOnline;
    public int likeCount, thankCount;
    public List<PostAttachment> attachments;
    public List<PostLiker> likes;
    public List<PostThanker> thanks;
}
