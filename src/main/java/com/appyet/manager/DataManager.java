/*
 * Keeps the app's modules, feeds, forum settings and articles in a SQLite database with four
 * tables. It maps each row to and from the data classes of com.appyet.data. Inserts copy an
 * object's fields into ContentValues and write the new row id back into the object, so a module
 * must be inserted before its feeds and a feed before its articles. Reads walk a cursor through
 * the column helpers at the end, which turn absent or NULL columns into null, 0 or false.
 * importMetadata seeds the tables from the app's metadata; the other methods read or update rows
 * by module or article id.
 */
package com.appyet.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Forum;
import com.appyet.data.Module;
import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.appyet.metadata.MetadataModuleForum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's data store: modules, feeds and articles in SQLite.
 */
public class DataManager extends SQLiteOpenHelper {

    /**
     * File name of the database. SQLiteOpenHelper opens or creates it on the first
     * getReadableDatabase or getWritableDatabase call, not in the constructor.
     */
    public static final String DATABASE_NAME = "appyet.db";

    public DataManager(Context context) {
        // Schema version 1 with the default cursor factory. onCreate builds the tables when no
        // database file exists yet.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Booleans are INTEGER 0/1 columns, dates are INTEGER milliseconds, and enums are TEXT names;
     * every read and write in this class follows these conventions.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ModuleId auto-increments, but insertModule may also insert an explicit id, which
        // importMetadata does with the metadata's ids.
        db.execSQL("CREATE TABLE Module (ModuleId INTEGER PRIMARY KEY AUTOINCREMENT, Guid TEXT, Type TEXT, Name TEXT, GroupName TEXT,"
                + " Icon TEXT, StatusLabel TEXT, JsonData TEXT, Layout TEXT, SortOrder INTEGER DEFAULT 0, TabOrder INTEGER DEFAULT 0,"
                + " IsAdded INTEGER DEFAULT 0, IsStickyOnTop INTEGER DEFAULT 0, IsCreatedByUser INTEGER DEFAULT 0,"
                + " IsExplorable INTEGER DEFAULT 0, IsCheckable INTEGER DEFAULT 0, IsTab INTEGER DEFAULT 0)");
        // ModuleId links a feed to its module without a foreign key, so deleteModule removes
        // dependent rows itself. IsShowPubDate defaults to 1, matching Feed's field default.
        db.execSQL("CREATE TABLE Feed (FeedId INTEGER PRIMARY KEY AUTOINCREMENT, ModuleId INTEGER, Guid TEXT, Link TEXT, Title TEXT,"
                + " WebLink TEXT, FavIcon TEXT, FeedType TEXT, IsCreatedByUser INTEGER DEFAULT 0, IsTextRTL INTEGER DEFAULT 0,"
                + " IsOpenLinkExtBrowser INTEGER DEFAULT 0, IsModuleImageDefault INTEGER DEFAULT 0, IsShowPublisher INTEGER DEFAULT 0,"
                + " IsShowPubDate INTEGER DEFAULT 1)");
        // PubDate holds Date.getTime() milliseconds, and ArticleStatus holds the enum constant's
        // name.
        db.execSQL("CREATE TABLE FeedItem (FeedItemId INTEGER PRIMARY KEY AUTOINCREMENT, FeedId INTEGER, Guid TEXT, Title TEXT,"
                + " Link TEXT, Snippet TEXT, Thumbnail TEXT, Thumbnail1 TEXT, Thumbnail2 TEXT, ThumbnailMD5 TEXT, EnclosureLink TEXT,"
                + " EnclosureType TEXT, EnclosureDuration INTEGER, EnclosureCurrentPosition INTEGER, MediaUrl TEXT, PubDate INTEGER,"
                + " IsStar INTEGER DEFAULT 0, IsRead INTEGER DEFAULT 0, ArticleStatus TEXT)");
        // Keyed by the module's own id, so a module has at most one Forum row, and a second insert
        // for it fails.
        db.execSQL("CREATE TABLE Forum (ModuleId INTEGER PRIMARY KEY, IsViewImageOnTouch INTEGER DEFAULT 1,"
                + " IsTextRTL INTEGER DEFAULT 0, IsOpenLinkExtBrowser INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the modules of the app's metadata, and their feeds, that are not stored yet.
     */
    public void importMetadata(Metadata metadata) {
        // Counts every metadata module, including skipped ones, so positions keep the metadata
        // order. For example, with modules A, B and C where B is already stored, A gets 1 and C
        // gets 3.
        int sortOrder = 0;
        for (MetadataModule metadataModule : metadata.MetadataModules) {
            sortOrder++;
            // A module whose Guid is already stored is skipped with its feeds and forum row.
            // Running the import again therefore adds only new modules.
            if (!getModulesByGuid(metadataModule.Guid).isEmpty()) {
                continue;
            }
            Module module = new Module();
            // Keeps the metadata id as the row id, so the feeds and forum settings that refer to
            // metadataModule.Id match it. insertOrThrow throws if another row already holds that
            // id.
            module.setModuleId((long) metadataModule.Id);
            module.setGuid(metadataModule.Guid);
            module.setType(metadataModule.Type);
            module.setName(metadataModule.Name);
            module.setIcon(metadataModule.Icon);
            module.setIsTab(metadataModule.IsTab);
            module.setIsExplorable(metadataModule.IsExplorable);
            module.setSortOrder(sortOrder);
            // Imported modules start as added, so getExploreModules lists them.
            module.setIsAdded(true);
            insertModule(module);
            // Scans the whole metadata feed list once per inserted module, taking the feeds whose
            // ModuleId equals this module's metadata id.
            for (MetadataModuleFeed metadataFeed : metadata.MetadataModuleFeeds) {
                if (metadataFeed.ModuleId == metadataModule.Id) {
                    Feed feed = new Feed();
                    // After insertModule this id equals the metadata id, since it was inserted
                    // explicitly.
                    feed.setModuleId(module.getModuleId());
                    feed.setLink(metadataFeed.Link);
                    feed.setTitle(metadataFeed.Title);
                    insertFeed(feed);
                }
            }
            // A Forum row is written only when the metadata yields forum settings for this module
            // id.
            MetadataModuleForum metadataForum = metadata.getForumMetadata(metadataModule.Id);
            if (metadataForum != null) {
                ContentValues values = new ContentValues();
                values.put("ModuleId", module.getModuleId());
                values.put("IsViewImageOnTouch", metadataForum.IsViewImageOnTouch);
                values.put("IsTextRTL", metadataForum.IsTextRTL);
                values.put("IsOpenLinkExtBrowser", metadataForum.IsOpenLinkExtBrowser);
                // Written directly rather than through a helper, with a plain insertOrThrow that
                // fails if a Forum row for this id exists.
                getWritableDatabase().insertOrThrow("Forum", null, values);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Modules

    public List<Module> getModules() {
        // Returns every module, ordered by SortOrder, then ModuleId.
        return queryModules(null, null);
    }

    public Module getModule(long moduleId) {
        // ModuleId is the primary key, so the list holds at most one module; null when there is
        // none.
        List<Module> modules = queryModules("ModuleId = ?", new String[]{String.valueOf(moduleId)});
        return modules.isEmpty() ? null : modules.get(0);
    }

    public List<Module> getModulesByGuid(String guid) {
        // Returns the modules whose Guid matches exactly. importMetadata treats a non-empty result
        // as already imported.
        return queryModules("Guid = ?", new String[]{String.valueOf(guid)});
    }

    public void insertModule(Module module) {
        ContentValues values = new ContentValues();
        // The id is included only when set; otherwise SQLite's AUTOINCREMENT assigns one.
        if (module.getModuleId() != null) {
            values.put("ModuleId", module.getModuleId());
        }
        values.put("Guid", module.getGuid());
        values.put("Type", module.getType());
        values.put("Name", module.getName());
        values.put("GroupName", module.getGroupName());
        values.put("Icon", module.getIcon());
        values.put("StatusLabel", module.getStatusLabel());
        values.put("JsonData", module.getJsonData());
        values.put("Layout", module.getLayout());
        values.put("SortOrder", module.getSortOrder());
        values.put("TabOrder", module.getTabOrder());
        // Booleans are bound as 1 or 0 and read back through getBoolean.
        values.put("IsAdded", module.getIsAdded());
        values.put("IsStickyOnTop", module.getIsStickyOnTop());
        values.put("IsCreatedByUser", module.getIsCreatedByUser());
        values.put("IsExplorable", module.getIsExplorable());
        values.put("IsCheckable", module.getIsCheckable());
        values.put("IsTab", module.getIsTab());
        // insertOrThrow returns the new row id, or throws SQLException rather than returning -1.
        // The id goes back into the object so the caller can insert its feeds.
        module.setModuleId(getWritableDatabase().insertOrThrow("Module", null, values));
    }

    public void setModuleIsAdded(Long moduleId, boolean isAdded) {
        // Sets a single column; an unknown id changes no row.
        updateModule(moduleId, "IsAdded", isAdded);
    }

    public void updateModulesAdded(List<Long> moduleIds, boolean isAdded) {
        // Each id is its own UPDATE, and an empty list does nothing.
        for (Long moduleId : moduleIds) {
            setModuleIsAdded(moduleId, isAdded);
        }
    }

    public void updateModuleTab(Long moduleId, boolean isTab) {
        updateModule(moduleId, "IsTab", isTab);
    }

    public void updateModuleTabAndAdded(Long moduleId, boolean isTab, boolean isAdded) {
        // Two separate updates, one per column.
        updateModuleTab(moduleId, isTab);
        setModuleIsAdded(moduleId, isAdded);
    }

    /**
     * Renames a feed group and stores its feeds' module ids ({"ids":[...]}).
     */
    public void updateModuleGroup(Long moduleId, String name, String jsonData) {
        // Replaces both columns together; a null argument stores NULL.
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("JsonData", jsonData);
        updateModule(moduleId, values);
    }

    /**
     * Wraps a single boolean column into ContentValues for the update below.
     */
    private void updateModule(Long moduleId, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateModule(moduleId, values);
    }

    private void updateModule(Long moduleId, ContentValues values) {
        // Every module update ends here, matching by ModuleId and ignoring the count of rows
        // changed.
        getWritableDatabase().update("Module", values, "ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    /**
     * The modules the user has added, in their tab order: the rows of Explore's tab page.
     */
    public List<Module> getExploreModules() {
        // Filters in SQL, then re-sorts in memory by TabOrder. Collections.sort is stable, so
        // modules with equal TabOrder keep the query's SortOrder, ModuleId order. For example, tab
        // orders 2, 0, 0 put both 0s first in their original order.
        List<Module> modules = queryModules("IsAdded = 1", null);
        Collections.sort(modules, (a, b) -> Integer.compare(a.getTabOrder(), b.getTabOrder()));
        return modules;
    }

    /**
     * The tab order of the modules is their order in the list.
     */
    public void saveModuleOrder(List<Long> moduleIds) {
        // Position i becomes the TabOrder; for example, ids [7, 3, 9] get 0, 1 and 2. Modules not
        // in the list keep their old TabOrder.
        for (int i = 0; i < moduleIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("TabOrder", i);
            updateModule(moduleIds.get(i), values);
        }
    }

    /**
     * Deletes a module with its feeds and their articles, and its forum settings.
     */
    public void deleteModule(Long moduleId) {
        String[] args = {String.valueOf(moduleId)};
        // Articles go first because the subquery finds them through Feed rows. Deleting the feeds
        // first would leave their articles behind with no owner.
        getWritableDatabase().delete("FeedItem", "FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId = ?)", args);
        getWritableDatabase().delete("Feed", "ModuleId = ?", args);
        getWritableDatabase().delete("Forum", "ModuleId = ?", args);
        // The module row is removed last, after every row that refers to it.
        getWritableDatabase().delete("Module", "ModuleId = ?", args);
    }

    /**
     * Keeps the layout chosen for an article list: the layout of its module (Module.getLayout()).
     */
    public void updateFeedLayout(Long moduleId, String layout) {
        // The layout is kept on the module row, so all article lists of one module share it.
        ContentValues values = new ContentValues();
        values.put("Layout", layout);
        updateModule(moduleId, values);
    }

    /**
     * Every article list takes the default layout again.
     */
    public void resetFeedLayouts() {
        ContentValues values = new ContentValues();
        // No where clause, so every module's Layout becomes NULL, which queryModules reads back as
        // null.
        values.putNull("Layout");
        getWritableDatabase().update("Module", values, null, null);
    }

    private List<Module> queryModules(String selection, String[] args) {
        List<Module> modules = new ArrayList<>();
        // try-with-resources closes the cursor even when mapping throws. A null selection returns
        // all rows.
        try (Cursor c = getReadableDatabase().query("Module", null, selection, args, null, null, "SortOrder, ModuleId")) {
            while (c.moveToNext()) {
                Module module = new Module();
                // Each column goes through the helpers, so an absent or NULL column becomes null,
                // 0 or false instead of throwing.
                module.setModuleId(getLong(c, "ModuleId"));
                module.setGuid(getString(c, "Guid"));
                module.setType(getString(c, "Type"));
                module.setName(getString(c, "Name"));
                module.setGroupName(getString(c, "GroupName"));
                module.setIcon(getString(c, "Icon"));
                module.setStatusLabel(getString(c, "StatusLabel"));
                module.setJsonData(getString(c, "JsonData"));
                module.setLayout(getString(c, "Layout"));
                module.setSortOrder(getInt(c, "SortOrder"));
                module.setTabOrder(getInt(c, "TabOrder"));
                module.setIsAdded(getBoolean(c, "IsAdded"));
                module.setIsStickyOnTop(getBoolean(c, "IsStickyOnTop"));
                module.setIsCreatedByUser(getBoolean(c, "IsCreatedByUser"));
                module.setIsExplorable(getBoolean(c, "IsExplorable"));
                module.setIsCheckable(getBoolean(c, "IsCheckable"));
                module.setIsTab(getBoolean(c, "IsTab"));
                modules.add(module);
            }
        }
        return modules;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Forums

    /**
     * The local settings of a forum module, null when it has none.
     */
    public Forum getForum(Long moduleId) {
        try (Cursor c = getReadableDatabase().query("Forum", null, "ModuleId = ?", new String[]{String.valueOf(moduleId)}, null, null, null)) {
            // No row means no settings. Since ModuleId is the key, the first row is the only one.
            if (!c.moveToNext()) {
                return null;
            }
            Forum forum = new Forum();
            forum.setModuleId(getLong(c, "ModuleId"));
            forum.setIsViewImageOnTouch(getBoolean(c, "IsViewImageOnTouch"));
            forum.setIsTextRTL(getBoolean(c, "IsTextRTL"));
            forum.setIsOpenLinkExtBrowser(getBoolean(c, "IsOpenLinkExtBrowser"));
            return forum;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Feeds

    public List<Feed> getFeeds() {
        List<Feed> feeds = new ArrayList<>();
        // All feeds, ordered by FeedId, which follows insertion order under AUTOINCREMENT.
        try (Cursor c = getReadableDatabase().query("Feed", null, null, null, null, null, "FeedId")) {
            while (c.moveToNext()) {
                Feed feed = new Feed();
                feed.setFeedId(getLong(c, "FeedId"));
                feed.setModuleId(getLong(c, "ModuleId"));
                feed.setGuid(getString(c, "Guid"));
                feed.setLink(getString(c, "Link"));
                feed.setTitle(getString(c, "Title"));
                feed.setWebLink(getString(c, "WebLink"));
                feed.setFavIcon(getString(c, "FavIcon"));
                String feedType = getString(c, "FeedType");
                // NULL gives a null type. Text that names no FeedTypeEnum constant makes valueOf
                // throw IllegalArgumentException.
                feed.setFeedType(feedType == null ? null : Feed.FeedTypeEnum.valueOf(feedType));
                feed.setIsCreatedByUser(getBoolean(c, "IsCreatedByUser"));
                feed.setIsTextRTL(getBoolean(c, "IsTextRTL"));
                feed.setIsOpenLinkExtBrowser(getBoolean(c, "IsOpenLinkExtBrowser"));
                feed.setIsModuleImageDefault(getBoolean(c, "IsModuleImageDefault"));
                feed.setIsShowPublisher(getBoolean(c, "IsShowPublisher"));
                feed.setIsShowPubDate(getBoolean(c, "IsShowPubDate"));
                feeds.add(feed);
            }
        }
        return feeds;
    }

    public void insertFeed(Feed feed) {
        ContentValues values = new ContentValues();
        // A null module id is stored as NULL.
        values.put("ModuleId", feed.getModuleId());
        values.put("Guid", feed.getGuid());
        values.put("Link", feed.getLink());
        values.put("Title", feed.getTitle());
        values.put("WebLink", feed.getWebLink());
        values.put("FavIcon", feed.getFavIcon());
        // Stores the enum by name(), matching the valueOf in getFeeds.
        values.put("FeedType", feed.getFeedType() == null ? null : feed.getFeedType().name());
        values.put("IsCreatedByUser", feed.getIsCreatedByUser());
        values.put("IsTextRTL", feed.getIsTextRTL());
        values.put("IsOpenLinkExtBrowser", feed.getIsOpenLinkExtBrowser());
        values.put("IsModuleImageDefault", feed.getIsModuleImageDefault());
        values.put("IsShowPublisher", feed.getIsShowPublisher());
        values.put("IsShowPubDate", feed.getIsShowPubDate());
        // Writes the new FeedId back, which insertFeedItem needs through FeedItem.getFeed().
        feed.setFeedId(getWritableDatabase().insertOrThrow("Feed", null, values));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Articles

    public void insertFeedItem(FeedItem item) {
        ContentValues values = new ContentValues();
        // Requires the item's Feed to be set; a null Feed throws NullPointerException here.
        values.put("FeedId", item.getFeed().getFeedId());
        values.put("Guid", item.getGuid());
        values.put("Title", item.getTitle());
        values.put("Link", item.getLink());
        values.put("Snippet", item.getSnippet());
        values.put("Thumbnail", item.getThumbnail());
        values.put("Thumbnail1", item.getThumbnail1());
        values.put("Thumbnail2", item.getThumbnail2());
        values.put("ThumbnailMD5", item.getThumbnailMD5());
        values.put("EnclosureLink", item.getEnclosureLink());
        values.put("EnclosureType", item.getEnclosureType());
        values.put("EnclosureDuration", item.getEnclosureDuration());
        values.put("EnclosureCurrentPosition", item.getEnclosureCurrentPosition());
        values.put("MediaUrl", item.getMediaUrl());
        // The date is stored as milliseconds, and a null date stays NULL.
        values.put("PubDate", item.getPubDate() == null ? null : item.getPubDate().getTime());
        values.put("IsStar", item.getIsStar());
        values.put("IsRead", item.getIsRead());
        // Stores the status by name(), matching the valueOf in getFeedItemsBySql.
        values.put("ArticleStatus", item.getArticleStatus() == null ? null : item.getArticleStatus().name());
        item.setFeedItemId(getWritableDatabase().insertOrThrow("FeedItem", null, values));
    }

    public void setFeedItemIsRead(Long feedItemId, boolean isRead) {
        ContentValues values = new ContentValues();
        values.put("IsRead", isRead);
        // Touches only the IsRead column of that article; an unknown id changes nothing.
        getWritableDatabase().update("FeedItem", values, "FeedItemId = ?", new String[]{String.valueOf(feedItemId)});
    }

    /**
     * The stored articles of a feed, the newest first.
     */
    public List<FeedItem> getFeedItems(long feedId) {
        // The query has no placeholders, so the 0 arguments have no effect. Newest PubDate comes
        // first, with ties in FeedItemId order. SQLite sorts NULL lowest, so articles without a
        // date come last under DESC.
        return getFeedItemsBySql("SELECT * FROM FeedItem WHERE FeedId = " + feedId + " ORDER BY PubDate DESC, FeedItemId", 0, 0);
    }

    /**
     * Runs a query of the app's metadata over the stored articles; "@FeedGroupId" and "@StartDate" in it are replaced
     * by the arguments.
     */
    public List<FeedItem> getFeedItemsBySql(String sql, long feedGroupId, long startDate) {
        // Plain text replacement of every occurrence. For example, feedGroupId 12 turns
        // "@FeedGroupId" into 12. Both arguments are longs, so only digits and a sign can be
        // inserted.
        String query = sql.replace("@FeedGroupId", String.valueOf(feedGroupId)).replace("@StartDate", String.valueOf(startDate));
        // Loads all feeds once into a map, so each row gets its Feed by id without a query per
        // row. An article whose FeedId has no Feed row gets a null feed.
        Map<Long, Feed> feeds = new HashMap<>();
        for (Feed feed : getFeeds()) {
            feeds.put(feed.getFeedId(), feed);
        }
        List<FeedItem> items = new ArrayList<>();
        // Runs the query without bind arguments. Columns the query does not select read as null, 0
        // or false through the helpers.
        try (Cursor c = getReadableDatabase().rawQuery(query, null)) {
            while (c.moveToNext()) {
                FeedItem item = new FeedItem();
                item.setFeedItemId(getLong(c, "FeedItemId"));
                item.setFeed(feeds.get(getLong(c, "FeedId")));
                item.setGuid(getString(c, "Guid"));
                item.setTitle(getString(c, "Title"));
                item.setLink(getString(c, "Link"));
                item.setSnippet(getString(c, "Snippet"));
                item.setThumbnail(getString(c, "Thumbnail"));
                item.setThumbnail1(getString(c, "Thumbnail1"));
                item.setThumbnail2(getString(c, "Thumbnail2"));
                item.setThumbnailMD5(getString(c, "ThumbnailMD5"));
                item.setEnclosureLink(getString(c, "EnclosureLink"));
                item.setEnclosureType(getString(c, "EnclosureType"));
                Long duration = getLong(c, "EnclosureDuration");
                // Read as a long and narrowed with intValue, which keeps only the low 32 bits.
                item.setEnclosureDuration(duration == null ? null : duration.intValue());
                Long position = getLong(c, "EnclosureCurrentPosition");
                item.setEnclosureCurrentPosition(position == null ? null : position.intValue());
                item.setMediaUrl(getString(c, "MediaUrl"));
                Long pubDate = getLong(c, "PubDate");
                // Turns the stored milliseconds back into a Date; NULL stays null.
                item.setPubDate(pubDate == null ? null : new Date(pubDate));
                item.setIsStar(getBoolean(c, "IsStar"));
                item.setIsRead(getBoolean(c, "IsRead"));
                String status = getString(c, "ArticleStatus");
                // NULL gives a null status, and unknown text makes valueOf throw
                // IllegalArgumentException.
                item.setArticleStatus(status == null ? null : FeedItem.ArticleStatusEnum.valueOf(status));
                items.add(item);
            }
        }
        return items;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Columns a query may leave out read as null, 0 or false

    private static String getString(Cursor c, String column) {
        // getColumnIndex returns -1 for a column absent from the result set, which is mapped to
        // null instead of throwing.
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static Long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // Uses the same absent-or-NULL rule as getString, giving a boxed Long so callers can tell
        // NULL from 0.
        return index < 0 || c.isNull(index) ? null : c.getLong(index);
    }

    private static int getInt(Cursor c, String column) {
        // Absent or NULL reads as 0.
        Long value = getLong(c, column);
        return value == null ? 0 : value.intValue();
    }

    private static boolean getBoolean(Cursor c, String column) {
        // Any nonzero value is true. For example, 1 gives true, and 0 or NULL gives false.
        return getInt(c, column) != 0;
    }
}
