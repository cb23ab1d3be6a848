/*
 * Shows a bottom sheet with a grid of app modules that the user can tick, and reports the ticked
 * state back through a listener. onActivityCreated wires up the views and starts LoadModulesTask.
 * The task reads modules and feeds in the background, orders and filters them into ModuleItem
 * rows, and in onPostExecute stores them in items and passes them to the adapter. The grid's span
 * lookup reads the same items list, so group and header rows span the full width. Tapping a row
 * toggles its checked flag. setModuleTypeFilter must be called before the task runs, because the
 * loader iterates the filter.
 */
package app.explore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.view.FButton;
import com.appyet.view.GridSpacingDecoration;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.bima.app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.explore.adapter.ModuleSelectorAdapter;
import app.feed.model.FeedTypes;
import app.util.DimensionUtils;
import app.util.PixelLog;
import ads.banner.ThemeUtils;
import app.common.BackgroundTask;
import app.common.ForumTitles;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ModuleSelectorFragment extends BottomSheetDialogFragment {
    /**
     * Filled and reordered by the background task; holds the final ordered modules before
     * filtering by type.
     */
    public List<com.appyet.data.Module> modules = null;

    /**
     * Keyed by module id and reused across loads; when several feeds share a module id, the last
     * one put replaces the earlier ones.
     */
    public Hashtable<Long, Feed> feedsByModuleId;
    /**
     * When true, the select button is shown and reports the items. When false, the items are
     * reported on dismiss instead.
     */
    public boolean selectMode = false;
    /**
     * A module becomes a row only when its type equals one of these strings.
     */
    public List<String> moduleTypeFilter;

    /**
     * Starts at -1 and is set in onActivityCreated; onResume and onConfigurationChanged compare it
     * with the current orientation.
     */
    public int orientation = -1;
    public ModuleSelectorAdapter adapter;
    /**
     * Saved grid scroll state; configureGrid restores it onto the new layout manager.
     */
    public Parcelable listState;

    public ApplicationContext appContext;
    public ObservableRecyclerView recyclerView;
    /**
     * The same list handed to the adapter; the span lookup indexes into it by adapter position.
     */
    public List<ModuleItem> items;
    public FButton selectButton;
    public ModuleSelectionListener listener;
    /**
     * Set by configureGrid from the screen width in dp and read later by the span lookup.
     */
    public boolean isTablet;


    /**
     * With refresh true, saves the scroll state and rebuilds the grid so the span count is
     * recomputed. With refresh false, it only creates the layout manager or adapter when they are
     * missing.
     */
    private void applyLayout(boolean refresh) {
        if (getActivity() == null) {
            return;
        }

        // The state is captured before configureGrid replaces the layout manager, so configureGrid
        // can restore it.
        if (refresh && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (recyclerView.getLayoutManager() == null || refresh) {
            // configureGrid ends by removing every decoration, so adding the spacing after it
            // leaves exactly one and repeated rebuilds do not stack gaps.
            configureGrid();
            int gridSpacing = DimensionUtils.dpToPx(appContext, 3);
            int statusBarSpacing = DimensionUtils.dpToPx(appContext, 0);
            recyclerView.addItemDecoration(new GridSpacingDecoration(gridSpacing, statusBarSpacing, statusBarSpacing));
        }

        // The adapter starts empty and is filled in onPostExecute; an icon shape preference of 1
        // selects the circle row layout and any other value the square one.
        if (adapter == null || recyclerView.getAdapter() == null) {
            if (adapter == null)
                adapter = new ModuleSelectorAdapter(appContext, new ArrayList<ModuleItem>(), appContext.preferences.getIconShape() == 1 ? R.layout.explore_home_list_item_circle : R.layout.explore_home_list_item_square);

            if (recyclerView.getAdapter() == null) {
                if (adapter != null)
                    recyclerView.setAdapter(adapter);
            }
        }
    }
    /**
     * Loads and arranges the modules off the main thread; as an inner class it writes the
     * fragment's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadModulesTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Built in doInBackground and read in onPostExecute; it stays null if an exception occurs
         * before it is assigned.
         */
        public List<ModuleItem> result;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Attaches the still-empty adapter so the grid shows blank until the load finishes.
            if (recyclerView.getAdapter() == null) {
                // empty screen till list is loaded and then refresh

                if (adapter != null) {
                    recyclerView.setAdapter(adapter);
                    if (recyclerView.getLayoutManager() == null) {
                        configureGrid();
                    }
                }
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                List<com.appyet.data.Module> allmodules = appContext.dataManager.getModules();
                List<Feed> feeds = appContext.dataManager.getFeeds();

                // The existing table is cleared rather than replaced, so any holder of the
                // reference sees the fresh contents.
                if(feedsByModuleId == null){
                    feedsByModuleId = new Hashtable<>();
                }else{
                    feedsByModuleId.clear();
                }

                if(feeds != null){
                    for(Feed feed : feeds){
                        feedsByModuleId.put(feed.getModuleId(), feed);
                    }
                }

                final Hashtable<String, com.appyet.data.Module> allSupportedAuxModules = new Hashtable<>();
                for (com.appyet.data.Module module : allmodules) {
                    allSupportedAuxModules.put(module.getGuid(), module);
                }

                // load aux modules
                List<com.appyet.data.Module> auxModules = new ArrayList<>();
                List<com.appyet.data.Module> feedAuxModules = new ArrayList<>();
                List<com.appyet.data.Module> feedGroupAuxModules = new ArrayList<>();
                List<com.appyet.data.Module> forumAuxModules = new ArrayList<>();
                List<com.appyet.data.Module> stickedModules = new ArrayList<>();
                List<com.appyet.data.Module> selectedModules = new ArrayList<>();

                for (com.appyet.data.Module module : allmodules) {
                    if (!module.getType().equals("FeedQuery")){
                        module.getType().equals("FeedGroup");
                    }
                    // Partitions modules: Feed and FeedGroup go to the feed bucket and Forum to
                    // the forum bucket. Every other type, Placeholder included, stays in
                    // auxModules in its original order.
                    if (module.getType().equals("Feed") || module.getType().equals("FeedGroup")) {
                        feedAuxModules.add(module);
                    } else if (module.getType().equals("Forum")) {
                        forumAuxModules.add(module);
                    } else {
                        auxModules.add(module);
                    }
                }

                modules = new ArrayList<>();
                for (com.appyet.data.Module module : auxModules) {
                    // A Placeholder whose guid matches a configured explore guid marks where that
                    // bucket is spliced in; the placeholder itself is never added. For example,
                    // [Settings, Placeholder(feed guid), Downloads] with feeds F1 and F2 becomes
                    // [Settings, F1, F2, Downloads], and F1 and F2 take the placeholder's group
                    // name.
                    if (module.getType().equals("Placeholder")) {
                        if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null && module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
                            for (com.appyet.data.Module auxModule : feedAuxModules) {
                                auxModule.setGroupName(module.getGroupName());
                                modules.add(auxModule);
                            }
                            // Emptying the bucket keeps the splice from happening a second time
                            // when the leftovers are prepended below.
                            feedAuxModules.clear();
                            feedGroupAuxModules.clear();
                        }
                        if (appContext.metadata.MetadataSetting.ExploreForumModuleGuid != null && module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreForumModuleGuid)) {
                            for (com.appyet.data.Module auxModule : forumAuxModules) {
                                auxModule.setGroupName(module.getGroupName());
                                modules.add(auxModule);
                            }
                            forumAuxModules.clear();
                        }
                    } else {
                        // Non-placeholder modules created by the user are left out.
                        if (!module.getIsCreatedByUser()) {
                            modules.add(module);
                        }
                    }
                }

                // Buckets that no placeholder claimed go to the front. Forums are prepended after
                // feeds and so end up first: feeds [F1], forums [R1] and modules [S] give [R1, F1,
                // S].
                if (feedAuxModules.size() > 0) {
                    modules.addAll(0, feedAuxModules);
                    feedAuxModules.clear();
                }
                if (forumAuxModules.size() > 0) {
                    modules.addAll(0, forumAuxModules);
                    forumAuxModules.clear();
                }

                // A stable two-way split that keeps relative order. Sticky modules and modules not
                // yet added go first, and added non-sticky modules go after.
                for (com.appyet.data.Module module : modules) {
                    if (module.getIsStickyOnTop()) {
                        stickedModules.add(module);
                    } else {
                        if (!module.getIsAdded()){
                            stickedModules.add(module);
                        }else{
                            selectedModules.add(module);
                        }
                    }
                }

                modules.clear();
                modules.addAll(stickedModules);
                modules.addAll(selectedModules);

                result = new ArrayList<>();

                // The leading group row uses the channel string as its title, has no module id so
                // it cannot be toggled, and spans the whole row.
                result.add(new ModuleItem(appContext.getResources().getString(R.string.channel), "", _GROUP, null, null, _GROUP, false, null, false, false));

                ModuleItem lastModuleItem = null;

                if (modules != null && modules.size() > 0) {
                    for (int i = 0; i < modules.size(); i++) {
                        com.appyet.data.Module module = modules.get(i);
                        boolean exists = false;
                        // There is no break, so a type listed twice in the filter still counts
                        // once.
                        for (String type: moduleTypeFilter){
                            if(type.equals(module.getType())){
                                exists = true;
                            }
                        }

                        if(!exists){
                            continue;
                        }

                        // A missing icon is chosen by type, and unknown types fall back to the
                        // feed icon.
                        if (module.getIcon() == null) {
                            if (module.getType().equals("Feed")) {
                                module.setIcon("feed.webp");
                            } else if (module.getType().equals("Downloads")) {
                                module.setIcon("download.webp");
                            } else if (module.getType().equals("Sync")) {
                                module.setIcon("sync_now.webp");
                            } else if (module.getType().equals("Themes")) {
                                module.setIcon("switch_theme.webp");
                            } else if (module.getType().equals("Settings")) {
                                module.setIcon("settings.webp");
                            } else if (module.getType().equals("Explore")) {
                                module.setIcon("explore.webp");
                            } else if (module.getType().equals("Media")) {
                                module.setIcon("media_player.webp");
                            } else if (module.getType().equals("Local.Video")) {
                                module.setIcon("video.webp");
                            } else if (module.getType().equals("Local.Audio")) {
                                module.setIcon("audio.webp");
                            } else if (module.getType().equals("Local.Image")) {
                                module.setIcon("image.webp");
                            } else {
                                module.setIcon("feed.webp");
                            }
                        } else {
                            // Existing .png names are rewritten, for example "news.png" becomes
                            // "news.webp".
                            if (module.getIcon().endsWith(".png")) {
                                module.setIcon(module.getIcon().replace(".png", ".webp"));
                            }
                        }

                        // The lookup returns null for modules without a feed, and that null is
                        // passed on to getIconUrls.
                        Feed feed = feedsByModuleId.get(module.getModuleId());
                        ArrayList<String> imageUrls = appContext.getIconUrls(module, feed, FeedTypes.IconStyle.Launcher);
                        // checked starts as the module's added flag.
                        ModuleItem moduleItem = new ModuleItem(ForumTitles.localize(appContext, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(), module.getIsStickyOnTop(), imageUrls, module.getIsAdded(), module.getIsAdded() && module.getIsTab());

                        result.add(moduleItem);
                        lastModuleItem = moduleItem;
                    }

                    // Only the last row that passed the type filter is highlighted.
                    if(lastModuleItem != null){
                        lastModuleItem.isHighlighted = true;
                    }
                }

                // A trailing full-width header row with an empty title and no module id.
                result.add(new ModuleItem("", null, _HEADER, null, null, _HEADER, false, null, false, false));

            } catch (Exception ex) {
                PixelLog.logException(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The fragment may have been detached while loading; in that case the views are
                // left untouched.
                if (!isAdded())
                    return;

                // items is assigned before the adapter update, so the span lookup and the adapter
                // index the same rows.
                items = this.result;
                applyLayout(false);

                if (adapter != null) {
                    adapter.updateItems(this.result);
                }

            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
    }

    /**
     * Row-type markers for the span lookup; the group and header rows also use them as their guid.
     */
    public static final String _HEADER = "_HEADER";
    public static final String _GROUP = "_GROUP";
    public static final String _SEARCH = "_SEARCH";

    /**
     * Receives the whole row list, header and group rows included; callers read each item's
     * checked flag.
     */
    public interface ModuleSelectionListener{
        void onModulesSelected(List<ModuleItem> modules);
    }

    /**
     * Only the title, images, type, module id, icon name and checked flag are kept; checked starts
     * from isAdded.
     */
    public class ModuleItem {
        public List<String> imageUrls;
        public String title, iconName, type;
        public Long moduleId;
        public boolean checked;
        public boolean isHighlighted;

        public ModuleItem(String title, String statusLabel, String type, Long moduleId, String iconName, String guid, boolean isStickyOnTop, List<String> imageUrls, boolean isAdded, boolean isTab) {
            this.title = title;
            this.imageUrls = imageUrls;
            this.type = type;
            this.moduleId = moduleId;
            this.iconName = iconName;
            this.checked = isAdded;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity; every later step reads services through appContext.
        appContext = ((ApplicationContext) getActivity().getApplicationContext());
    }

    public void setModuleTypeFilter(List<String> types){
        moduleTypeFilter = types;
    }

    public void setListener(ModuleSelectionListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_selector_list, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When shown, the sheet opens fully expanded, skips the collapsed state and cannot be
        // dragged. design_bottom_sheet is the material container view that wraps the content.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior  behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
                behavior.setDraggable(false);
            }
        });

        return dialog;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Same key that onSaveInstanceState writes; configureGrid applies the restored state.
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }

    /**
     * The whole setup sits in a try block, so a failure is logged and no load starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            View layout = getView();

            View selectFrame = layout.findViewById(R.id.module_selector_select_frame);
            // The select frame appears only in select mode.
            selectFrame.setVisibility(selectMode ? View.VISIBLE : View.GONE);

            orientation = getActivity().getResources().getConfiguration().orientation;
            recyclerView = layout.findViewById(R.id.home_recycler);

            recyclerView.setHasFixedSize(true);
            // recyclerView must be assigned before the click support is attached to it.
            setupItemClicks();

            recyclerView.setVerticalFadingEdgeEnabled(false);

            if (this.appContext.themeManager.isDarkTheme()) {
                layout.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                layout.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            }

            selectButton = layout.findViewById(R.id.module_selector_select);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode the items are reported here; onDismiss then skips its report
                    // because selectMode is true, so the listener fires once.
                    if(isSelectMode() && getListener() != null && getAdapter() != null){
                        getListener().onModulesSelected(getAdapter().getItems());
                    }
                    ModuleSelectorFragment.this.dismiss();
                }
            });

            // Started last so that recyclerView exists when onPreExecute touches it.
            LoadModulesTask task = new LoadModulesTask();
            task.execute();
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Removes the decoration at index 0 until none remain.
     */
    private void removeItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0){
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Column count comes from the width in dp (widthPixels / density): under 600 gives 3, from 600
     * up to 899 gives 4, and 900 or more gives 6. For example, 1080 px at density 2.625 is about
     * 411 dp, so 3 columns.
     */
    private void configureGrid() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;

        isTablet = dpWidth >= 600;

        boolean isVeryLarge = dpWidth >= 900;
        int tabletSpanCount = isVeryLarge ? 6 : 4;

        GridLayoutManager mLayoutManager = new GridLayoutManager(this.appContext, isTablet ? tabletSpanCount : 3);
        GridLayoutManager.SpanSizeLookup gridLayoutSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;

                // Positions outside items, such as before the load finishes, take one column.
                if (getItems() == null || position < 0 || position >= getItems().size()) {
                    return spanSize;
                }

                ModuleItem item = getItems().get(position);

                // Header, group and search rows take the full span count, so each sits alone on
                // its line.
                if (item.type != null && (item.type.equals(_HEADER) || item.type.equals(_GROUP) || item.type.equals(_SEARCH))) {
                    spanSize = isTabletLayout() ? tabletSpanCount : 3;
                }

                return spanSize;
            }
        };
        mLayoutManager.setSpanSizeLookup(gridLayoutSpanSizeLookup);

        // The saved scroll state is restored before the manager is attached.
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        // All decorations are removed here; callers add spacing afterwards.
        removeItemDecorations();
    }

    private void setupItemClicks() {
        ItemClickSupport.from(recyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                        toggleItemSelection(position);
                    }
                }
        );
    }

    /**
     * Rows without a module id (group and header) ignore taps. Otherwise the row's checked flag
     * flips, the row is redrawn, and the label is updated.
     */
    private void toggleItemSelection(int position) {
        ModuleItem item = adapter.getItem(position);
        if (item.moduleId == null)
            return;

        item.checked = !item.checked;
        adapter.refreshItem(item);

        List<ModuleItem> list = adapter.getItems();
        int count = 0;
        for (ModuleItem moduleItem : list){
            if(moduleItem.checked){
                count++;
            }
        }

        // The denominator counts every row, including the group and header rows: three modules
        // with one checked show (1/5).
        selectButton.setText(getString(R.string.select) +" ("+count+"/"+list.size()+")");
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);

        // If the orientation changed while paused, the stored value is updated. With refresh
        // false, an existing grid is kept as it is.
        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            applyLayout(false);
            orientation = getActivity().getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);

        // Save list state
        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Written only once views exist; recyclerView is null before onActivityCreated.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outInstanceState.putParcelable("LIST_STATE_KEY", listState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Re-applies the activity theme, then rebuilds the grid with refresh true on a
            // rotation, so the column count is recomputed and the scroll position restored.
            ThemeUtils.applyTheme(getActivity());

            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                applyLayout(true);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Outside select mode the items are reported on every dismissal, whatever closed the
        // sheet, before the superclass handles it.
        if(!isSelectMode() && getListener() != null && getAdapter() != null){
            getListener().onModulesSelected(getAdapter().getItems());
        }
        super.onDismiss(dialog);
    }

    /**
     * Static accessor for the private select-mode flag.
     */
    public static boolean isSelectMode(ModuleSelectorFragment frag){
        return frag.isSelectMode();
    }

    private ModuleSelectorAdapter getAdapter(){
        return this.adapter;
    }

    private List<ModuleItem> getItems(){
        return this.items;
    }

    private boolean isSelectMode(){
        return selectMode;
    }

    private boolean isTabletLayout(){
        return this.isTablet;
    }

    private ModuleSelectionListener getListener(){
        return listener;
    }
}
