/*
 * Holds the body of an iTunes search: its list of results.
 */
package com.appyet.itunes;

import java.util.List;

public class ITunesSearchResponse {

    public List<ITunesSearchResult> results;

    public List<ITunesSearchResult> getResults() {
        return results;
    }
}
