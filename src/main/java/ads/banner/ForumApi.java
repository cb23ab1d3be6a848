/*
 * Maps each forum module's board onto the app's forum models through XML-RPC calls. getForumInfo
 * finds or creates the per-module session and makes it current, and most operations start there.
 * The call then goes through call and callAt, where a SessionTransport sends that session's
 * cookies and stores the new ones the board sets. Answers arrive as loose maps and arrays. The
 * static readers struct, list, text, bool, number and date turn them into typed values, giving
 * null, 0 or empty collections for missing or oddly typed fields. A board failure reaches callers
 * either as an IOException thrown by checked or as an ApiResult or ServiceResult whose success is
 * false and whose message holds the reason.
 */
package ads.banner;

import com.appyet.context.ApplicationContext;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.data.forum.ForumInfo;
import app.core.data.forum.PostAttachment;
import app.core.data.forum.PostLiker;
import app.core.data.forum.PostThanker;
import app.core.model.forum.ForumConfig;
import app.core.model.forum.ForumTopic;
import app.core.net.model.ForumPost;
import app.base.data.model.ForumStatistics;
import app.main.model.forum.ProfileInfo;
import app.model.forum.ConversationListResponse;
import app.model.forum.ForumBox;
import app.model.forum.ForumConversation;
import app.model.forum.ForumUser;
import app.model.forum.ForumUserPage;
import app.net.model.Header;
import app.net.model.forum.ForumItem;

/**
 * The forum client: speaks the Tapatalk ("mobiquo") XML-RPC protocol with the board of each forum module, keeps one
 * session (configuration, cookies, signed-in user, forum tree) per module and turns the answers into the forum models.
 * Methods without a module id act on the module of the last call. Network methods run on a worker thread; the result
 * methods never return null, the list methods throw when the board cannot be read.
 */
public class ForumApi {

    /**
     * Outcome of a board call that returns only a status. Both fields keep their defaults (false,
     * null) until a reader sets them, so a login skipped for an empty name reports failure with no
     * message.
     */
    public static class ApiResult {
        public boolean success;
        public String message;
    }

