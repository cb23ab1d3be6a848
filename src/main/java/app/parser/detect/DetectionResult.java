package app.parser.detect;

import com.appyet.data.Feed;

/**
 * Whether a feed of one type was found at an address, and the feed found.
 */
public class DetectionResult {

    public enum Status {
        Success,
        Failed
    }

    public final Status status;
    /**
     * FeedParser.detect passes null with Failed and the parsed feed with Success.
     */
    public final Feed feed;

    public DetectionResult(Status status, Feed feed) {
        this.status = status;
        this.feed = feed;
    }

    public Status getStatus() {
        return status;
    }

    public Feed getFeed() {
        return feed;
    }
}
