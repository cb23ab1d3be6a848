package app.base.data.model;

/**
 * A forum board's statistics; null where the board gives none.
 */
public class ForumStatistics {

    /**
     * Boxed Integers, so that a statistic the board leaves out (null) stays apart from a count of
     * 0.
     */
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
