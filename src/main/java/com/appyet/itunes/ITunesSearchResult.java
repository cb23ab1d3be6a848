/*
 * Holds one podcast from the iTunes search: its feed address, its title, and artwork URLs in
 * several sizes.
 */
package com.appyet.itunes;

/**
 * A podcast found by the iTunes search.
 */
public class ITunesSearchResult {

    /**
     * Address of the podcast's feed itself, as opposed to a web page.
     */
    public String feedUrl;
    public String collectionName;
    public String artworkUrl600;
    public String artworkUrl100;
    public String artworkUrl60;
    public String artworkUrl30;

    public String getFeedUrl() { return feedUrl; }
    public String getCollectionName() { return collectionName; }
    public String getArtworkUrl600() { return artworkUrl600; }
    public String getArtworkUrl100() { return artworkUrl100; }
    public String getArtworkUrl60() { return artworkUrl60; }
    public String getArtworkUrl30() { return artworkUrl30; }
}
