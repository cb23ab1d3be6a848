package app.core.data.forum;

import com.appyet.metadata.MetadataModuleForum;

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
    // The module's forum settings
    public MetadataModuleForum settings;
    // The board's get_config answer, null until read
    public Map<String, Object> config;
    // The board's login answer (rights of the signed-in user), null when signed out
    public Map<String, Object> account;
    public ForumUser user;
    public List<ForumItem> forums;
    // The board's forum tree as read, null until read
    public Object cursor;
    // Non-null when the module shows the board's latest topics
    public Object timeline;
    public Map<String, String> cookies;

    // A "1" (or true) flag of the board's configuration
    public boolean isConfigFlag(String key) {
        Object value = config == null ? null : config.get(key);
        // String.valueOf makes an Integer 1 and the string "1" both read "1"; a Boolean true also
        // counts. A missing key or an unread config gives false.
        return "1".equals(String.valueOf(value)) || Boolean.TRUE.equals(value);
    }

    // A right of the signed-in user
    public boolean isAccountFlag(String key) {
        // Unlike config flags, only a Boolean true counts here, and a signed-out user has no
        // rights at all.
        return isSignedIn() && account != null && Boolean.TRUE.equals(account.get(key));
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public boolean isBrowsable() {
        // Guests may browse only when the board sets guest_okay.
        return isLoaded() && (isSignedIn() || isConfigFlag("guest_okay"));
    }

    public boolean isSearchable() {
        // Search is available unless the board disables it, but only once the config has been
        // read.
        return isLoaded() && !isConfigFlag("disable_search");
    }

    public boolean isGuestSearchAllowed() {
        return isConfigFlag("guest_search");
    }

    public boolean isSignUpEnabled() {
        return isConfigFlag("inappreg");
    }

    public boolean isPrivateMessageEnabled() {
        // Needs both the user's right and a board that has not disabled messages.
        return isAccountFlag("can_pm") && !isConfigFlag("disable_pm");
    }

    public boolean isConversationSupported() {
        return isConfigFlag("conversation");
    }

    public boolean isPeopleEnabled() {
        // Not gated on isLoaded: a signed-in user sees people even before the config has been
        // read.
        return isSignedIn() || isConfigFlag("guest_whosonline");
    }

    public boolean isStatisticsEnabled() {
        return isLoaded();
    }

    public boolean isTimelineEnabled() {
        return isConfigFlag("get_latest_topic");
    }

    public boolean isParticipatedEnabled() {
        return isConfigFlag("get_participated_forum");
    }

    public boolean isUnreadEnabled() {
        return isConfigFlag("can_unread");
    }

    public boolean isLikeEnabled() {
        return isConfigFlag("like_post");
    }

    public boolean isThankEnabled() {
        return isConfigFlag("thank_post");
    }

    public boolean isModerator() {
        return isAccountFlag("can_moderate");
    }

    public boolean isReportEnabled() {
        return isConfigFlag("report_post");
    }

    // The board keeps the read state of the signed-in user's topics
    public boolean isRestricted() {
        return isConfigFlag("mark_read");
    }
}
