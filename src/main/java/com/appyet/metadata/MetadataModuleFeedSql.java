package com.appyet.metadata;

/**
 * The SQL query of a FeedQuery module; "@FeedGroupId" and "@StartDate" in it stand for the query's arguments.
 */
public class MetadataModuleFeedSql {

    /**
     * The Id of the FeedQuery module that the query belongs to.
     */
    public int ModuleId;

    public String Query;

}
