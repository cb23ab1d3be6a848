/*
 * Holds the per-module forum settings stored in the Forum table. DataManager.importMetadata writes
 * them from the metadata, and getForum reads them back.
 */
package com.appyet.data;

/**
 * The local settings of a forum module, one row of the Forum table.
 */
public class Forum {

    /**
     * Also the Forum table's primary key, so each module has at most one settings row.
     */
    private Long moduleId;
    private boolean isViewImageOnTouch;
    private boolean isTextRTL;
    private boolean isOpenLinkExtBrowser;

    public Long getModuleId() { return moduleId; }
    public void setModuleId(Long moduleId) { this.moduleId = moduleId; }
    public boolean getIsViewImageOnTouch() { return isViewImageOnTouch; }
    public void setIsViewImageOnTouch(boolean isViewImageOnTouch) { this.isViewImageOnTouch = isViewImageOnTouch; }
    public boolean getIsTextRTL() { return isTextRTL; }
    public void setIsTextRTL(boolean isTextRTL) { this.isTextRTL = isTextRTL; }
    public boolean getIsOpenLinkExtBrowser() { return isOpenLinkExtBrowser; }
    public void setIsOpenLinkExtBrowser(boolean isOpenLinkExtBrowser) { this.isOpenLinkExtBrowser = isOpenLinkExtBrowser; }
}
