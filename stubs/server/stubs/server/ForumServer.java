/*
 * Answers Tapatalk XML-RPC calls from an in-memory board. serve turns the session cookie into
 * user, feeds the request body to the Apache XML-RPC stream server, whose one handler passes the
 * method name and parameters to answer, and then sends the reply as text/xml. After a login it
 * also sets the session and member cookies. Members, forums, topics, posts, messages and sessions
 * sit in public fields that tests fill and read. serve is synchronized because user and newSession
 * hold the state of the request being answered.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a forum board's Tapatalk ("mobiquo") endpoint: an XML-RPC server over HTTP, in memory on 127.0.0.1 on
 * a port the OS picks. It holds members, forums, topics and posts, and answers the Tapatalk methods the app calls from
 * what it holds and changes (sessions by cookie, subscriptions, read state, likes and thanks, reports, moderation).
 * User texts travel as base64, as on a real board; a failure is an answer with result false and result_text.
 */
public class ForumServer extends StaticWebServer {

    public static class User {
        public String id, name, password, email, avatarUrl = "";
        public boolean moderator;
        public Date registered = new Date(), lastActivity;
        // Profile fields: name -> value
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    // A private message, or a message of a conversation
    public static class Message {
        public String id, fromId, subject, body;
        public Date time = new Date();
        public final List<String> toIds = new ArrayList<>();
    }

    public static class Conversation {
        public String id, subject;
        public final List<String> participants = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
    }

    public static class Forum {
        public String id, parentId = "-1", name, description = "", url = "";
        public boolean category;
        public final Set<String> subscribers = new HashSet<>();
    }

    public static class Topic {
        public String id, forumId, title, authorId;
        public boolean sticky, announcement, closed;
        public int views;
        public final List<Post> posts = new ArrayList<>();
        public final Set<String> subscribers = new HashSet<>();
        public final Set<String> readers = new HashSet<>();
    }

    public static class Post {
        public String id, topicId, authorId, title = "", content;
        public Date time = new Date();
        public boolean deleted;
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> thanks = new LinkedHashSet<>();
        public final List<Map<String, Object>> attachments = new ArrayList<>();
    }

    public final Map<String, Object> config = new HashMap<>();
    public final Map<String, User> users = new HashMap<>();
    public final List<Forum> forums = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public final Map<String, Post> posts = new HashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Conversation> conversations = new ArrayList<>();
    // Session cookie -> user id
    public final Map<String, String> sessions = new HashMap<>();
    // {post id, user id, reason}
    public final List<String[]> reports = new ArrayList<>();
    public int nextId = 1;

    // The user of the request being answered, null for a guest; the cookie the answer sets
    public User user;
    public String newSession;
    // A method the board fails, as a board in trouble does; null for none
    public String failing;

    public final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
    };

    public ForumServer() throws IOException {
        config.put("version", "stub");
        config.put("api_level", "4");
        config.put("is_open", true);
        for (String flag : new String[]{"guest_okay", "guest_search", "get_latest_topic", "get_participated_forum", "can_unread",
                "mark_read", "like_post", "thank_post", "report_post", "inappreg", "guest_whosonline"}) {
            config.put(flag, "1");
        }
        rpc.setHandlerMapping(new XmlRpcHandlerMapping() {
            @Override
            public XmlRpcHandler getHandler(String name) {
                return new XmlRpcHandler() {
                    @Override
                    public Object execute(XmlRpcRequest request) throws XmlRpcException {
                        Object[] params = new Object[request.getParameterCount()];
                        for (int i = 0; i < params.length; i++) {
                            params[i] = request.getParameter(i);
                        }
                        return answer(request.getMethodName(), params);
                    }
                };
            }
        });
    }

    @Override
    public synchronized void serve(final HttpExchange exchange) throws IOException {
        user = null;
        newSession = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("session") && sessions.containsKey(pair[1])) {
                    user = users.get(sessions.get(pair[1]));
                    user.lastActivity = new Date();
                }
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                @Override
                public InputStream newInputStream() {
                    return exchange.getRequestBody();
                }

                @Override
                public OutputStream newOutputStream() {
                    return out;
                }

