/*
 * Keeps a conversation, a config and a list of forum info entries as public fields. The list
 * starts empty, the other two start null, and the constructor sets nothing.
 */
package app.feed.model;

import com.appyet.context.ApplicationContext;

import app.core.model.forum.ForumConfig;
import app.model.forum.ForumConversation;
import app.core.data.forum.ForumInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedItemHolder {

    public ForumConversation loader;

    public List<ForumInfo> items = new ArrayList<>();
    public ForumConfig adapter;
    public FeedItemHolder(ApplicationContext context) {

    }
}