    /**
     * Status plus the data read from the answer. data is set only after the reader finishes, so on
     * failure it stays null and message holds the exception's text.
     */
    public static class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }

    public final ApplicationContext appContext;
    /**
     * Sessions keyed by module id, filled lazily by getForumInfo and never removed in this class.
     * Each ForumInfo also owns the cookie map that the transport reads and writes.
     */
    public final Map<Long, ForumInfo> sessions = new HashMap<>();
    // The module of the last call
    public ForumInfo current;
    // The conversation opened from the inbox
    public ForumConversation currentConversation;
    // Subscribed forums read by refreshSubscribedForums, per module
    public final Map<Long, List<ForumItem>> subscribedForums = new HashMap<>();

    public ForumApi(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    // =================================================================================================================
    //  Sessions
    // =================================================================================================================

    /**
     * The module's session, created on first use from its forum settings; no network.
     */
    public synchronized ForumInfo getForumInfo(Long moduleId) {
        // Synchronized, so two threads asking for a new module at once cannot each create a
        // session and leave one of them lost with its cookies.
        ForumInfo forum = sessions.get(moduleId);
        if (forum == null) {
            forum = new ForumInfo();
            forum.moduleId = moduleId;
            // Missing metadata leaves url and timeline null. timeline holds the same settings
            // object only when its IsTimeline flag is set.
            forum.settings = appContext.metadata.getForumMetadata(moduleId);
            forum.url = forum.settings == null ? null : forum.settings.Url;
            forum.timeline = forum.settings != null && forum.settings.IsTimeline ? forum.settings : null;
            forum.cookies = new HashMap<>();
            sessions.put(moduleId, forum);
        }
        // An existing session also becomes current, so later calls without a module id (login,
        // clearSession, fetchForums) act on the module looked up last.
        current = forum;
        return forum;
    }

    /**
     * Only creates or selects the session; the returned value is dropped.
     */
    public void ensureModuleLoaded(long moduleId) {
        getForumInfo(moduleId);
    }

    /**
     * Reads the board's configuration; fails with the board's message when it is closed.
     */
    public ApiResult loadForumInfo(long moduleId) {
        ForumInfo forum = getForumInfo(moduleId);
        ApiResult result = new ApiResult();
        try {
            // get_config is not passed through checked, so a closed board's answer is still stored
            // as the session config before success is decided.
            Map<String, Object> config = struct(call(forum, "get_config"));
            forum.config = config;
            // A board that omits is_open counts as open; otherwise is_open must read true under
            // bool, that is true, "1" or "true".
            result.success = !config.containsKey("is_open") || bool(config.get("is_open"));
            result.message = text(config.get("result_text"));
        } catch (Exception ex) {
            // Network or protocol errors leave success false and carry the exception's message.
            result.message = ex.getMessage();
        }
        return result;
    }

    /**
     * Reflects only the module looked up last, since current changes with every getForumInfo call.
     */
    public boolean isLoggedIn() {
        return current != null && current.isSignedIn();
    }

    /**
     * Signs the current module in; nothing without a user name.
     */
    public ApiResult login(String userName, String password) throws Exception {
        // Uses current as it stands, so a getForumInfo-based call for the intended module must
        // come first.
        ForumInfo forum = current;
        // A null or empty name skips the network entirely and returns a default, unsuccessful
        // result.
        if (userName == null || userName.length() == 0) {
            return new ApiResult();
        }
        // Name and password go as UTF-8 byte arrays, which the XML-RPC library sends as base64. A
        // null password becomes an empty one.
        Map<String, Object> answer = struct(call(forum, "login", bytes(userName), bytes(password == null ? "" : password)));
        ApiResult result = toResult(answer);
        // Only a successful answer replaces the stored account map and user. Cookies the board set
        // during the call are already in the session either way.
        if (result.success) {
            forum.account = answer;
            forum.user = user(answer);
        }
        return result;
    }

    /**
     * Reads the signed-in user's profile into the session.
     */
    public void loadCurrentUser(long moduleId) throws Exception {
        ForumInfo forum = getForumInfo(moduleId);
        // Without a signed-in user this returns before any network call.
        if (!forum.isSignedIn()) {
            return;
        }
        Map<String, Object> answer = struct(call(forum, "get_user_info"));
        // An answer with no result field is taken as a profile. One whose result reads false
        // leaves the previous user in place.
        if (!answer.containsKey("result") || bool(answer.get("result"))) {
            forum.user = user(answer);
        }
    }

    public void signOut(long moduleId) {
        // The status of the logout call is dropped. Cookies and user are not cleared here;
        // clearSession does that.
        apiResult(getForumInfo(moduleId), "logout_user");
    }

    // Forgets the current module's cookies and user
    public void clearSession() {
        // Requires current to be set. The session object stays in sessions, so the next call
        // reuses it with no cookies and no user.
        current.cookies.clear();
        current.user = null;
        current.account = null;
    }

    // =================================================================================================================
    //  Forum tree
    // =================================================================================================================

    public boolean isRemoteLoaded() {
        // True once the current session holds a raw forum tree from fetchForums; clearForumCache
        // resets it.
        return current != null && current.cursor != null;
    }

    public void fetchForums(String url, String path) throws Exception {
        // Stores the board's raw answer unparsed for loadForumTopics to walk later. The endpoint
        // is url plus path, as call builds it, but here the caller supplies both.
        current.cursor = callAt(current, url + path, "get_forum", true);
    }

    /**
     * Fills the module's forum list from its tree, reading the tree first when needed.
     */
    public void loadForumTopics(long moduleId) throws Exception {
        ForumInfo forum = getForumInfo(moduleId);
        // The tree is read only when none is cached, so the first call after clearForumCache
        // fetches it again.
        if (forum.cursor == null) {
            fetchForums(appContext.urlHelper.getForumUrl(forum), appContext.urlHelper.getForumPath(forum));
        }
        List<ForumItem> items = new ArrayList<>();
        // checked throws when the cached tree is a failed result map. Top-level forums get the
        // parent id "-1".
        addForums(items, checked(forum.cursor), "-1");
        forum.forums = items;
    }

    public void addForums(List<ForumItem> items, Object forums, String parentId) {
        // Walks depth first, adding each forum before its children. For a root A holding leaves B
        // and C, the list is A(-1), B(A), C(A).
        for (Map<String, Object> f : list(forums)) {
            ForumItem item = toForum(f);
            // A parent_id from the board wins. Only forums without one take the id of the forum
            // they were nested under.
            if (item.parentId == null) {
                item.parentId = parentId;
            }
            items.add(item);
            // A missing or non-array child field gives an empty list, which ends the recursion.
            addForums(items, f.get("child"), item.id);
        }
    }

    public ForumItem getForumItem(long moduleId, String forumId) {
        ForumInfo forum = getForumInfo(moduleId);
        // Linear search over the loaded list. Returns null when loadForumTopics has not filled it
        // or when no id matches.
        if (forum.forums != null) {
            for (ForumItem item : forum.forums) {
                if (item.id.equals(forumId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void clearForumCache(long moduleId) {
        // Only the raw tree is dropped; the parsed forums list stays until loadForumTopics runs
        // again.
        getForumInfo(moduleId).cursor = null;
    }

    public void clearTopicCache(long moduleId) {
        // topic lists are not kept: each page is read from the board
    }

    // =================================================================================================================
    //  Topic lists
    // =================================================================================================================

    // mode: "TOP" sticky topics, "ANN" announcements, "" the others
    public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
        ForumInfo forum = getForumInfo(moduleId);
        if (mode == null || mode.length() == 0) {
            // page is zero-based, and start and last give an inclusive index range: page 2 with
            // size 20 asks for items 40 to 59.
            return topics(call(forum, "get_topic", forumId, start(page, pageSize), last(page, pageSize)));
        }
        // A non-empty mode is sent as a sixth argument. With no mode the argument is left out
        // rather than sent as an empty string.
        return topics(call(forum, "get_topic", forumId, start(page, pageSize), last(page, pageSize), mode));
    }

    public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(getForumInfo(moduleId), "get_subscribed_topic", start(page, pageSize), last(page, pageSize)));
    }

    public void refreshSubscribedForums(long moduleId) throws Exception {
        List<ForumItem> forums = new ArrayList<>();
        // checked throws on a failed result. The forums array sits under a forums key, and an
        // answer without that key stores an empty list.
        for (Map<String, Object> f : list(struct(checked(call(getForumInfo(moduleId), "get_subscribed_forum"))).get("forums"))) {
            forums.add(toForum(f));
        }
        // Replaces any earlier list for the module.
        subscribedForums.put(moduleId, forums);
    }

    public List<ForumItem> getSubscribedForums(long moduleId) {
        List<ForumItem> forums = subscribedForums.get(moduleId);
        // Before any refresh, or after clearSubscriptionCache, returns a fresh empty list without
        // storing it; otherwise returns the stored list itself.
        return forums == null ? new ArrayList<ForumItem>() : forums;
    }

    public void clearSubscriptionCache(long moduleId) {
        subscribedForums.remove(moduleId);
    }

    public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
        // The fourth argument is always an empty string, and a null userId is sent as one too, so
        // the positional arguments stay in place.
        return topics(call(getForumInfo(moduleId), "get_participated_topic", bytes(userName), start(page, pageSize), last(page, pageSize), "", userId == null ? "" : userId));
    }

    public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(getForumInfo(moduleId), "get_unread_topic", start(page, pageSize), last(page, pageSize)));
    }

    public List<ForumTopic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(getForumInfo(moduleId), "get_latest_topic", start(page, pageSize), last(page, pageSize)));
    }

    public ServiceResult<List<ForumTopic>> getStartedByTopics(long moduleId, String userName, String userId) {
        // Unlike the paged lists, these two take no page range and report failure inside the
        // result instead of throwing.
        return topicResult(getForumInfo(moduleId), "get_user_topic", userName, userId);
    }

    public ServiceResult<List<ForumTopic>> getRepliedByTopics(long moduleId, String userName, String userId) {
        return topicResult(getForumInfo(moduleId), "get_user_reply_post", userName, userId);
    }

    public ServiceResult<List<ForumTopic>> topicResult(ForumInfo forum, String method, String userName, String userId) {
        ServiceResult<List<ForumTopic>> result = new ServiceResult<>();
        try {
            List<ForumTopic> topics = new ArrayList<>();
            // The answer must be a bare array of topics. A failed result map is thrown by checked
            // and caught below as the message.
            for (Map<String, Object> t : list(checked(call(forum, method, bytes(userName), userId == null ? "" : userId)))) {
                topics.add(toTopic(t));
            }
            result.data = topics;
            result.success = true;
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
        // The query goes as UTF-8 bytes; paging works as in getTopics.
        return topics(call(getForumInfo(moduleId), "search_topic", bytes(query), start(page, pageSize), last(page, pageSize)));
    }

    public ApiResult subscribeTopic(long moduleId, String topicId) {
        return apiResult(getForumInfo(moduleId), "subscribe_topic", topicId);
    }

    public ApiResult unsubscribeTopic(long moduleId, String topicId) {
        return apiResult(getForumInfo(moduleId), "unsubscribe_topic", topicId);
    }

    public ApiResult newTopic(long moduleId, String forumId, String subject, String body) {
        // Subject and body go as UTF-8 bytes; the board's result and result_text become the
        // ApiResult.
        return apiResult(getForumInfo(moduleId), "new_topic", forumId, bytes(subject), bytes(body));
    }

    // =================================================================================================================
    //  Posts
    // =================================================================================================================

    /**
     * One page of a topic's posts, their content as HTML; the open topic's post count follows the board's.
     */
    public List<ForumPost> getPosts(Long moduleId, String topicId, int page, int pageSize) throws Exception {
        ForumInfo forum = getForumInfo(moduleId);
        // checked turns a failed result into an IOException; the page range comes from start and
        // last.
        Map<String, Object> thread = struct(checked(call(forum, "get_thread", topicId, start(page, pageSize), last(page, pageSize), true)));
        ForumConfig open = appContext.forumContext.config;
        // The shared config in forumContext is updated only when this page belongs to the open
        // topic and the board reports a total. A missing is_closed reads as open.
        if (open != null && topicId.equals(open.topicId) && thread.containsKey("total_post_num")) {
            open.postCount = number(thread.get("total_post_num"));
            open.isClosed = bool(thread.get("is_closed"));
        }
        List<ForumPost> posts = new ArrayList<>();
        // Each post is read against the session so that toPost can compare thankers with the
        // signed-in user.
        for (Map<String, Object> p : list(thread.get("posts"))) {
            posts.add(toPost(forum, p));
        }
        return posts;
    }

    public ApiResult thankPost(Long moduleId, String postId) {
        return apiResult(getForumInfo(moduleId), "thank_post", postId);
    }

    public ApiResult likePost(Long moduleId, String postId) {
        return apiResult(getForumInfo(moduleId), "like_post", postId);
    }

    public ApiResult unlikePost(Long moduleId, String postId) {
        return apiResult(getForumInfo(moduleId), "unlike_post", postId);
    }

    public ApiResult reportPost(Long moduleId, String postId, String reason) {
        return apiResult(getForumInfo(moduleId), "report_post", postId, bytes(reason));
    }

    // mode 1 deletes the post, mode 2 brings a deleted post back
    public ApiResult deletePost(Long moduleId, String postId, int mode, String reason) {
        // Any mode other than 2 deletes the post, always sending 1 as the second argument. In both
        // branches a null reason is sent as empty bytes.
        return mode == 2
                ? apiResult(getForumInfo(moduleId), "m_undelete_post", postId, bytes(reason == null ? "" : reason))
                : apiResult(getForumInfo(moduleId), "m_delete_post", postId, 1, bytes(reason == null ? "" : reason));
    }

    // Renames the open topic
    public ApiResult editTitle(Long moduleId, String postId, String title) {
        // The topic id comes from the open topic config in forumContext, which must be non-null.
        return apiResult(getForumInfo(moduleId), "m_rename_topic", appContext.forumContext.config.topicId, bytes(title));
    }

    public ApiResult replyPost(long moduleId, String forumId, String topicId, String subject, String body) {
        return apiResult(getForumInfo(moduleId), "reply_post", forumId, topicId, bytes(subject), bytes(body));
    }

    // The post's text quoted for a reply
    public String getQuotePost(long moduleId, String postId) throws Exception {
        // Only post_content is read: a missing field gives null, and a failed result throws.
        return text(struct(checked(call(getForumInfo(moduleId), "get_quote_post", postId))).get("post_content"));
    }

    // The post's title and text as written, for editing
    public ForumPost getRawPost(long moduleId, String postId) throws Exception {
        // Only title and content are filled. The id is the one asked for, not one read from the
        // answer.
        Map<String, Object> answer = struct(checked(call(getForumInfo(moduleId), "get_raw_post", postId)));
        ForumPost post = new ForumPost();
        post.id = postId;
        post.title = text(answer.get("post_title"));
        post.content = text(answer.get("post_content"));
        return post;
    }

    public ApiResult saveRawPost(long moduleId, String postId, String title, String content) {
        return apiResult(getForumInfo(moduleId), "save_raw_post", postId, bytes(title), bytes(content));
    }

    // =================================================================================================================
    //  Members, statistics, private messages and conversations
    // =================================================================================================================

    // Registers an account on the board
    public ApiResult register(long moduleId, String userName, String password, String email) {
        // Each null field is sent as empty bytes; the board's result_text carries any refusal.
        return apiResult(getForumInfo(moduleId), "register", bytes(userName), bytes(password), bytes(email));
    }

    // A member's profile, by id when given, else by name
    public ServiceResult<ProfileInfo> getUserProfile(long moduleId, String userName, String userId) {
        // The reader maps the answer of get_user_info. userName goes as bytes, and a null userId
        // goes as an empty string.
        return serviceResult(getForumInfo(moduleId), answer -> {
            ProfileInfo profile = new ProfileInfo();
            // display_name is preferred, so a board that sends only username still yields a name.
            profile.displayName = text(answer.containsKey("display_name") ? answer.get("display_name") : answer.get("username"));
            profile.avatarUrl = text(answer.get("icon_url"));
            // online stays null, not false, when the board does not say, so an unknown state stays
            // distinct from offline.
            profile.online = answer.containsKey("is_online") ? bool(answer.get("is_online")) : null;
            profile.lastActivity = date(answer.get("last_activity_time"));
            profile.registeredOn = date(answer.get("reg_time"));
            // count leaves these fields null when absent, whereas number would give 0.
            profile.postCount = count(answer, "post_count");
            profile.followingCount = count(answer, "following_count");
            profile.followerCount = count(answer, "follower_count");
            profile.customFields = new ArrayList<>();
            for (Map<String, Object> field : list(answer.get("custom_fields_list"))) {
                profile.customFields.add(new Header(text(field.get("name")), text(field.get("value"))));
            }
            return profile;
        }, "get_user_info", bytes(userName), userId == null ? "" : userId);
    }

    // One page of the members online
    public ServiceResult<ForumUserPage> getForumUsers(long moduleId, int page, int pageSize) {
        // Unlike the ranged calls, this one passes a one-based page number (page + 1) and the page
        // size, so page 0 is sent as 1.
        return serviceResult(getForumInfo(moduleId), answer -> {
            ForumUserPage users = new ForumUserPage();
            users.users = new ArrayList<>();
            for (Map<String, Object> u : list(answer.get("list"))) {
                // Each entry goes through the shared user reader, so the fields come from user_id,
                // username, display_name, icon_url and display_text.
                users.users.add(user(u));
            }
            return users;
        }, "get_online_users", page + 1, pageSize);
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
        // Every count is nullable: a board that omits a field leaves it null rather than zero.
        return serviceResult(getForumInfo(moduleId), answer -> {
            ForumStatistics stats = new ForumStatistics();
            stats.totalThreads = count(answer, "total_threads");
            stats.totalPosts = count(answer, "total_posts");
            stats.totalMembers = count(answer, "total_members");
            stats.activeMembers = count(answer, "active_members");
            stats.totalOnline = count(answer, "total_online");
            stats.guestOnline = count(answer, "guest_online");
            return stats;
        }, "get_board_stat");
    }

    // The signed-in member's private-message boxes
    public ServiceResult<List<ForumBox>> getForumBoxes(long moduleId) {
        // Box ids are kept as text so they can be passed back to getBoxMessages unchanged.
        return serviceResult(getForumInfo(moduleId), answer -> {
            List<ForumBox> boxes = new ArrayList<>();
            for (Map<String, Object> b : list(answer.get("list"))) {
                ForumBox box = new ForumBox();
                box.id = text(b.get("box_id"));
                box.title = text(b.get("box_name"));
                boxes.add(box);
            }
            return boxes;
        }, "get_box_info");
    }

    // One page of a box's messages: sender, subject, date and the start of the text
    public ServiceResult<List<ForumPost>> getBoxMessages(long moduleId, String boxId, int page, int pageSize) {
        // short_content becomes the message content, so these messages carry only the preview the
        // board sends.
        return serviceResult(getForumInfo(moduleId), answer -> {
            List<ForumPost> messages = new ArrayList<>();
            for (Map<String, Object> m : list(answer.get("list"))) {
                ForumPost message = new ForumPost();
                message.id = text(m.get("msg_id"));
                message.authorId = text(m.get("msg_from_id"));
                message.authorName = text(m.get("msg_from"));
                message.avatarUrl = text(m.get("icon_url"));
                message.postTime = date(m.get("sent_date"));
                message.title = text(m.get("msg_subject"));
                message.content = text(m.get("short_content"));
                messages.add(message);
            }
            return messages;
        }, "get_box", boxId, start(page, pageSize), last(page, pageSize));
    }

    // A private message to members (names separated by commas)
    public ApiResult createMessage(long moduleId, String userNames, String subject, String body) {
        // names turns the comma-separated list into an array of byte arrays, sent as one XML-RPC
        // array argument.
        return apiResult(getForumInfo(moduleId), "create_message", names(userNames), bytes(subject), bytes(body));
    }

    public ServiceResult<ConversationListResponse> getConversations(long moduleId, int page, int pageSize) {
        // participants is kept as the raw map; author holds last_user_id as text, and a missing
        // is_closed reads as open.
        return serviceResult(getForumInfo(moduleId), answer -> {
            ConversationListResponse response = new ConversationListResponse();
            response.conversations = new ArrayList<>();
            for (Map<String, Object> c : list(answer.get("list"))) {
                ForumConversation conversation = new ForumConversation();
                conversation.id = text(c.get("conv_id"));
                conversation.title = text(c.get("conv_subject"));
                conversation.replyCount = number(c.get("reply_count"));
                conversation.authors = struct(c.get("participants"));
                conversation.author = text(c.get("last_user_id"));
                conversation.date = date(c.get("last_conv_time"));
                conversation.closed = bool(c.get("is_closed"));
                response.conversations.add(conversation);
            }
            return response;
        }, "get_conversations", start(page, pageSize), last(page, pageSize));
    }

    // One page of a conversation's messages, their content as HTML, their authors named from the participants
    public List<ForumPost> getConversationMessages(long moduleId, String conversationId, int page, int pageSize) throws Exception {
        // checked throws on a failed result; the range uses start and last like the other paged
        // reads.
        Map<String, Object> answer = struct(checked(call(getForumInfo(moduleId), "get_conversation", conversationId, start(page, pageSize), last(page, pageSize), true)));
        Map<String, Object> participants = struct(answer.get("participants"));
        List<ForumPost> messages = new ArrayList<>();
        for (Map<String, Object> m : list(answer.get("list"))) {
            ForumPost message = new ForumPost();
            message.id = text(m.get("msg_id"));
            message.authorId = text(m.get("msg_author_id"));
            // The author is looked up in the participants map by id. An unknown id gives an empty
            // map, which leaves name and avatar null.
            Map<String, Object> author = struct(participants.get(message.authorId));
            message.authorName = text(author.get("username"));
            message.avatarUrl = text(author.get("icon_url"));
            message.content = text(m.get("msg_content"));
            message.postTime = date(m.get("post_time"));
            message.isOnline = bool(m.get("is_online"));
            messages.add(message);
        }
        return messages;
    }

    // A conversation with members (names separated by commas)
    public ApiResult newConversation(long moduleId, String userNames, String subject, String body) {
        return apiResult(getForumInfo(moduleId), "new_conversation", names(userNames), bytes(subject), bytes(body));
    }

    public ApiResult replyConversation(long moduleId, String conversationId, String body) {
        return apiResult(getForumInfo(moduleId), "reply_conversation", conversationId, bytes(body));
    }

    public static Object[] names(String userNames) {
        List<Object> names = new ArrayList<>();
        // Pieces are trimmed and empty ones dropped: " ann, bob,, " yields two byte arrays, ann
        // and bob.
        for (String name : userNames.split(",")) {
            if (name.trim().length() > 0) {
                names.add(bytes(name.trim()));
            }
        }
        return names.toArray();
    }

    // =================================================================================================================
    //  Web addresses
    // =================================================================================================================

    public static String buildPostUrl(ForumInfo session, String postId, String topicId, String topicTitle, String forumId, String forumName) {
        // The ids are appended straight after session.url with no separator added. Forum 3, topic
        // 7 and post 9 give viewtopic.php?f=3&t=7&p=9#p9 after the base.
        return session.url + "viewtopic.php?f=" + forumId + "&t=" + topicId + "&p=" + postId + "#p" + postId;
    }

    public static String getShareUrl(ForumInfo session, String topicId, String title, String forumId, boolean announcement) {
        // Same base and query as buildPostUrl without the post part, for example
        // viewtopic.php?f=3&t=7.
        return session.url + "viewtopic.php?f=" + forumId + "&t=" + topicId;
    }

    // =================================================================================================================
    //  Answers to models
    // =================================================================================================================

    public ForumItem toForum(Map<String, Object> f) {
        ForumItem item = new ForumItem();
        item.id = text(f.get("forum_id"));
        item.parentId = text(f.get("parent_id"));
        item.title = text(f.get("forum_name"));
        item.description = text(f.get("description"));
        // read is the inverse of new_post, so a forum without that field counts as read; a missing
        // is_protected or sub_only reads false.
        item.read = !bool(f.get("new_post"));
        item.locked = bool(f.get("is_protected"));
        item.isHeader = bool(f.get("sub_only"));
        item.url = text(f.get("url"));
        return item;
    }

    public List<ForumTopic> topics(Object answer) throws Exception {
        List<ForumTopic> topics = new ArrayList<>();
        // checked throws on a failed result. The topics array sits under a topics key, and an
        // answer lacking it gives an empty list.
        for (Map<String, Object> t : list(struct(checked(answer)).get("topics"))) {
            topics.add(toTopic(t));
        }
        return topics;
    }

    public ForumTopic toTopic(Map<String, Object> t) {
        ForumTopic topic = new ForumTopic();
        topic.forumId = text(t.get("forum_id"));
        topic.forumName = text(t.get("forum_name"));
        topic.topicId = text(t.get("topic_id"));
        topic.title = text(t.get("topic_title"));
        // Topic lists name the author through topic_author_* fields, while post-based answers use
        // post_author_*, which are taken only when the topic key is absent.
        topic.authorName = text(t.containsKey("topic_author_name") ? t.get("topic_author_name") : t.get("post_author_name"));
        topic.userName = topic.authorName;
        topic.userId = text(t.containsKey("topic_author_id") ? t.get("topic_author_id") : t.get("post_author_id"));
        topic.lastPosterName = text(t.get("last_reply_author_name"));
        topic.lastPostId = text(t.get("post_id"));
        topic.shortContent = text(t.get("short_content"));
        topic.avatarUrl = text(t.get("icon_url"));
        topic.lastPostTime = date(t.get("last_reply_time"));
        // date prefers the last reply time and falls back to the first post time. Both stay null
        // unless the answer holds real Date values.
        topic.date = topic.lastPostTime != null ? topic.lastPostTime : date(t.get("post_time"));
        topic.fallbackDate = date(t.get("post_time"));
        topic.replyCount = number(t.get("reply_number"));
        topic.viewCount = number(t.get("view_number"));
        topic.likeCount = number(t.get("like_count"));
        topic.read = !bool(t.get("new_post"));
        topic.subscribed = bool(t.get("is_subscribed"));
        topic.closed = bool(t.get("is_closed"));
        topic.deleted = bool(t.get("is_deleted"));
        topic.sticky = bool(t.get("is_sticky"));
        // A missing is_approved counts as approved, so hidden is true only when the board sends a
        // value that reads false.
        topic.approved = !t.containsKey("is_approved") || bool(t.get("is_approved"));
        topic.hidden = !topic.approved;
        return topic;
    }

    public ForumPost toPost(ForumInfo forum, Map<String, Object> p) {
        ForumPost post = new ForumPost();
        post.id = text(p.get("post_id"));
        post.title = text(p.get("post_title"));
        post.content = text(p.get("post_content"));
        post.authorId = text(p.get("post_author_id"));
        post.authorName = text(p.get("post_author_name"));
        post.avatarUrl = text(p.get("icon_url"));
        post.postTime = date(p.get("post_time"));
        post.isOnline = bool(p.get("is_online"));
        post.canEdit = bool(p.get("can_edit"));
        post.canLike = bool(p.get("can_like"));
        post.isLiked = bool(p.get("is_liked"));
        post.canThank = bool(p.get("can_thank"));
        post.canDelete = bool(p.get("can_delete"));
        post.isDeleted = bool(p.get("is_deleted"));
        post.canApprove = bool(p.get("can_approve"));
        post.canMove = bool(p.get("can_move"));
        // canModerate follows the board's can_ban flag.
        post.canModerate = bool(p.get("can_ban"));
        post.likes = new ArrayList<>();
        for (Map<String, Object> l : list(p.get("likes_info"))) {
            PostLiker liker = new PostLiker();
            liker.userId = text(l.get("userid"));
            liker.userName = text(l.get("username"));
            post.likes.add(liker);
        }
        post.thanks = new ArrayList<>();
        for (Map<String, Object> l : list(p.get("thanks_info"))) {
            PostThanker thanker = new PostThanker();
            thanker.userId = text(l.get("userid"));
            thanker.userName = text(l.get("username"));
            post.thanks.add(thanker);
            // isThanked turns true if any thanker's id matches the signed-in user's, and it never
            // turns back within the loop. A signed-out session leaves it false.
            post.isThanked |= forum.isSignedIn() && thanker.userId != null && thanker.userId.equals(forum.user.userId);
        }
        // The board's counts win. Without them the lengths of the read lists are used: three
        // likes_info entries give likeCount 3.
        post.likeCount = p.containsKey("like_count") ? number(p.get("like_count")) : post.likes.size();
        post.thankCount = p.containsKey("thank_count") ? number(p.get("thank_count")) : post.thanks.size();
        post.attachments = new ArrayList<>();
        for (Map<String, Object> a : list(p.get("attachments"))) {
            PostAttachment attachment = new PostAttachment();
            attachment.type = text(a.get("content_type"));
            attachment.url = text(a.get("url"));
            attachment.name = text(a.get("filename"));
            // A missing or unparsable filesize gives size 0.
            attachment.size = number(a.get("filesize"));
            post.attachments.add(attachment);
        }
        return post;
    }

    // =================================================================================================================
    //  XML-RPC
    // =================================================================================================================

    /**
     * One Tapatalk method called on the module's board with the session's cookies.
     */
    public Object call(ForumInfo forum, String method, Object... params) throws XmlRpcException, IOException {
        // The endpoint is rebuilt from urlHelper on each call, so a changed module URL takes
        // effect without a new session.
        return callAt(forum, appContext.urlHelper.getForumUrl(forum) + appContext.urlHelper.getForumPath(forum), method, params);
    }

    public Object callAt(final ForumInfo forum, String endpoint, String method, Object... params) throws XmlRpcException, IOException {
        // Each call builds a new client and config, so no connection state is reused. The session
        // is tied in only through the transport factory.
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        // The endpoint passes through preferences.resolveUrl before parsing. A malformed result
        // throws MalformedURLException, which is an IOException.
        config.setServerURL(new URL(appContext.preferences.resolveUrl(endpoint)));
        final XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        // Every transport the client asks for is bound to this session, so the cookies sent and
        // the cookies stored belong to the same ForumInfo.
        client.setTransportFactory(new XmlRpcTransportFactory() {
            @Override
            public XmlRpcTransport getTransport() {
                return new SessionTransport(client, forum);
            }
        });
        // Returns the decoded XML-RPC value, a Map for a struct or an Object[] for an array, which
        // is what the readers below expect.
        return client.execute(method, params);
    }

    // HTTP transport that sends the session's cookies and keeps the ones the board sets
    public static class SessionTransport extends XmlRpcSunHttpTransport {
        public final ForumInfo forum;

        public SessionTransport(XmlRpcClient client, ForumInfo forum) {
            super(client);
            this.forum = forum;
        }

        @Override
        protected URLConnection newURLConnection(URL url) throws IOException {
            // Joins every stored cookie as name=value pairs separated by "; ". For example, sid=a
            // and u=b become sid=a; u=b, in HashMap iteration order.
            URLConnection connection = super.newURLConnection(url);
            StringBuilder cookies = new StringBuilder();
            for (Map.Entry<String, String> cookie : forum.cookies.entrySet()) {
                cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            // No Cookie header is set at all when the session holds no cookies.
            if (cookies.length() > 0) {
                connection.setRequestProperty("Cookie", cookies.toString());
            }
            return connection;
        }

        @Override
        protected InputStream getInputStream() throws XmlRpcException {
            InputStream in = super.getInputStream();
            // Cookies are taken from the response headers before the body stream is handed back
            // for parsing, so they are stored even when the answer is a failed result.
            for (Map.Entry<String, List<String>> header : getURLConnection().getHeaderFields().entrySet()) {
                // Header names are compared ignoring case. The status line's null key fails
                // equalsIgnoreCase and is skipped.
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String setCookie : header.getValue()) {
                    // Only the part before the first ';' is kept: "sid=abc; path=/" stores sid as
                    // abc, and the attributes are dropped.
                    String pair = setCookie.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    // A pair with no '=' (index -1) or an empty name (index 0) is skipped. A
                    // repeated name overwrites the earlier value.
                    if (eq > 0) {
                        forum.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            return in;
        }
    }

    /**
     * Turns a successful answer map into a result's data. It runs inside serviceResult's try, so
     * anything it throws becomes the message.
     */
    public interface AnswerReader<T> {
        T read(Map<String, Object> answer);
    }

    // A board method's answer read into a result; on failure the board's message
    public <T> ServiceResult<T> serviceResult(ForumInfo forum, AnswerReader<T> reader, String method, Object... params) {
        ServiceResult<T> result = new ServiceResult<>();
        try {
            // The answer passes through checked before the reader, so a failed result never
            // reaches it. A non-map answer reaches it as an empty map.
            result.data = reader.read(struct(checked(call(forum, method, params))));
            result.success = true;
        } catch (Exception ex) {
            // success stays false and data stays null.
            result.message = ex.getMessage();
        }
        return result;
    }

    public ApiResult apiResult(ForumInfo forum, String method, Object... params) {
        try {
            // checked is not applied here: a failed result is reported through toResult, and an
            // answer with no result field also counts as a failure.
            return toResult(struct(call(forum, method, params)));
        } catch (Exception ex) {
            ApiResult result = new ApiResult();
            result.message = ex.getMessage();
            return result;
        }
    }

    /**
     * bool(null) is false, so success needs a result field that reads true.
     */
    public static ApiResult toResult(Map<String, Object> answer) {
        ApiResult result = new ApiResult();
        result.success = bool(answer.get("result"));
        result.message = text(answer.get("result_text"));
        return result;
    }

    // The answer, unless it is a failed result: then the board's message is thrown
    public static Object checked(Object answer) throws IOException {
        // Only a map whose result field reads false fails. Maps without result, arrays and other
        // values pass unchanged. The thrown message is result_text, which may be null.
        if (answer instanceof Map && ((Map<?, ?>) answer).containsKey("result") && !bool(((Map<?, ?>) answer).get("result"))) {
            throw new IOException(text(((Map<?, ?>) answer).get("result_text")));
        }
        return answer;
    }

    public static int start(int page, int pageSize) {
        // Pages are zero-based: with size 20, page 0 starts at 0 and page 3 at 60.
        return page * pageSize;
    }

    public static int last(int page, int pageSize) {
        // The end is inclusive: page 3 with size 20 ends at 79, so each range spans exactly
        // pageSize items.
        return page * pageSize + pageSize - 1;
    }

    public static byte[] bytes(String text) {
        // null becomes empty bytes, so the board receives a value in that position.
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    // A member as the board's answers give one
    public static ForumUser user(Map<String, Object> answer) {
        // Fields absent from the answer stay null; display_text becomes the subtitle.
        ForumUser user = new ForumUser();
        user.userId = text(answer.get("user_id"));
        user.userName = text(answer.get("username"));
        user.displayName = text(answer.get("display_name"));
        user.avatarUrl = text(answer.get("icon_url"));
        user.subtitle = text(answer.get("display_text"));
        return user;
    }

    // Base64 values arrive as bytes
    public static String text(Object value) {
        // Byte arrays are decoded as UTF-8, the same charset bytes uses to send. Other values go
        // through String.valueOf, so 42 gives "42" and null stays null.
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value == null ? null : String.valueOf(value);
    }

    public static boolean bool(Object value) {
        // True for Boolean.TRUE, the integer 1 and the strings "1" and "true". Everything else is
        // false, including null, "TRUE" and byte arrays.
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public static int number(Object value) {
        // Numbers are narrowed by intValue, so 3.9 gives 3 and a long beyond int range wraps.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Other values are parsed as decimal text, with byte arrays decoded first. null or
            // unparsable text such as "abc" gives 0, so absence and zero look alike.
            return value == null ? 0 : Integer.parseInt(text(value));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // A count of the answer, null when the board gives none
    public static Integer count(Map<String, Object> answer, String key) {
        return answer.containsKey(key) ? number(answer.get(key)) : null;
    }

    public static Date date(Object value) {
        // Only values the library already decoded as Date pass; strings and numeric timestamps
        // give null.
        return value instanceof Date ? (Date) value : null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> struct(Object value) {
        // A non-map becomes a new empty map, so chained gets give null rather than throwing. The
        // cast is unchecked and assumes string keys.
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    public static List<Map<String, Object>> list(Object value) {
        List<Map<String, Object>> items = new ArrayList<>();
        // Only Object[] is read, which is how XML-RPC arrays arrive. Anything else gives an empty
        // list, and non-map elements become empty maps so loops still count them.
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                items.add(struct(item));
            }
        }
        return items;
    }
}