                @Override
                public void close() {
                }
            });
        } catch (XmlRpcException ex) {
            throw new IOException(ex);
        }
        if (newSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + newSession + "; path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "member=" + sessions.get(newSession) + "; path=/");
        }
        send(exchange, 200, "text/xml", out.toByteArray());
    }

    // =================================================================================================================
    //  What tests put on the board
    // =================================================================================================================

    public User addUser(String name, String password) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.name = name;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    public Forum addForum(String parentId, String name) {
        Forum f = new Forum();
        f.id = String.valueOf(nextId++);
        f.parentId = parentId == null ? "-1" : parentId;
        f.name = name;
        forums.add(f);
        return f;
    }

    public Topic addTopic(Forum forum, User author, String title, String content) {
        Topic t = new Topic();
        t.id = String.valueOf(nextId++);
        t.forumId = forum.id;
        t.title = title;
        t.authorId = author.id;
        topics.add(t);
        addPost(t, author, content);
        return t;
    }

    public Post addPost(Topic topic, User author, String content) {
        Post p = new Post();
        p.id = String.valueOf(nextId++);
        p.topicId = topic.id;
        p.authorId = author.id;
        p.content = content;
        p.time = new Date(System.currentTimeMillis() - 1000L * (1000 - nextId));
        topic.posts.add(p);
        posts.put(p.id, p);
        topic.readers.clear();
        return p;
    }

    // A message from that member; the later one made, the later its time
    public Message newMessage(User from, String subject, String body) {
        Message m = new Message();
        m.id = String.valueOf(nextId++);
        m.fromId = from.id;
        m.subject = subject;
        m.body = body;
        m.time = new Date(System.currentTimeMillis() - 1000L * (1000 - nextId));
        return m;
    }

    public Conversation addConversation(User from, String subject, String body, User... to) {
        Conversation c = new Conversation();
        c.id = String.valueOf(nextId++);
        c.subject = subject;
        c.participants.add(from.id);
        for (User u : to) {
            c.participants.add(u.id);
        }
        c.messages.add(newMessage(from, subject, body));
        conversations.add(c);
        return c;
    }

    public Topic topic(String id) {
        for (Topic t : topics) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Forum forum(String id) {
        for (Forum f : forums) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    public User userNamed(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    // =================================================================================================================
    //  Tapatalk methods: one case each
    // =================================================================================================================

    public Object answer(String method, Object[] params) {
        if (method.equals(failing)) {
            return fail("The board is busy");
        }
        switch (method) {
            case "get_config":
                return new HashMap<>(config);
            case "login":
                return login(text(params[0]), text(params[1]));
            case "get_user_info":
                return userInfo(params.length > 0 ? users.get(userIdParam(params)) : user);
            case "register":
                return register(text(params[0]), text(params[1]), text(params[2]));
            case "get_online_users":
                return onlineUsers((Integer) params[0], (Integer) params[1]);
            case "get_board_stat":
                return boardStatistics();
            case "get_box_info":
                return user == null ? fail("Please sign in") : boxes();
            case "get_box":
                return user == null ? fail("Please sign in") : box(text(params[0]), (Integer) params[1], (Integer) params[2]);
            case "create_message":
                return user == null ? fail("Please sign in") : send((Object[]) params[0], text(params[1]), text(params[2]), false);
            case "get_conversations":
                return user == null ? fail("Please sign in") : conversationPage((Integer) params[0], (Integer) params[1]);
            case "get_conversation":
                return conversation(conversationOf(text(params[0])), (Integer) params[1], (Integer) params[2]);
            case "new_conversation":
                return user == null ? fail("Please sign in") : send((Object[]) params[0], text(params[1]), text(params[2]), true);
            case "reply_conversation":
                return replyConversation(conversationOf(text(params[0])), text(params[1]));
            case "get_forum":
                // get_forum ignores its parameters here and always returns the whole tree from the
                // root. Tapatalk's get_forum can take a description flag and a forum id, and then
                // returns only that forum's subtree.
                return forumTree("-1");
            case "get_topic":
                return topicPage(forumTopics(text(params[0]), params.length > 3 ? text(params[3]) : ""), params[1], params[2]);
            case "get_subscribed_topic":
                return user == null ? fail("Please sign in") : topicPage(topicsWhere(t -> t.subscribers.contains(user.id)), params[0], params[1]);
            case "get_subscribed_forum":
                return user == null ? fail("Please sign in") : subscribedForums();
            case "get_participated_topic":
                return topicPage(topicsWhere(t -> postedIn(t, params.length > 4 && text(params[4]).length() > 0 ? text(params[4]) : idOf(text(params[0])))), params[1], params[2]);
            case "get_unread_topic":
                return user == null ? fail("Please sign in") : topicPage(topicsWhere(t -> !t.readers.contains(user.id)), params[0], params[1]);
            case "get_latest_topic":
                return topicPage(topicsWhere(t -> true), params[0], params[1]);
            case "search_topic":
                return topicPage(topicsWhere(t -> matches(t, text(params[0]))), params[1], params[2]);
            case "get_user_topic":
                return topicArray(topicsWhere(t -> t.authorId.equals(userIdParam(params))));
            case "get_user_reply_post":
                return replyArray(userIdParam(params));
            case "subscribe_topic":
                return subscribe(topic(text(params[0])), true);
            case "unsubscribe_topic":
                return subscribe(topic(text(params[0])), false);
            case "new_topic":
                return newTopic(text(params[0]), text(params[1]), text(params[2]));
            case "get_thread":
                return thread(topic(text(params[0])), (Integer) params[1], (Integer) params[2]);
            case "reply_post":
                // Only the topic id and the body are read. The forum id and the subject that
                // Tapatalk's reply_post also sends are ignored, so a reply made here never gets a
                // title.
                return reply(topic(text(params[1])), text(params[3]));
            case "get_quote_post":
                return quote(posts.get(text(params[0])));
            case "get_raw_post":
                return rawPost(posts.get(text(params[0])));
            case "save_raw_post":
                return saveRawPost(posts.get(text(params[0])), text(params[1]), text(params[2]));
            case "like_post":
                return mark(posts.get(text(params[0])), true, true);
            case "unlike_post":
                return mark(posts.get(text(params[0])), true, false);
            case "thank_post":
                return mark(posts.get(text(params[0])), false, true);
            case "report_post":
                return report(text(params[0]), text(params[1]));
            case "m_delete_post":
                return moderate(posts.get(text(params[0])), true);
            case "m_undelete_post":
                return moderate(posts.get(text(params[0])), false);
            case "m_rename_topic":
                return rename(topic(text(params[0])), text(params[1]));
            case "logout_user":
                sessions.values().removeIf(id -> user != null && id.equals(user.id));
                return ok();
            default:
                return fail("Unknown method " + method);
        }
    }

    public Map<String, Object> login(String name, String password) {
        User u = userNamed(name);
        if (u == null || !u.password.equals(password)) {
            return fail("Invalid user name or password");
        }
        newSession = UUID.randomUUID().toString();
        sessions.put(newSession, u.id);
        Map<String, Object> answer = ok();
        answer.put("user_id", u.id);
        answer.put("username", bytes(u.name));
        answer.put("icon_url", u.avatarUrl);
        answer.put("can_pm", true);
        answer.put("can_moderate", u.moderator);
        return answer;
    }

    public Map<String, Object> userInfo(User u) {
        if (u == null) {
            return fail("User not found");
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("user_id", u.id);
        answer.put("username", bytes(u.name));
        answer.put("display_name", bytes(u.name));
        answer.put("icon_url", u.avatarUrl);
        answer.put("is_online", sessions.containsValue(u.id));
        answer.put("reg_time", u.registered);
        if (u.lastActivity != null) {
            answer.put("last_activity_time", u.lastActivity);
        }
        int count = 0;
        for (Post p : posts.values()) {
            count += p.authorId.equals(u.id) && !p.deleted ? 1 : 0;
        }
        answer.put("post_count", count);
        List<Object> fields = new ArrayList<>();
        for (Map.Entry<String, String> field : u.fields.entrySet()) {
            Map<String, Object> f = new HashMap<>();
            f.put("name", bytes(field.getKey()));
            f.put("value", bytes(field.getValue()));
            fields.add(f);
        }
        answer.put("custom_fields_list", fields.toArray());
        return answer;
    }

    public Map<String, Object> register(String name, String password, String email) {
        if (name.trim().isEmpty() || password.isEmpty() || email.trim().isEmpty()) {
            return fail("A user name, a password and an e-mail address are needed");
        }
        if (userNamed(name) != null) {
            return fail("This user name is taken");
        }
        addUser(name, password).email = email;
        return ok();
    }

    // Members signed in, by name; page counts from 1
    public Map<String, Object> onlineUsers(int page, int perPage) {
        List<User> online = new ArrayList<>();
        for (User u : users.values()) {
            if (sessions.containsValue(u.id)) {
                online.add(u);
            }
        }
        online.sort((a, b) -> a.name.compareTo(b.name));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < page * perPage && i < online.size(); i++) {
            Map<String, Object> s = new HashMap<>();
            s.put("user_id", online.get(i).id);
            s.put("username", bytes(online.get(i).name));
            s.put("icon_url", online.get(i).avatarUrl);
            list.add(s);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("member_count", online.size());
        answer.put("list", list.toArray());
        return answer;
    }

    public Map<String, Object> boardStatistics() {
        Set<String> online = new HashSet<>(sessions.values());
        Set<String> active = new HashSet<>();
        int postCount = 0;
        for (Post p : posts.values()) {
            if (!p.deleted) {
                postCount++;
                active.add(p.authorId);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("total_threads", topicsWhere(t -> true).size());
        answer.put("total_posts", postCount);
        answer.put("total_members", users.size());
        answer.put("active_members", active.size());
        answer.put("total_online", online.size());
        return answer;
    }

    // =================================================================================================================
    //  Private messages and conversations of the signed-in member
    // =================================================================================================================

    public List<Message> boxMessages(String boxId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (boxId.equals("inbox") ? m.toIds.contains(user.id) : m.fromId.equals(user.id)) {
                list.add(0, m);
            }
        }
        return list;
    }

    public Map<String, Object> boxes() {
        List<Object> list = new ArrayList<>();
        for (String[] box : new String[][]{{"inbox", "Inbox", "INBOX"}, {"sent", "Sent", "SENT"}}) {
            Map<String, Object> b = new HashMap<>();
            b.put("box_id", box[0]);
            b.put("box_name", bytes(box[1]));
            b.put("box_type", box[2]);
            b.put("msg_count", boxMessages(box[0]).size());
            list.add(b);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("list", list.toArray());
        return answer;
    }

    public Map<String, Object> box(String boxId, int start, int last) {
        List<Message> box = boxMessages(boxId);
        List<Object> list = new ArrayList<>();
        for (int i = start; i <= last && i < box.size(); i++) {
            Message m = box.get(i);
            Map<String, Object> s = new HashMap<>();
            s.put("msg_id", m.id);
            s.put("msg_from_id", m.fromId);
            s.put("msg_from", bytes(users.get(m.fromId).name));
            s.put("icon_url", users.get(m.fromId).avatarUrl);
            s.put("sent_date", m.time);
            s.put("msg_subject", bytes(m.subject));
            s.put("short_content", bytes(m.body.replaceAll("<[^>]*>", "")));
            list.add(s);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("total_message_count", box.size());
        answer.put("list", list.toArray());
        return answer;
    }

    // A private message to the named members, or the first message of a new conversation with them
    public Map<String, Object> send(Object[] names, String subject, String body, boolean conversation) {
        List<User> to = new ArrayList<>();
        for (Object name : names) {
            if (userNamed(text(name)) == null) {
                return fail("There is no member named " + text(name));
            }
            to.add(userNamed(text(name)));
        }
        if (to.isEmpty() || subject.trim().isEmpty()) {
            return fail("A recipient and a subject are needed");
        }
        Map<String, Object> answer = ok();
        if (conversation) {
            answer.put("conv_id", addConversation(user, subject, body, to.toArray(new User[0])).id);
        } else {
            Message m = newMessage(user, subject, body);
            for (User u : to) {
                m.toIds.add(u.id);
            }
            messages.add(m);
            answer.put("msg_id", m.id);
        }
        return answer;
    }

    // A conversation the signed-in member takes part in
    public Conversation conversationOf(String id) {
        for (Conversation c : conversations) {
            if (c.id.equals(id) && user != null && c.participants.contains(user.id)) {
                return c;
            }
        }
        return null;
    }

    public Map<String, Object> participants(Conversation c) {
        Map<String, Object> participants = new HashMap<>();
        for (String id : c.participants) {
            Map<String, Object> p = new HashMap<>();
            p.put("username", bytes(users.get(id).name));
            p.put("icon_url", users.get(id).avatarUrl);
            participants.put(id, p);
        }
        return participants;
    }

    // The member's conversations, the latest first
    public Map<String, Object> conversationPage(int start, int last) {
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations) {
            if (c.participants.contains(user.id)) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> b.messages.get(b.messages.size() - 1).time.compareTo(a.messages.get(a.messages.size() - 1).time));
        List<Object> list = new ArrayList<>();
        for (int i = start; i <= last && i < mine.size(); i++) {
            Conversation c = mine.get(i);
            Message lastMessage = c.messages.get(c.messages.size() - 1);
            Map<String, Object> s = new HashMap<>();
            s.put("conv_id", c.id);
            s.put("conv_subject", bytes(c.subject));
            s.put("reply_count", c.messages.size() - 1);
            s.put("participants", participants(c));
            s.put("start_user_id", c.messages.get(0).fromId);
            s.put("last_user_id", lastMessage.fromId);
            s.put("last_conv_time", lastMessage.time);
            list.add(s);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("conversation_count", mine.size());
        answer.put("list", list.toArray());
        return answer;
    }

    public Map<String, Object> conversation(Conversation c, int start, int last) {
        if (c == null) {
            return fail("Conversation not found");
        }
        List<Object> list = new ArrayList<>();
        for (int i = start; i <= last && i < c.messages.size(); i++) {
            Message m = c.messages.get(i);
            Map<String, Object> s = new HashMap<>();
            s.put("msg_id", m.id);
            s.put("msg_author_id", m.fromId);
            s.put("msg_content", bytes(m.body));
            s.put("post_time", m.time);
            s.put("is_online", sessions.containsValue(m.fromId));
            list.add(s);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("conv_title", bytes(c.subject));
        answer.put("total_message_num", c.messages.size());
        answer.put("participants", participants(c));
        answer.put("list", list.toArray());
        return answer;
    }

    public Map<String, Object> replyConversation(Conversation c, String body) {
        if (c == null) {
            return fail("Conversation not found");
        }
        c.messages.add(newMessage(user, c.subject, body));
        return ok();
    }

    public Object[] forumTree(String parentId) {
        List<Object> tree = new ArrayList<>();
        for (Forum f : forums) {
            if (f.parentId.equals(parentId)) {
                Map<String, Object> s = forumStruct(f);
                s.put("child", forumTree(f.id));
                tree.add(s);
            }
        }
        return tree.toArray();
    }

    public Map<String, Object> forumStruct(Forum f) {
        Map<String, Object> s = new HashMap<>();
        s.put("forum_id", f.id);
        s.put("parent_id", f.parentId);
        s.put("forum_name", bytes(f.name));
        s.put("description", bytes(f.description));
        s.put("url", f.url);
        s.put("sub_only", f.category);
        // is_protected and new_post are fixed at false in this stub. A board reports true for a
        // password-protected forum, or for one with unread posts.
        s.put("is_protected", false);
        s.put("new_post", false);
        return s;
    }

    public Map<String, Object> subscribedForums() {
        List<Object> list = new ArrayList<>();
        for (Forum f : forums) {
            if (f.subscribers.contains(user.id)) {
                list.add(forumStruct(f));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("total_forums_num", list.size());
        answer.put("forums", list.toArray());
        return answer;
    }

    public List<Topic> forumTopics(String forumId, String mode) {
        return topicsWhere(t -> t.forumId.equals(forumId)
                && (mode.equals("TOP") ? t.sticky : mode.equals("ANN") ? t.announcement : !t.sticky && !t.announcement));
    }

    public interface TopicFilter {
        boolean accept(Topic t);
    }

    // Topics with a post left, the most recent first
    public List<Topic> topicsWhere(TopicFilter filter) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics) {
            if (!visiblePosts(t).isEmpty() && filter.accept(t)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> last(b).time.compareTo(last(a).time));
        return list;
    }

    public List<Post> visiblePosts(Topic t) {
        List<Post> list = new ArrayList<>();
        for (Post p : t.posts) {
            if (!p.deleted || (user != null && user.moderator)) {
                list.add(p);
            }
        }
        return list;
    }

    public Post last(Topic t) {
        List<Post> visible = visiblePosts(t);
        return visible.get(visible.size() - 1);
    }

    public boolean postedIn(Topic t, String userId) {
        for (Post p : t.posts) {
            if (p.authorId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public boolean matches(Topic t, String query) {
        String q = query.toLowerCase();
        for (Post p : t.posts) {
            if (p.content.toLowerCase().contains(q)) {
                return true;
            }
        }
        return t.title.toLowerCase().contains(q);
    }

    public String idOf(String userName) {
        User u = userNamed(userName);
        return u == null ? "" : u.id;
    }

    public String userIdParam(Object[] params) {
        return params.length > 1 && text(params[1]).length() > 0 ? text(params[1]) : idOf(text(params[0]));
    }

    public Map<String, Object> topicPage(List<Topic> list, Object start, Object last) {
        int from = (Integer) start;
        int to = Math.min((Integer) last + 1, list.size());
        Map<String, Object> answer = new HashMap<>();
        answer.put("total_topic_num", list.size());
        answer.put("topics", topicArray(from < to ? list.subList(from, to) : new ArrayList<>()));
        return answer;
    }

    public Object[] topicArray(List<Topic> list) {
        List<Object> array = new ArrayList<>();
        for (Topic t : list) {
            User author = users.get(t.authorId);
            Post first = t.posts.get(0);
            Post last = last(t);
            Map<String, Object> s = new HashMap<>();
            s.put("forum_id", t.forumId);
            s.put("forum_name", bytes(forum(t.forumId).name));
            s.put("topic_id", t.id);
            s.put("topic_title", bytes(t.title));
            s.put("topic_author_id", author.id);
            s.put("topic_author_name", bytes(author.name));
            s.put("last_reply_author_name", bytes(users.get(last.authorId).name));
            s.put("post_id", last.id);
            s.put("short_content", bytes(first.content.replaceAll("<[^>]*>", "")));
            s.put("icon_url", author.avatarUrl);
            s.put("post_time", first.time);
            s.put("last_reply_time", last.time);
            s.put("reply_number", visiblePosts(t).size() - 1);
            s.put("view_number", t.views);
            s.put("new_post", user != null && !t.readers.contains(user.id));
            s.put("is_subscribed", user != null && t.subscribers.contains(user.id));
            s.put("is_closed", t.closed);
            s.put("is_sticky", t.sticky);
            array.add(s);
        }
        return array.toArray();
    }

    public Object[] replyArray(String userId) {
        List<Object> array = new ArrayList<>();
        for (Topic t : topics) {
            for (Post p : visiblePosts(t)) {
                if (p.authorId.equals(userId) && p != t.posts.get(0)) {
                    Map<String, Object> s = new HashMap<>();
                    s.put("forum_id", t.forumId);
                    s.put("forum_name", bytes(forum(t.forumId).name));
                    s.put("topic_id", t.id);
                    s.put("topic_title", bytes(t.title));
                    s.put("post_id", p.id);
                    s.put("post_author_id", p.authorId);
                    s.put("post_author_name", bytes(users.get(p.authorId).name));
                    s.put("short_content", bytes(p.content.replaceAll("<[^>]*>", "")));
                    s.put("post_time", p.time);
                    s.put("reply_number", visiblePosts(t).size() - 1);
                    array.add(s);
                }
            }
        }
        return array.toArray();
    }

    public Map<String, Object> subscribe(Topic t, boolean on) {
        if (user == null) {
            return fail("Please sign in");
        }
        if (on) {
            t.subscribers.add(user.id);
        } else {
            t.subscribers.remove(user.id);
        }
        return ok();
    }

    public Map<String, Object> newTopic(String forumId, String subject, String body) {
        if (user == null) {
            return fail("Please sign in");
        }
        if (subject.trim().isEmpty()) {
            return fail("The subject is empty");
        }
        Topic t = addTopic(forum(forumId), user, subject, body);
        Map<String, Object> answer = ok();
        answer.put("topic_id", t.id);
        return answer;
    }

    public Map<String, Object> thread(Topic t, int start, int last) {
        if (t == null) {
            return fail("Topic not found");
        }
        List<Post> visible = visiblePosts(t);
        List<Object> list = new ArrayList<>();
        for (int i = start; i <= last && i < visible.size(); i++) {
            list.add(postStruct(visible.get(i)));
        }
        t.views++;
        if (user != null) {
            t.readers.add(user.id);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("total_post_num", visible.size());
        answer.put("topic_id", t.id);
        answer.put("topic_title", bytes(t.title));
        answer.put("forum_id", t.forumId);
        answer.put("forum_name", bytes(forum(t.forumId).name));
        answer.put("is_closed", t.closed);
        answer.put("can_reply", user != null && !t.closed);
        answer.put("posts", list.toArray());
        return answer;
    }

    public Map<String, Object> postStruct(Post p) {
        User author = users.get(p.authorId);
        boolean signedIn = user != null;
        Map<String, Object> s = new HashMap<>();
        s.put("post_id", p.id);
        s.put("post_title", bytes(p.title));
        s.put("post_content", bytes(p.content));
        s.put("post_author_id", author.id);
        s.put("post_author_name", bytes(author.name));
        s.put("icon_url", author.avatarUrl);
        s.put("post_time", p.time);
        s.put("is_online", sessions.containsValue(author.id));
        s.put("can_edit", signedIn && (author.id.equals(user.id) || user.moderator));
        s.put("can_like", signedIn && !author.id.equals(user.id));
        s.put("is_liked", signedIn && p.likes.contains(user.id));
        s.put("can_thank", signedIn && !author.id.equals(user.id) && !p.thanks.contains(user.id));
        s.put("can_delete", signedIn && user.moderator);
        s.put("is_deleted", p.deleted);
        s.put("like_count", p.likes.size());
        s.put("thank_count", p.thanks.size());
        s.put("likes_info", people(p.likes));
        s.put("thanks_info", people(p.thanks));
        s.put("attachments", p.attachments.toArray());
        return s;
    }

    public Object[] people(Set<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> s = new HashMap<>();
            s.put("userid", id);
            s.put("username", bytes(users.get(id).name));
            list.add(s);
        }
        return list.toArray();
    }

    public Map<String, Object> reply(Topic t, String body) {
        if (user == null) {
            return fail("Please sign in");
        }
        if (t.closed) {
            return fail("This topic is closed");
        }
        Post p = addPost(t, user, body);
        Map<String, Object> answer = ok();
        answer.put("post_id", p.id);
        return answer;
    }

    public Map<String, Object> quote(Post p) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("post_id", p.id);
        answer.put("post_content", bytes("[quote name=\"" + users.get(p.authorId).name + "\"]" + p.content + "[/quote]"));
        return answer;
    }

    public Map<String, Object> rawPost(Post p) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("post_id", p.id);
        answer.put("post_title", bytes(p.title));
        answer.put("post_content", bytes(p.content));
        return answer;
    }

    public Map<String, Object> saveRawPost(Post p, String title, String content) {
        if (user == null || !(user.id.equals(p.authorId) || user.moderator)) {
            return fail("You cannot edit this post");
        }
        p.title = title;
        p.content = content;
        return ok();
    }

    // Like (or unlike) or thank a post
    public Map<String, Object> mark(Post p, boolean like, boolean on) {
        if (user == null) {
            return fail("Please sign in");
        }
        if (user.id.equals(p.authorId)) {
            return fail("You cannot do this to your own post");
        }
        Set<String> set = like ? p.likes : p.thanks;
        if (on == set.contains(user.id)) {
            return fail(like ? (on ? "You already like this post" : "You do not like this post") : "You already thanked this post");
        }
        if (on) {
            set.add(user.id);
        } else {
            set.remove(user.id);
        }
        return ok();
    }

    public Map<String, Object> report(String postId, String reason) {
        if (user == null) {
            return fail("Please sign in");
        }
        reports.add(new String[]{postId, user.id, reason});
        return ok();
    }

    public Map<String, Object> moderate(Post p, boolean delete) {
        if (user == null || !user.moderator) {
            return fail("You are not a moderator");
        }
        p.deleted = delete;
        return ok();
    }

    public Map<String, Object> rename(Topic t, String title) {
        if (user == null || !user.moderator) {
            return fail("You are not a moderator");
        }
        t.title = title;
        return ok();
    }

    // =================================================================================================================

    public static Map<String, Object> ok() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", true);
        answer.put("result_text", bytes(""));
        return answer;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", false);
        answer.put("result_text", bytes(message));
        return answer;
    }

    public static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
    }
}
