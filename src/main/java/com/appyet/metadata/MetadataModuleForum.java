package com.appyet.metadata;

/**
 * The forum settings of a forum module.
 */
public class MetadataModuleForum {

    /**
     * Matched against MetadataModule.Id by Metadata.getForumMetadata.
     */
    public int ModuleId;

    // Board base URL, ending with "/"
    public String Url;

    // Path of the board's Tapatalk endpoint under Url
    public String ApiPath = "mobiquo/mobiquo.php";

    // HTML added to the head of the thread pages
    public String ExtraHTMLHeader;

    // The module shows the board's latest topics as a tab
    public boolean IsTimeline;

    /**
     * On by default; the two flags below default to off.
     */
    public boolean IsViewImageOnTouch = true;

    public boolean IsTextRTL;

    public boolean IsOpenLinkExtBrowser;

}
