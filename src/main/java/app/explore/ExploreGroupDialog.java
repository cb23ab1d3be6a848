/*
 * Shows a full-height bottom sheet where the user names a group and picks feed modules for it,
 * then saves the group as a module. onCreate caches the application context, onActivityCreated
 * themes the toolbar, name field and save button, wires the grid, and starts LoadItemsTask. That
 * task orders the modules and turns the Feed modules into selectable GroupItems plus a trailing
 * header in the background, then, on the main thread, pre-selects the edited group's members and
 * hands the list to the adapter through setupList. Taps flip an item's selected flag, and Save
 * runs SaveGroupTask, which updates the group named by moduleId or inserts a new one, then
 * dismisses and notifies the listener. setModuleId has to be called before the load task runs for
 * the dialog to open in edit mode.
 */
package app.explore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.view.ClearableEditText;
import com.appyet.view.FButton;
import com.appyet.view.GridSpacingDecoration;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import ads.banner.ThemeUtils;
import app.common.BackgroundTask;
import app.common.ForumTitles;
import app.explore.adapter.ExploreGroupAdapter;
import app.feed.model.FeedTypes;
import app.net.model.IdBatch;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExploreGroupDialog extends BottomSheetDialogFragment implements ObservableScrollViewCallbacks {
    public ApplicationContext appContext;
    public ObservableRecyclerView recyclerView;
    public ExploreGroupAdapter adapter;
    /**
     * Saved layout-manager scroll state, written by onSaveInstanceState, onViewStateRestored and
     * setupList on rotation, and applied by configureGrid to the next grid it builds.
     */
    public Parcelable listState;
    /**
     * -1 until onActivityCreated records the real orientation; onConfigurationChanged and onResume
     * compare against it to decide whether the grid must be rebuilt.
     */
    public int orientation = -1;
    /**
     * The same list that is handed to the adapter; the span lookup reads it, and while it is null
     * every position gets a span of 1.
     */
    public List<GroupItem> items;
    /**
     * One feed per module id, so when getFeeds returns several feeds for one module the last one
     * wins; Hashtable.put throws on a null key or value, which the load task's catch would log.
     */
    public Hashtable<Long, Feed> feedsByModuleId;
    public List<Module> modules = null;
    /**
     * Id of the group being edited; null means Save creates a new group instead of updating one.
     */
    public Long moduleId;
    public boolean isTablet;
    public DismissListener dismissListener;
    /**
     * Set by LoadItemsTask when a loaded module's id equals moduleId, and left unchanged when
     * there is no match.
     */
    public Module editingModule;

    /** Clear all existing ItemDecorations from the RecyclerView */
    public final void clearItemDecorations() {
        // Removing index 0 shrinks the count on each pass, so the loop ends once every decoration
        // is gone.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Picks the column count from the screen width in dp: under 600 gives 3, 600 to 899 gives 4,
     * and 900 or more gives 6. For example, 1080 px at density 2.625 is about 411 dp, which gives
     * 3 columns, and 1600 px at density 2 is 800 dp, which gives 4. Header, group and search rows
     * take the full width. The method removes all decorations at the end, so callers add spacing
     * afterwards.
     */
    public final void configureGrid() {
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();

        // Determine our sizes
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Determine our density so we can convert dp to real pixels
        float density = this.getResources().getDisplayMetrics().density;

        // Determine how wide our screen is
        float widthPx = outMetrics.widthPixels;
        float dpWidth = widthPx / density;
        isTablet = dpWidth >= 600;
        int spanWidth = isTablet ? 3 : 3;
        if (dpWidth >= 600 && dpWidth < 900) {
            spanWidth = 4;
        } else if (dpWidth >= 900) {
            spanWidth = 6;
        }

        // Final copy so the anonymous span lookup below can capture the computed count.
        final int spanCount = spanWidth;

        // Setup a LayoutManager that will evenly space things
        GridLayoutManager glm = new GridLayoutManager(appContext, isTablet ? spanCount : 3);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Determine if we should span the whole width
                if (items != null && position >= 0 && position < items.size()) {
                    GroupItem item = items.get(position);
                    // Of these types, only _HEADER is created in this class; such rows span every
                    // column so they sit alone on their row.
                    if (item.type != null && (item.type.equals("_HEADER") || item.type.equals("_GROUP") || item.type.equals("_SEARCH")))
                        return isTablet ? spanCount : 3;
                    // If we didn't match on anything above, default to a single column
                    return 1;
                }

                return 1;
            }
        });

        // The saved scroll state is applied to the new manager before it is attached to the list.
        if (listState != null)
            glm.onRestoreInstanceState(listState);
        recyclerView.setLayoutManager(glm);

        // Remove any item decorations
        clearItemDecorations();
    }

    /**
     * Items without a module id, such as the trailing _HEADER row, cannot be selected, so tapping
     * them does nothing.
     */
    public final void toggleItem(int position) {
        GroupItem item = adapter.getItem(position);
        if (item.moduleId == null)
            return;

        item.selected = !item.selected;

        adapter.refreshItem(item);
    }
    
    public final void onItemLongClicked(int position) {
        
    }

    public final void setupClickListeners() {
        // A tap toggles selection; the long-click handler returns true so the event counts as
        // consumed.
        ItemClickSupport.from(recyclerView).setOnItemClickListener(
                (recyclerView, position, v) -> {
                    toggleItem(position);
                });

        ItemClickSupport.from(recyclerView).setOnItemLongClickListener(
                (recyclerView, position, v) -> {
                    onItemLongClicked(position);
                    return true;
                });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Read by both background tasks, so it must be set before the dialog's views are created.
     */
    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }
    
    /**
     * Does nothing while detached from an activity. The grid is rebuilt only when the list has no
     * layout manager yet or the orientation changed, and 3 dp spacing with zero header offsets is
     * added after each rebuild. The adapter is created once, using the circle item layout when the
     * icon-shape preference is 1 and the square layout otherwise, and is attached if the list has
     * none.
     */
    public final void setupList(boolean isOrientationChange) {
        if (getActivity() == null)
            return;
        // First save our current scroll/position so we can restore it
        if (isOrientationChange && this.recyclerView.getLayoutManager() != null) {
            // Captured before configureGrid replaces the layout manager, so the rebuilt grid keeps
            // the scroll position.
            this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (this.recyclerView.getLayoutManager() == null || isOrientationChange) {
            // Setup our grid
            configureGrid();

            int spacing = DimensionUtils.dpToPx(this.appContext, 3);
            int headerHeight = DimensionUtils.dpToPx(this.appContext, 0);

            this.recyclerView.addItemDecoration(
                    new GridSpacingDecoration(spacing, headerHeight, headerHeight));
        }

        // Setup my adapter if it hasn't been setup yet
        if (this.adapter == null || this.recyclerView.getAdapter() == null) {
            // Setup the adapter if it isn't already setup
            if (this.adapter == null) {
                // Starts with an empty list; the loaded items arrive later through setItems in
                // LoadItemsTask.onPostExecute.
                this.adapter = new ExploreGroupAdapter(
                        this.appContext,
                        this,
                        new ArrayList<>(),
                        this.appContext.preferences.getIconShape() == 1 ? R.layout.explore_home_list_item_circle : R.layout.explore_home_list_item_square);
            }

            // If we don't have an adapter setup yet then do that now
            if (this.recyclerView.getAdapter() == null && this.adapter != null) {
                this.recyclerView.setAdapter(this.adapter);
            }
        }
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // All view setup, including starting LoadItemsTask at the end, runs inside one try, so a
        // failure is only logged and leaves the remaining steps undone.
        try {
            View v = getView();

            // Setup toolbar
            Toolbar toolbar = v.findViewById(R.id.explore_channel_group_toolbar);
            toolbar.setBackgroundColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor));
            // Title colour is whichever contrast colour getContrastColorForHex picks for the
            // action-bar background.
            toolbar.setTitleTextColor(ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor));

            // A white contrast colour gets the light arrows, anything else the dark ones; on API
            // 17 and above in RTL the arrow points right instead of left.
            if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl())
                    toolbar.setNavigationIcon(R.drawable.arrow_right_light);
                else
                    toolbar.setNavigationIcon(R.drawable.arrow_left_light);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl())
                    toolbar.setNavigationIcon(R.drawable.arrow_right_dark);
                else
                    toolbar.setNavigationIcon(R.drawable.arrow_left_dark);
            }

            ClearableEditText groupName = getView().findViewById(R.id.explore_channel_group_name);
            // In RTL layouts the clear icon sits on the left, at the end of the text.
            if (appContext.isRtl()) {
                groupName.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                groupName.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Set color based on theme
            if (appContext.themeManager.isDarkTheme()) {
                groupName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            } else {
                groupName.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            

            FButton save = v.findViewById(R.id.explore_channel_group_save);
            save.setButtonColor(appContext.themeManager.getAccentColor());
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClearableEditText groupName = getView().findViewById(R.id.explore_channel_group_name);

                    // The name is trimmed, so a name of only spaces counts as empty, shows the
                    // required error, and saves nothing.
                    String name = groupName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        groupName.setError(getString(R.string.required));
                        return;
                    }

                    // The task reads the selection from the adapter's current items when it runs.
                    new SaveGroupTask(name).execute();
                }
            });

            
            // Init orientation instance variable
            this.orientation = this.getActivity().getResources().getConfiguration().orientation;

            // Setup our recycler view
            this.recyclerView = v.findViewById(R.id.home_recycler);
            // The list is promised a size that does not depend on its contents, so adapter changes
            // need not remeasure it.
            this.recyclerView.setHasFixedSize(true);

            
            // Setup our click listeners
            this.setupClickListeners();

            // Register the scrollview callbacks
            this.recyclerView.setScrollViewCallbacks(this);

            this.recyclerView.setVerticalFadingEdgeEnabled(false);

            // Set the background color according to the theme
            if (this.appContext.themeManager.isDarkTheme()) {
                // Dark themes get the dark main background and light themes the light card
                // background.
                v.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                v.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            }

            // Load the items
            new LoadItemsTask().execute();

        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the theme again on every change, but rebuilds the grid only when the orientation
        // differs, passing true so the scroll position is saved first.
        try {
            // Update our theme
            ThemeUtils.applyTheme(this.getActivity());

            if (this.orientation != newConfig.orientation) {
                // Update the orientation instance variable
                this.orientation = newConfig.orientation;

                // Update the layout
                setupList(true);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later lifecycle method, including onCreateView, relies on appContext being set
        // here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the sheet is shown it opens fully expanded and skips the collapsed state; dragging
        // is turned off so that drags move the grid rather than the sheet, while the sheet can
        // still be hidden.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the material library's container that holds the sheet
                // content.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setDraggable(false);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.explore_channel_group_list, null);

        // Set color on the tag bar
        v.findViewById(R.id.group_bar_tag).setBackgroundColor(appContext.themeManager.getPrimaryColor());

        return v;
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the orientation changed while paused, setupList(false) reuses any existing layout
        // manager and only attaches the adapter, and then the new orientation is recorded.
        setMenuVisibility(true);
        // If the orientation changed......
        if (this.orientation != this.getActivity().getResources().getConfiguration().orientation) {
            setupList(false);

            // Update our orientation
            this.orientation = this.getActivity().getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under LIST_STATE_KEY and read back in onViewStateRestored into listState.
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", this.listState);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        
    }

    /**
     * Any lifting or cancelled touch on the list hides the soft keyboard from whichever view holds
     * focus; with no focused view nothing is hidden.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        //hide keyboard if up motion
        InputMethodManager inputManager = (InputMethodManager)
                appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getActivity().getCurrentFocus();
        if (view != null)
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }
    
    /**
     * Gathers the module ids of selected items, in list order, into an IdBatch that Gson stores as
     * the group's JSON. With moduleId set, the existing group gets the new name and members;
     * otherwise a new module is inserted and kept in module.
     */
    public class SaveGroupTask extends BackgroundTask<Void, Void, Void> {
        public String groupName;

        public Module module;

        public SaveGroupTask(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public Void doInBackground(Void... voids) {
            IdBatch idBatch = new IdBatch();
            idBatch.ids = new ArrayList<>();
            for (GroupItem item : adapter.getItems()) {
                if (item.selected && item.moduleId != null)
                    idBatch.ids.add(item.moduleId);
            }
            
            // Edit path: the save button has already rejected blank names, so only the name and
            // member list are written.
            if (moduleId != null) {
                appContext.dataManager.updateModuleGroup(moduleId, groupName, new Gson().toJson(idBatch));
                return null;
            }

            if (TextUtils.isEmpty(groupName))
                return null;

            // A new group is a checkable, explorable, added tab in group CreatedByUser with sort
            // order 0 and guid "FeedGroup:" plus its name, so a group named News gets the guid
            // FeedGroup:News, and two groups with the same name share a guid.
            module = new Module();
            module.setType("FeedGroup");
            module.setName(groupName);
            module.setGroupName("CreatedByUser");
            module.setSortOrder(0);
            module.setGuid("FeedGroup:" + groupName);
            module.setIcon(null);
            module.setIsCheckable(true);
            module.setIsExplorable(true);
            module.setIsAdded(true);
            module.setIsTab(true);
            module.setIsCreatedByUser(true);
            module.setJsonData(new Gson().toJson(idBatch));

            appContext.dataManager.insertModule(module);

            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPreExecute() {

        }

        /**
         * The dialog is dismissed first, then the listener is told, so the caller can reload its
         * own lists.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            dismiss();

            if (dismissListener != null)
                dismissListener.dismiss();
        }
    }
    
    /**
     * Builds the item list off the main thread and hands it to the UI in onPostExecute; the field
     * loadedItems carries the result between the two.
     */
    public class LoadItemsTask extends BackgroundTask<Void, Void, Void> {
        public List<GroupItem> loadedItems;

        @Override
        public void onPreExecute() {
            // When the adapter already exists but is detached, it is attached here, and the grid
            // is built if the list has none. On a first load the adapter is still null, and
            // setupList in onPostExecute creates it.
            super.onPreExecute();

            // If we don't have an adapter setup yet then do that now
            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);
                // Setup the layout manager if we need to
                if (recyclerView.getLayoutManager() == null)
                    configureGrid();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Get all the modules
                List<Module> allModules = appContext.dataManager.getModules();

                // Finds the group being edited; with moduleId null no module matches, because
                // equals(null) is false.
                for (Module m : allModules) {
                    if (m.getModuleId().equals(moduleId)) {
                        editingModule = m;
                        break;
                    }
                }

                // Index the feeds by module id
                List<Feed> allFeeds = appContext.dataManager.getFeeds();
                // The table is reused across loads and emptied first so stale feeds do not linger.
                if (feedsByModuleId == null)
                    feedsByModuleId = new Hashtable<>();
                else
                    feedsByModuleId.clear();

                if (allFeeds != null) {
                    for (Feed f : allFeeds) {
                        feedsByModuleId.put(f.getModuleId(), f);
                    }
                }

                Hashtable<String, Module> moduleHash = new Hashtable<String, Module>();
                for (Module m : allModules) {
                    moduleHash.put(m.getGuid(), m);
                }

                // Put feeds at the front and tabs at the back
                List<Module> tabModules = new ArrayList<Module>();
                List<Module> feedModules = new ArrayList<Module>();
                List<Module> stickyModules = new ArrayList<>();
                List<Module> nonStickyModules = new ArrayList<>();
                for (Module m : allModules) {
                    if (m.getType().equals("Feed")) {
                        feedModules.add(m);
                    } else {
                        tabModules.add(m);
                    }
                }
                modules = new ArrayList<>();
                for (Module m : tabModules) {
                    // The placeholder whose guid equals ExploreFeedModuleGuid is replaced by every
                    // feed module, each given the placeholder's group name; other placeholders are
                    // dropped, and user-created modules are left out so that groups are not
                    // offered as members of groups.
                    if (m.getType().equals("Placeholder")) {
                        if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null
                                && m.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
                            for (Module feedModule : feedModules) {
                                feedModule.setGroupName(m.getGroupName());
                                modules.add(feedModule);
                            }
                            feedModules.clear();
                        }
                    } else {
                        if (!m.getIsCreatedByUser())
                            modules.add(m);
                    }
                }
                // Without a matching placeholder, the feed modules go to the front of the list.
                if (feedModules.size() > 0) {
                    modules.addAll(0, feedModules);
                    feedModules.clear();
                }
                // Stable split: modules that are sticky on top or not yet added come first, and
                // the rest follow, each side keeping its order. For example, [A added, B not
                // added, C sticky] becomes [B, C, A].
                for (Module m : modules) {
                    if (m.getIsStickyOnTop())
                        stickyModules.add(m);
                    else if (!m.getIsAdded())
                        stickyModules.add(m);
                    else
                        nonStickyModules.add(m);
                }

                modules.clear();
                modules.addAll(stickyModules);
                modules.addAll(nonStickyModules);

                // Only Feed modules become items, and the list always ends with a _HEADER row with
                // no module id, which spans the full row and cannot be selected.
                loadedItems = new ArrayList<>();
                if (modules != null && modules.size() > 0) {
                    // Build our item list
                    for (int i = 0; i < modules.size(); i++) {
                        Module module = modules.get(i);

                        // Within this branch a missing icon becomes feed.webp, and a .png icon
                        // name is rewritten to .webp, so rss.png becomes rss.webp.
                        if (module.getType().equals("Feed")) {
                            // Set a default icon, or convert png icons to webp
                            if (module.getIcon() == null)
                            {
                                if (module.getType().equals("Feed"))
                                    module.setIcon("feed.webp");
                                else if (module.getType().equals("Downloads"))
                                    module.setIcon("download.webp");
                                else if (module.getType().equals("Sync"))
                                    module.setIcon("sync_now.webp");
                                else if (module.getType().equals("Themes"))
                                    module.setIcon("switch_theme.webp");
                                else if (module.getType().equals("Settings"))
                                    module.setIcon("settings.webp");
                                else if (module.getType().equals("Explore"))
                                    module.setIcon("explore.webp");
                                else if (module.getType().equals("Media"))
                                    module.setIcon("media_player.webp");
                                else
                                    module.setIcon("feed.webp");
                            } else if (module.getIcon().endsWith(".png")) {
                                module.setIcon(module.getIcon().replace(".png", ".webp"));
                            }
                            // May be null when no feed is stored for the module.
                            Feed feed = feedsByModuleId.get(module.getModuleId());
                            ArrayList<String> imageUrls = appContext.getIconUrls(module, feed, FeedTypes.IconStyle.Launcher);
                            // Titles are localized, and every item starts unselected until
                            // onPostExecute marks the edited group's members.
                            GroupItem item = new GroupItem(ForumTitles.localize(appContext, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(), imageUrls, false);
                            loadedItems.add(item);
                        }
                    }
                }
                // Add special header
                loadedItems.add(new GroupItem("", null, "_HEADER", null, null, "_HEADER", null, false));
            } catch (Exception ex) {
                // loadedItems keeps whatever was built before the failure, or stays null if the
                // failure came before the list was created, and then no trailing header is added.
                PixelLog.logException(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Skips all UI work if the dialog was detached while loading.
                if (!ExploreGroupDialog.this.isAdded()) {
                    return;
                }

                if (editingModule != null) {
                    ClearableEditText groupName = getView().findViewById(R.id.explore_channel_group_name);
                    groupName.setText(ForumTitles.localize(appContext, editingModule.getName()));

                    // The saved JSON is read back as an IdBatch; Gson returns null for null or
                    // empty text, and then nothing is pre-selected.
                    IdBatch idBatch = new Gson().fromJson(editingModule.getJsonData(), IdBatch.class);
                    if (idBatch != null) {
                        for (Long id : idBatch.ids) {
                            // Null ids are skipped, and ids with no matching item are ignored;
                            // only the first item with a matching id is marked.
                            if (id == null) continue;

                            for (GroupItem item : loadedItems) {
                                if (item.moduleId != null && item.moduleId.equals(id)) {
                                    item.selected = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                
                // Assigned before setupList so the grid's span lookup already sees the full-width
                // rows.
                items = loadedItems;
                
                setupList(false);
                
                if (adapter != null) {
                    adapter.setItems(loadedItems);
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
    }
    
    public class GroupItem {
        public String title;
        public String statusLabel;
        public String type;
        /**
         * Null for the _HEADER row, which toggleItem and SaveGroupTask both skip.
         */
        public Long moduleId;
        public List<String> imageUrls;
        /**
         * Flipped by toggleItem, set from the edited group in onPostExecute, and read by
         * SaveGroupTask.
         */
        public boolean selected;
        public String guid;


        public GroupItem(String title, String statusLabel, String type, Long moduleId, String moduleIcon, String guid, List<String> imageUrls, boolean selected) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.imageUrls = imageUrls;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.selected = selected;
        }
    }
    
    /**
     * Called after a save completes and the dialog has been dismissed.
     */
    public interface DismissListener {
        void dismiss();
    }
}
