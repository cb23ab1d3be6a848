/*
 * Holds the body of a Feedly feed search: its list of results.
 */
package com.appyet.feedly;

import java.util.List;

public class FeedlySearchResponse {

    public List<FeedlySearchResult> results;

    public List<FeedlySearchResult> getResults() {
        return results;
    }
}
