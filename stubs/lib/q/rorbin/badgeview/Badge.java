package q.rorbin.badgeview;

/**
 * Stand-in for the BadgeView library's Badge (q.rorbin:badgeview, not served): a small text badge on a view.
 */
public interface Badge {

    Badge setBadgeText(String text);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);

    Badge hide(boolean animate);
}
