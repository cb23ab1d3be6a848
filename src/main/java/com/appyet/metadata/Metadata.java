package com.appyet.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's definition made with the app builder, shipped as assets/metadata.json.
 */
public class Metadata {

    /**
     * The sections start non-null; MetadataAd alone starts null.
     */
    public MetadataSetting MetadataSetting = new MetadataSetting();

    public MetadataTheme MetadataTheme = new MetadataTheme();

    public List<MetadataModule> MetadataModules = new ArrayList<>();

    public List<MetadataModuleFeed> MetadataModuleFeeds = new ArrayList<>();

    public List<MetadataModuleFeedSql> MetadataModuleFeedSqls = new ArrayList<>();

    public List<MetadataModuleForum> MetadataModuleForums = new ArrayList<>();

    /**
     * The forum settings of a module, null when it has none.
     */
    public MetadataModuleForum getForumMetadata(long moduleId) {
        // When several entries share a ModuleId, the first one wins.
        for (MetadataModuleForum forum : MetadataModuleForums) {
            if (forum.ModuleId == moduleId) {
                return forum;
            }
        }
        return null;
    }

    public List<MetadataModuleTwitter> MetadataModuleTwitters = new ArrayList<>();

    // null = no ads
    public MetadataAd MetadataAd;

    /**
     * The Twitter settings of the module with that guid; null when it has none.
     */
    public MetadataModuleTwitter getTwitterMetadata(String moduleGuid) {
        // Every module needs a non-null Guid here. When several modules share the guid, the first
        // one with Twitter settings wins.
        for (MetadataModule module : MetadataModules) {
            if (module.Guid.equals(moduleGuid)) {
                for (MetadataModuleTwitter twitter : MetadataModuleTwitters) {
                    if (twitter.ModuleId == module.Id) {
                        return twitter;
                    }
                }
            }
        }
        return null;
    }

}
