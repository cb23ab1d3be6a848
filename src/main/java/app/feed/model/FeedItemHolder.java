package app.feed.model;

import com.appyet.context.ApplicationContext;

import app.core.net.forum.ForumConfig;
import app.core.net.forum.ForumConversation;
import app.core.net.forum.ForumInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedItemHolder {

    public ForumConversation loader;

    public List<ForumInfo> items = new ArrayList<>();
    public ForumConfig adapter;
    public FeedItemHolder(ApplicationContext context) {

    }
}
