/*
 * Checks whether a feed's address serves an RDF feed through FeedParser.detect; Success carries
 * the feed read, and any error or mismatch gives Failed.
 */
package app.parser.detect;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;

import app.parser.FeedParser;

/**
 * Finds an RDF feed at a feed's address.
 */
public class RdfDetector {

    public final ApplicationContext context;

    public RdfDetector(ApplicationContext context) {
        this.context = context;
    }

    public DetectionResult detect(Feed feed) {
        return FeedParser.detect(context, feed, Feed.FeedTypeEnum.RDF);
    }
}
