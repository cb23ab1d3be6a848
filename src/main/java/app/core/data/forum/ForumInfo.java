package app.core.data.forum;

import java.util.List;
import java.util.Map;

import app.model.forum.ForumUser;
import app.net.model.forum.ForumItem;

/**
 * The session of one forum module: the board's configuration, the signed-in user, the forum tree and the cookies.
 */
public class ForumInfo {

    public long moduleId;
    // Board base URL
    public String url;
    // The board's get_config answer, null until read
    public Map<String, Object> config;
    public ForumUser user;
    public List<ForumItem> topics;
    public Object cursor;
    public Object timeline;
    public Map<String, String> cookies;
}
