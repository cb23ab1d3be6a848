/*
 * Gathers the enums shared across feeds for article layout, icon style, click action, feed filter
 * and item source, plus one public long constant.
 */
package app.feed.model;

public class FeedTypes {

    public static long NO_VALUE = -1000L;

    public enum ArticleLayout {
        ClassicRich,
        ClassicSimple
    }

    public enum IconStyle {
        Launcher,
        Menu,
        Small
    }

    public enum ClickAction {
        FeedVisitWebsite,
        FeedArticleView,
        ImageViewer,
        VideoPlayer
    }

    /**
     * Blank lines split the constants into pairs, but they are still one enum. Any code that
     * relies on ordinal() or values() depends on this declared order.
     */
    public enum FeedFilter {

        Search,
        Browse,

        Subscribed,
        Participated,

        Unread,
        Timeline,

        StartedBy,
        RepliedBy

    }

    public enum ItemSource {
        Module,
        Search,
        FeedQuery,
        All,
        FeedGroup,
        Preview,
        Download,
        Media
    }

}
