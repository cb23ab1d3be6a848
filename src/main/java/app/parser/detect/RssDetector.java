/*
 * Checks whether a feed's address serves an RSS feed through FeedParser.detect; Success carries
 * the feed read, and any error or mismatch gives Failed.
 */
package app.parser.detect;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;

import app.parser.FeedParser;

/**
 * Finds an RSS feed at a feed's address.
 */
public class RssDetector {

    public final ApplicationContext context;

    public RssDetector(ApplicationContext context) {
        this.context = context;
    }

    public DetectionResult detect(Feed feed) {
        return FeedParser.detect(context, feed, Feed.FeedTypeEnum.RSS);
    }
}
