package app.main.model.forum;

import java.util.Date;
import java.util.List;

import app.net.model.Header;

/**
 * A forum member's profile; null where the board gives none.
 */
public class ProfileInfo {

    public String displayName;
    public String avatarUrl;
    /**
     * Boxed types, so a value the board leaves out stays null rather than false or 0.
     */
    public Boolean online;
    public Date lastActivity;
    public Date registeredOn;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<Header> customFields;
}
