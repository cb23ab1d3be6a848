/*
 * Checks whether a feed's address serves an Atom feed through FeedParser.detect; Success carries
 * the feed read, and any error or mismatch gives Failed.
 */
package app.parser.detect;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;

import app.parser.FeedParser;

/**
 * Finds an ATOM feed at a feed's address.
 */
public class AtomDetector {

    public final ApplicationContext context;

    public AtomDetector(ApplicationContext context) {
        this.context = context;
    }

    public DetectionResult detect(Feed feed) {
        return FeedParser.detect(context, feed, Feed.FeedTypeEnum.ATOM);
    }
}
