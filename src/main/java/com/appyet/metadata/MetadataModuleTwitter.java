package com.appyet.metadata;

/**
 * The timeline of a Twitter module as the app builder defines it.
 */
public class MetadataModuleTwitter {

    /**
     * Found through the module's Guid by Metadata.getTwitterMetadata.
     */
    public int ModuleId;

    // The app's Twitter API credentials
    public String ConsumerKey;

    public String ConsumerSecret;

    // "User" (Value1 = screen name), "Search" (Value1 = query), "Collection" (Value1 = collection id),
    // "List" (Value1 = owner's screen name, Value2 = list slug)
    public String TimelineType;

    /**
     * Value2 stays unread except for "List".
     */
    public String TimelineTypeValue1;

    public String TimelineTypeValue2;

}
