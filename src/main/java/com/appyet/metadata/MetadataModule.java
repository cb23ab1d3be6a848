package com.appyet.metadata;

/**
 * A module as the app builder defines it.
 */
public class MetadataModule {

    /**
     * Id is what the ModuleId of the Module* settings refers to; Guid is what getTwitterMetadata
     * matches.
     */
    public int Id;

    public String Guid;

    public String Type;

    public String Name;

    public String Icon;

    public boolean IsTab;

    // Listed on the Explore screen
    public boolean IsExplorable;

}
