package com.appyet.metadata;

/**
 * A feed of a Feed module as the app builder defines it.
 */
public class MetadataModuleFeed {

    /**
     * The Id of the owning MetadataModule; a module may list several feeds.
     */
    public int ModuleId;

    public String Link;

    public String Title;

}
