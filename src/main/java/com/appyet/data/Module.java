/*
 * Holds one module row as plain fields. DataManager.queryModules builds it from the Module table,
 * and insertModule writes it. The ordering, added and tab flags drive which modules Explore lists
 * and in what order.
 */
package com.appyet.data;

/**
 * A module of the app (a feed, a forum, the explore screen, local media ...), one row of the Module table.
 */
public class Module {

    /**
     * When set before insertModule, that exact id is inserted. When null, SQLite's AUTOINCREMENT
     * picks one. Either way insertModule stores the resulting row id back here.
     */
    private Long moduleId;
    private String guid;
    private String type;
    private String name;
    private String groupName;
    private String icon;
    private String statusLabel;
    /**
     * For a feed group, DataManager.updateModuleGroup stores the member module ids here as
     * {"ids":[...]}.
     */
    private String jsonData;
    /**
     * Null means the default layout. DataManager.resetFeedLayouts sets it back to NULL on every
     * module.
     */
    private String layout;
    /**
     * importMetadata numbers modules 1, 2, 3... by their position in the metadata. queryModules
     * returns modules ordered by this value, then by ModuleId.
     */
    private int sortOrder;
    /**
     * saveModuleOrder writes each module's 0-based list index here, and getExploreModules sorts by
     * it.
     */
    private int tabOrder;
    /**
     * Only modules with this set are returned by getExploreModules. importMetadata sets it for
     * each module it inserts.
     */
    private boolean isAdded;
    private boolean isStickyOnTop;
    private boolean isCreatedByUser;
    private boolean isExplorable;
    private boolean isCheckable;
    private boolean isTab;

    public Module() {
    }

    public Long getModuleId() { return moduleId; }
    public void setModuleId(Long moduleId) { this.moduleId = moduleId; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getStatusLabel() { return statusLabel; }
    public void setStatusLabel(String statusLabel) { this.statusLabel = statusLabel; }
    public String getJsonData() { return jsonData; }
    public void setJsonData(String jsonData) { this.jsonData = jsonData; }
    public String getLayout() { return layout; }
    public void setLayout(String layout) { this.layout = layout; }
    public int getSortOrder() { return sortOrder; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public int getTabOrder() { return tabOrder; }
    public void setTabOrder(int tabOrder) { this.tabOrder = tabOrder; }
    public boolean getIsAdded() { return isAdded; }
    public void setIsAdded(boolean isAdded) { this.isAdded = isAdded; }
    public boolean getIsStickyOnTop() { return isStickyOnTop; }
    public void setIsStickyOnTop(boolean isStickyOnTop) { this.isStickyOnTop = isStickyOnTop; }
    public boolean getIsCreatedByUser() { return isCreatedByUser; }
    public void setIsCreatedByUser(boolean isCreatedByUser) { this.isCreatedByUser = isCreatedByUser; }
    public boolean getIsExplorable() { return isExplorable; }
    public void setIsExplorable(boolean isExplorable) { this.isExplorable = isExplorable; }
    public boolean getIsCheckable() { return isCheckable; }
    public void setIsCheckable(boolean isCheckable) { this.isCheckable = isCheckable; }
    public boolean getIsTab() { return isTab; }
    public void setIsTab(boolean isTab) { this.isTab = isTab; }
}
