/*
 * Shows an explore grid with a header, an optional search row, podcast and feed search results,
 * and a "channel" group of explorable modules, where tapping a cell flips its subscription. A
 * SearchTask reads modules and feeds from the data manager, queries Feedly, iTunes or a direct
 * feed probe, and builds an ordered item list off the main thread. onPostExecute then stores that
 * list in items and hands it to the adapter. The grid's column count comes from screen width, and
 * its span lookup reads the shared items list so that header, search and group rows fill a whole
 * row. ModuleToggleTask persists each flip, creating module and feed records for new search
 * results, then asks the sync manager to refresh the feed.
 */
package app.explore;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.feedly.FeedlySearchResponse;
import com.appyet.feedly.FeedlySearchResult;
import com.appyet.feedly.FeedlyService;
import com.appyet.itunes.ITunesSearchResponse;
import com.appyet.itunes.ITunesSearchResult;
import com.appyet.itunes.ITunesService;
import com.appyet.view.ClearableEditText;
import com.appyet.view.GridSpacingDecoration;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;

import app.common.BackgroundTask;
import app.common.ForumTitles;
import app.explore.adapter.HomeListAdapter;
import app.feed.model.FeedTypes.IconStyle;
import app.parser.detect.AtomDetector;
import app.parser.detect.DetectionResult;
import app.parser.detect.RdfDetector;
import app.parser.detect.RssDetector;
import ads.banner.ThemeUtils;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.Md5Utils;
import app.util.PixelLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Scroll callbacks show or hide the host's toolbar and player bar, and the refresh callback reruns
 * the current keyword search.
 */
public class ExploreFragment extends Fragment implements ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Application-wide context, cast in onCreate; it supplies the data manager, metadata settings,
     * theme and analytics.
     */
    public ApplicationContext context;
    /**
     * Null when the host activity is not a MainActivity; that null case switches the screen into
     * its intro styling and disables opening modules.
     */
    public MainActivity mainActivity;
    public ObservableRecyclerView recyclerView;
    /**
     * Read from the "ModuleId" argument and registered as the current module on every resume.
     */
    public Long moduleId;
    /**
     * Rebuilt by each search as module id to feed; when two feeds share a module id, the later one
     * in the data manager's list wins.
     */
    public Hashtable<Long, Feed> feedsByModuleId;
    public MultiSwipeRefreshLayout swipeRefresh;
    /**
     * Incremented by beginRefresh and reset to zero, not decremented, by stopRefreshing.
     */
    public int loadingCount;
    /**
     * Latest list published by a finished search; the grid's span lookup reads it live, so it must
     * match what the adapter shows.
     */
    public List<ExploreItem> items;
    public HomeListAdapter adapter;
    /**
     * Stays -1 until onActivityCreated records the real orientation, so the first comparison in
     * onResume can still differ.
     */
    public int orientation = -1;
    /**
     * Saved layout-manager scroll state, restored the next time configureGridLayout builds a grid.
     */
    public Parcelable listState;
    /**
     * Ordered module list produced by the last search: sticky or not-yet-added modules come first.
     */
    public List<Module> modules = null;
    /**
     * Set by configureGridLayout when the screen is at least 600dp wide; it selects the wider
     * column and span counts.
     */
    public boolean isTablet;
    /**
     * The search currently tracked; a null value or a FINISHED status lets onResume and onRefresh
     * start another one.
     */
    public SearchTask searchTask;
    /**
     * Created with the fragment, so it posts to the thread that constructed it; used to stop the
     * refresh spinner after a delay.
     */
    public final Handler handler = new Handler();
    public MenuItem searchMenuItem = null;

    /**
     * The task started here is not stored in searchTask, so the guards in onResume and onRefresh
     * do not see it and may start a second search alongside it.
     */
    public void startSearch(String keyword) {
        new SearchTask(keyword).execute();
    }

    /**
     * Called from SearchTask.onPreExecute, so the spinner shows from the moment a search is
     * queued.
     */
    public final void beginRefresh() {
        loadingCount++;
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Clears the counter outright, so a single finished search stops the spinner even if several
     * were started.
     */
    public final void stopRefreshing() {
        loadingCount = 0;
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Makes sure the recycler has a grid and an adapter. On an orientation change it first saves
     * the scroll position, so that configureGridLayout restores it into the rebuilt grid with the
     * new column count.
     */
    public final void updateAdapter(final boolean isOrientationChanged) {
        if (getActivity() == null)
            return;
        // Must run before configureGridLayout, which replaces the layout manager whose state is
        // saved here.
        if (isOrientationChanged && recyclerView.getLayoutManager() != null)
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        // configureGridLayout removes every decoration, so adding the spacing decoration right
        // after leaves exactly one instead of stacking another on each rebuild.
        if (recyclerView.getLayoutManager() == null || isOrientationChanged) {
            configureGridLayout();
            // 3dp between cells and no extra top or bottom spacing.
            int horizontalSpace = DimensionUtils.dpToPx(context, 3);
            int topSpace = DimensionUtils.dpToPx(context, 0);
            recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpace, topSpace, topSpace));
        }

        // Once the adapter exists and is attached there is nothing left to do; new data arrives
        // through setItems in SearchTask.onPostExecute.
        if (adapter != null && recyclerView.getAdapter() != null)
            return;
        if (adapter == null) {
            // The row layout depends on icon shape, where 1 picks the circle layout and any other
            // value the square one. The dark flag is also true when there is no MainActivity, so
            // intro mode uses the dark styling.
            adapter = new HomeListAdapter(context,
                    this,
                    new ArrayList<ExploreItem>(),
                    context.preferences.getIconShape() == 1 ? R.layout.explore_home_list_item_circle : R.layout.explore_home_list_item_square,
                    mainActivity == null ? false : mainActivity.hasTabBar(),
                    context.themeManager.isDarkTheme() || mainActivity == null);
        }
        if (recyclerView.getAdapter() == null && adapter != null)
            recyclerView.setAdapter(adapter);
    }

    /**
     * Derives the column count from screen width in dp. For example, 1080px at density 3.0 gives
     * 360dp, a phone with 3 columns; 1600px at density 2.0 gives 800dp, a tablet with 4 columns;
     * 1920px at density 2.0 gives 960dp, 6 columns.
     */
    public final void configureGridLayout() {
        // device metrics
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float scaleFactor = getResources().getDisplayMetrics().density;
        float widthDp = outMetrics.widthPixels / scaleFactor;

        // adjust grid column count accordingly
        int columnCount = 4;
        isTablet = widthDp >= 600;
        if (widthDp >= 900)
            columnCount = 6;
        final int spanCount = columnCount;

        // Phones always get 3 spans whatever columnCount holds; only tablets use the 4 or 6
        // computed above.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, isTablet ? columnCount : 3);
        // Header, group and search rows take the full row width; every other cell takes one span.
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside the current items list, including any lookup made before the
                // first search finishes, get a single span instead of failing.
                if (items == null || position < 0 || position >= items.size())
                    return 1;
                ExploreItem item = items.get(position);
                if (item.type != null && (item.type.equals("_HEADER") || item.type.equals("_GROUP") || (item.type.equals("_SEARCH"))))
                    return isTablet ? spanCount : 3;
                else
                    return 1;
            }
        };
        mLayoutManager.setSpanSizeLookup(lookup);
        // The saved state is applied before the manager is attached, so the recycler opens at the
        // previous scroll position.
        if (listState != null)
            mLayoutManager.onRestoreInstanceState(listState);
        recyclerView.setLayoutManager(mLayoutManager);
        // Leaves the recycler with no decorations; updateAdapter adds the single spacing
        // decoration right afterwards.
        clearItemDecorations();
    }

    public final void clearItemDecorations() {
        // Removing index 0 repeatedly until the count reaches zero avoids the index shifting that
        // a forward loop would run into.
        while (recyclerView.getItemDecorationCount() > 0)
            recyclerView.removeItemDecorationAt(0);
    }

    /**
     * Landscape uses 98dp and everything else 106dp; onActivityCreated adds this to the refresh
     * spinner offsets so the spinner appears below the first row.
     */
    public int getItemHeight() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? DimensionUtils.dpToPx(context, 98)
                : DimensionUtils.dpToPx(context, 106);
    }

    /**
     * A tap flips the tapped item's subscription. A long press acts only on "Feed" items: a
     * subscribed one opens its module in the main activity, an unsubscribed one opens a preview
     * screen.
     */
    public final void setupListeners() {
        ItemClickSupport.from(recyclerView).setOnItemClickListener((recyclerView, position, v) -> toggleSubscription(position));

        ItemClickSupport.from(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> {
            ExploreItem exploreItem = adapter.getItem(position);
            // Headers, groups and non-feed modules still return true, so the long press counts as
            // handled without doing anything.
            if (!exploreItem.type.equals("Feed"))
                return true;
            if (exploreItem.isSubscribed) {
                // Without a MainActivity, a long press on a subscribed feed does nothing.
                if (mainActivity != null)
                    mainActivity.openModule(exploreItem.type, exploreItem.moduleId, exploreItem.guid, true, true);
            } else {
                // The preview replaces the main content frame and goes on the back stack, so the
                // back button returns to this grid.
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment newFragment = new PreviewFragment();
                Bundle args = new Bundle();
                // PreviewFragment reads the link, title and image list from these argument keys.
                args.putString("DisplayType", "Preview");
                args.putString("PreviewLink", exploreItem.link);
                args.putString("PreviewTitle", exploreItem.title);
                args.putStringArrayList("PreviewImages", exploreItem.imageUrls);
                newFragment.setArguments(args);
                newFragment.setRetainInstance(true);
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
                ft.addToBackStack("ContentFrameFragment");
                ft.replace(R.id.main_content_frame, newFragment, "ContentFrameFragment");
                ft.commit();
            }
            return true;
        });
    }

    /**
     * The flag is flipped and the row redrawn on the main thread before the background write.
     * ModuleToggleTask reads the already-flipped isSubscribed as the state to save.
     */
    public final void toggleSubscription(int position) {
        ExploreItem exploreItem = adapter.getItem(position);
        // Header, search and group rows carry no module id, so taps on them are ignored.
        if (exploreItem.moduleId == null)
            return;
        exploreItem.isSubscribed = !exploreItem.isSubscribed;
        adapter.refreshItem(exploreItem);
        new ModuleToggleTask(exploreItem).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.explore_channel_list, null);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null)
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getActivity().getApplicationContext();
        // Any other host leaves mainActivity null, which selects intro mode in onActivityCreated.
        if (getActivity() instanceof MainActivity)
            mainActivity = (MainActivity) getActivity();
        context.analytics.trackScreen("Home");
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            View vi = getView();

            // Bundle.getLong returns 0 when the key is absent, so a missing argument becomes
            // module id 0 instead of null.
            moduleId = getArguments().getLong("ModuleId");
            orientation = getActivity().getResources().getConfiguration().orientation;
            recyclerView = vi.findViewById(R.id.home_recycler);
            recyclerView.setHasFixedSize(true);
            setupListeners();
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            // Three backgrounds: a light card colour for a light theme inside MainActivity, the
            // intro colour without MainActivity, and the dark main colour otherwise.
            if (!context.themeManager.isDarkTheme() && mainActivity != null)
                vi.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            else if (mainActivity == null)
                vi.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.intro_explore_background));
            else
                vi.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));

            // SwipeRefreshLayout
            swipeRefresh = vi.findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
            int swipeStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
            int swipeEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
            // Both spinner offsets are pushed down by one item height so the spinner clears the
            // top row.
            swipeRefresh.setProgressViewOffset(false, swipeStartMargin + getItemHeight(), swipeEndMargin + getItemHeight());
            // Unless the search type is "D", only the recycler is registered as a swipeable child
            // of the refresh layout.
            if (!(context.metadata.MetadataSetting.ExploreFeedSearchType.equals("D")))
                swipeRefresh.setSwipeableChildren(R.id.home_recycler);
            // If a search is already running, only the adapter is prepared and that search fills
            // it. Otherwise a search with a null query loads just the module list.
            if (adapter == null) {
                if (searchTask != null && searchTask.getStatus() != BackgroundTask.TaskStatus.FINISHED) {
                    updateAdapter(false);
                } else {
                    searchTask = new SearchTask(null);
                    searchTask.execute();
                }

            }

            // without a main activity, show the intro padding and title bar
            if (mainActivity == null) {
                View myView = vi.findViewById(R.id.intro_padding);
                int myBgColor = getResources().getColor(R.color.intro_explore_background);
                myView.setBackgroundColor(myBgColor);
                myView.setVisibility(View.VISIBLE);
                TextView txtView = getView().findViewById(R.id.explore_toolbar);
                txtView.setVisibility(View.VISIBLE);
                int textColor = ColorUtils.getContrastColor(myBgColor);

                // The colour is applied as a span over the whole title string.
                SpannableString s = new SpannableString(getResources().getString(R.string.explore));
                s.setSpan(new ForegroundColorSpan(textColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtView.setBackgroundColor(myBgColor);
                txtView.setText(s);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);

        if (searchTask == null || searchTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            searchTask = new SearchTask(null);
            searchTask.execute();
        }

        // Catches orientation changes that happened while the fragment was not receiving
        // configuration callbacks, then records the new orientation.
        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            updateAdapter(false);
            orientation = getActivity().getResources().getConfiguration().orientation;
        }
        // Marks this fragment's module as the current one for the rest of the app.
        context.moduleManager.setCurrentModule(moduleId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            ThemeUtils.applyTheme(getActivity());
            // we need to update the number of columns in the grid
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                updateAdapter(true);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        context.dataManager.close();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", listState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * The search item asks the activity to open its search UI, then still falls through to the
     * superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            getActivity().onSearchRequested();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
            searchMenuItem.collapseActionView();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarShown()) {
                    mainActivity.hideToolbar(null);
                    context.playerManager.hidePlayerBar();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mainActivity.isToolbarShown()) {
                    mainActivity.showToolbar(null);
                    context.playerManager.showPlayerBar();
                }
            }
        }


        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onRefresh() {
        // stop the refresh animation after one second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);
        // When a search is still running, no new one starts, but the delayed stop still hides the
        // spinner.
        if (searchTask == null || searchTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            ClearableEditText editText = getActivity().findViewById(R.id.search_edittext);
            if (editText != null) {
                String keyword = editText.getText().toString().trim();
                searchTask = new SearchTask(keyword);
                searchTask.execute();
            }
        }
    }

    /**
     * One entry in the grid. The types "_HEADER", "_SEARCH" and "_GROUP" mark full-width rows; any
     * other type, such as "Feed", is a single cell backed by a module id.
     */
    public class ExploreItem {
        public String title;
        /**
         * Feedly subscriber count as text; null for podcasts, detected feeds and modules.
         */
        public String subscribers;
        /**
         * "+" for search results, the module's status label for module cells, and an empty string
         * for group rows.
         */
        public String badge;
        public String icon;
        public String type;
        /**
         * For search results without a matching module, this is a provisional value taken from the
         * link's hashCode, so taps are not ignored; ModuleToggleTask matches by guid instead.
         */
        public Long moduleId;
        public ArrayList<String> imageUrls;
        /**
         * Flipped in place by toggleSubscription before ModuleToggleTask saves it.
         */
        public boolean isSubscribed = false;
        public boolean isRtl = false;
        /**
         * True only for iTunes podcast results; a new module created from such a result gets the
         * "CARD_MAGAZINE_X2" layout.
         */
        public boolean isCard = false;
        /**
         * For search results, the MD5 of the feed link, which is the key used to find an existing
         * module; for fixed rows, the type string itself.
         */
        public String guid;
        /**
         * Set on the last cell before the module group name changes, and on the final module cell.
         */
        public boolean startsGroup;
        /**
         * The feed URL for search results, or the module's feed link for module cells;
         * ModuleToggleTask stores it on a newly created feed.
         */
        public String link;

        public ExploreItem(String title, String subscribers, String badge, String type, Long moduleId, String icon, String guid, boolean isStickyOnTop, ArrayList<String> imageUrls, boolean isSubscribed, boolean isRtl, String subText, String link, boolean isCard) {
            this.title = title;
            this.subscribers = subscribers;
            this.badge = badge;
            this.icon = icon;
            this.imageUrls = imageUrls;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.isSubscribed = isSubscribed;
            this.isRtl = isRtl;
            this.link = link;
            this.isCard = isCard;
        }
    }

    /**
     * Builds the whole item list for one query. A null or empty query yields only the module
     * listing; a non-empty one adds remote results according to the metadata search type.
     */
    public class SearchTask extends BackgroundTask<Void, Void, Void> {
        public String query = null;
        public List<ExploreItem> results;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            beginRefresh();
            if (recyclerView.getAdapter() == null && (adapter != null)) {
                recyclerView.setAdapter(adapter);
                if (recyclerView.getLayoutManager() == null)
                    configureGridLayout();
            }

        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                List<ExploreItem> podcastExploreItems = new ArrayList<>();
                List<ExploreItem> feedExploreItems = new ArrayList<>();
                List<Module> tempModules = context.dataManager.getModules();
                List<Feed> tempFeeds = context.dataManager.getFeeds();
                // The map is a fragment field reused across searches, so it is cleared rather than
                // replaced once it exists.
                if (feedsByModuleId == null) {
                    feedsByModuleId = new Hashtable<Long, Feed>();
                } else {
                    feedsByModuleId.clear();
                }
                if (tempFeeds != null)
                    for (Feed f : tempFeeds) {
                        feedsByModuleId.put(f.getModuleId(), f);
                    }
                // collect module guids for lookup later
                Hashtable<String, Module> modulesByGuid = new Hashtable<String, Module>();
                for (Module m : tempModules) {
                    modulesByGuid.put(m.getGuid(), m);
                }
                boolean isBlockItem = false;

                // SearchKeywordFilter is a ";"-separated list compared case-insensitively with the
                // trimmed query; only an exact entry blocks. For example, the filter "Foo;Bar"
                // with the query " bar " gives "bar", which matches, so every remote search is
                // skipped while the module listing is still built.
                if (!(TextUtils.isEmpty(query)) && !(TextUtils.isEmpty(context.metadata.MetadataSetting.SearchKeywordFilter))) {
                    List<String> blockItemList = Arrays.asList(context.metadata.MetadataSetting.SearchKeywordFilter.toLowerCase().split(";"));
                    if (new ArrayList<String>(blockItemList).contains(query.trim().toLowerCase())) {
                        isBlockItem = true;
                    }
                }
                try {
                    if (!isBlockItem) {
                        if (!(TextUtils.isEmpty(query))) {
                            //by Feedly
                            if (context.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") || context.metadata.MetadataSetting.ExploreFeedSearchType.equals("F")) {
                                try {
                                    Retrofit.Builder builder = new Retrofit.Builder()
                                            .baseUrl(context.preferences.resolveUrl("https://cloud.feedly.com"))
                                            .addConverterFactory(GsonConverterFactory.create());

                                    Retrofit retrofit = builder.build();

                                    FeedlyService service = retrofit.create(FeedlyService.class);

                                    Response<FeedlySearchResponse> response = service.search(query.trim(), "1000").execute();
                                    if (response != null && response.body() != null && response.body().getResults() != null) {
                                        if (response.body().getResults().size() > 0) {

                                            List<FeedlySearchResult> results = response.body().getResults();
                                            // Orders the results by FeedlySearchResult's own
                                            // natural ordering before items are created.
                                            Collections.sort(results);
                                            for (int j = 0; j < results.size(); j++) {
                                                FeedlySearchResult r = results.get(j);
                                                String link = null;
                                                if (r.getFeedId().startsWith("feed/")) {
                                                    link = r.getFeedId().substring(5);
                                                } else {
                                                    link = r.getFeedId();
                                                }
                                                String guid = Md5Utils.md5(link);
                                                boolean isSubscribed = false;
                                                Module module = null;
                                                if (modulesByGuid.containsKey(guid)) {
                                                    module = modulesByGuid.get(guid);
                                                    // A known module counts as subscribed only when it
                                                    // is marked as added.
                                                    if (module != null && module.getIsAdded())
                                                        isSubscribed = true;
                                                }
                                                try {
                                                    ArrayList<String> images = new ArrayList<String>();
                                                    // Only the first available image is used, tried in
                                                    // the order visual, icon, cover. The bundled asset
                                                    // is always appended after it as a fallback, so the
                                                    // list is never empty.
                                                    if (!TextUtils.isEmpty(r.getVisualUrl())) {
                                                        images.add(r.getVisualUrl());
                                                    } else if (!TextUtils.isEmpty(r.getIconUrl())) {
                                                        images.add(r.getIconUrl());
                                                    } else if (!TextUtils.isEmpty(r.getCoverUrl())) {
                                                        images.add(r.getCoverUrl());
                                                    }
                                                    images.add("asset:///launcher/feed.webp");
                                                    // Decodes HTML entities and removes carriage returns
                                                    // and newlines so the title fits on one line.
                                                    String feedTitle = Html.fromHtml(r.getTitle()).toString().replaceAll("(\\r|\\n)", "");
                                                    String subText = r.getSubscribers() == null ? null : r.getSubscribers().toString();
                                                    Long moduleId = module == null ? Long.valueOf(link.hashCode()) : module.getModuleId();
                                                    feedExploreItems.add(new ExploreItem(feedTitle, subText, "+", "Feed", moduleId, "feed.webp", guid, false, images, isSubscribed, r.getTitle().contains("direction:rtl"), r.getWebsite(), link, false));
                                                } catch (Exception ex) {
                                                    PixelLog.logException(ex);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failed Feedly call is only logged as a warning, and the
                                    // URL probe below can still run.
                                    PixelLog.warnException(ex);
                                }
                            }

                            if (feedExploreItems.size() == 0 && (query.startsWith("http://") || query.startsWith("https://"))) {
                                //Detect
                                try {
                                    Feed feed = new Feed();
                                    feed.setLink(query);
                                    DetectionResult result = null;
                                    //RSS
                                    result = new RssDetector(context).detect(feed);
                                    if (result != null && result.getStatus() == DetectionResult.Status.Success) {
                                        result.getFeed().setFeedType(Feed.FeedTypeEnum.RSS);
                                    }
                                    if (result == null || result.getStatus() == DetectionResult.Status.Failed) {
                                        //Atom
                                        result = new AtomDetector(context).detect(feed);
                                        if (result != null && result.getStatus() == DetectionResult.Status.Success) {
                                            result.getFeed().setFeedType(Feed.FeedTypeEnum.ATOM);
                                        }
                                    }
                                    if (result == null || result.getStatus() == DetectionResult.Status.Failed) {
                                        //RDF
                                        result = new RdfDetector(context).detect(feed);
                                        if (result != null && result.getStatus() == DetectionResult.Status.Success) {
                                            result.getFeed().setFeedType(Feed.FeedTypeEnum.RDF);
                                        }
                                    }
                                    if (result != null && result.getStatus() == DetectionResult.Status.Success) {
                                        ArrayList<String> images = context.getIconUrls(null, result.getFeed(), IconStyle.Launcher);
                                        // Falls back to the query text when the detected feed has
                                        // no title.
                                        String name = result != null && result.getFeed() != null && result.getFeed().getTitle() != null ? result.getFeed().getTitle() : query;
                                        // The guid is the MD5 of the query exactly as given, so it
                                        // matches a module created from the same URL.
                                        String guid = Md5Utils.md5(query);
                                        boolean isSubscribed = false;
                                        Module module = null;
                                        if (modulesByGuid.containsKey(guid)) {
                                            module = modulesByGuid.get(guid);
                                            if (module != null && module.getIsAdded())
                                                isSubscribed = true;
                                        }
                                        // A provisional id from the query's hashCode keeps the
                                        // cell tappable until a real module exists.
                                        Long moduleId = module == null ? Long.valueOf(query.hashCode()) : module.getModuleId();
                                        feedExploreItems.add(new ExploreItem(name, null, "+", "Feed", moduleId, "feed.webp", guid, false, images, isSubscribed, query.contains("direction:rtl"), feed.getWebLink(), query, false));
                                    }
                                } catch (Exception ex) {
                                    PixelLog.logException(ex);
                                }
                            }
                            if (!TextUtils.isEmpty(query)) {
                                // iTunes is searched for podcasts under search types "B" and "P".
                                if (context.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") || context.metadata.MetadataSetting.ExploreFeedSearchType.equals("P")) {
                                    //Search iTunes
                                    try {
                                        Retrofit.Builder builder = new Retrofit.Builder()
                                                .baseUrl(context.preferences.resolveUrl("https://itunes.apple.com"))
                                                .addConverterFactory(GsonConverterFactory.create());

                                        Retrofit retrofit = builder.build();

                                        ITunesService service = retrofit.create(ITunesService.class);

                                        Response<ITunesSearchResponse> response = service.search("podcast", query.trim()).execute();
                                        if (response != null && response.body() != null && response.body().getResults() != null) {
                                            if (response.body().getResults().size() > 0) {
                                                for (int i = 0; i < response.body().getResults().size(); i++) {
                                                    ITunesSearchResult result = response.body().getResults().get(i);
                                                    // Results without a feed URL cannot be subscribed
                                                    // to, so they are skipped.
                                                    if (result.getFeedUrl() == null)
                                                        continue;
                                                    String guid = Md5Utils.md5(result.getFeedUrl());
                                                    boolean isSubscribed = false;
                                                    Module module = null;
                                                    if (modulesByGuid.containsKey(guid)) {
                                                        module = modulesByGuid.get(guid);
                                                        if (module != null && module.getIsAdded())
                                                            isSubscribed = true;
                                                    }
                                                    // Picks the largest available artwork, from 600 down
                                                    // to 30; if all four are null, a null entry comes
                                                    // first in the image list, ahead of the bundled
                                                    // asset.
                                                    String iconUrl = result.getArtworkUrl600();
                                                    if (iconUrl == null)
                                                        iconUrl = result.getArtworkUrl100();
                                                    if (iconUrl == null)
                                                        iconUrl = result.getArtworkUrl60();
                                                    if (iconUrl == null)
                                                        iconUrl = result.getArtworkUrl30();
                                                    ArrayList<String> images = new ArrayList<String>();
                                                    images.add(iconUrl);
                                                    images.add("asset:///launcher/feed.webp");
                                                    Long moduleId = module == null ? Long.valueOf(result.getFeedUrl().hashCode()) : module.getModuleId();
                                                    // Podcast cells pass isCard true, so subscribing to
                                                    // them creates a card-layout module.
                                                    podcastExploreItems.add(new ExploreItem(result.getCollectionName(), null, "+", "Feed", moduleId, "feed.webp", guid, false, images, isSubscribed, false, null, result.getFeedUrl(), true));
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        PixelLog.logException(ex);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    PixelLog.logException(ex);
                }
                // populate result with predefined modules
                List<Module> unAddedModules = new ArrayList<Module>();
                List<Module> placeholderModules = new ArrayList<Module>();
                List<Module> feedGroups = new ArrayList<Module>();
                List<Module> newPlaceholderModules = new ArrayList<Module>();
                List<Module> forums = new ArrayList<Module>();
                List<Module> stickyModules = new ArrayList<Module>();
                List<Module> nonStickyModules = new ArrayList<Module>();
                for (Module m : tempModules) {
                    if (m.getType().equals("Feed")) {
                        placeholderModules.add(m);
                    } else if (m.getType().equals("FeedGroup")) {
                        feedGroups.add(m);
                    } else if (m.getType().equals("Forum")) {
                        forums.add(m);
                    } else {
                        unAddedModules.add(m);
                    }
                }
                // Each Placeholder whose guid matches ExploreFeedModuleGuid is replaced in place
                // by all feed groups and then all feeds. One matching ExploreForumModuleGuid is
                // replaced by all forums. Each inserted module takes the placeholder's group name,
                // and the placeholder itself is not added.
                modules = new ArrayList<Module>();
                // split modules by groups if we find "Placeholder"
                for (Module m : unAddedModules) {
                    if (m.getType().equals("Placeholder")) {
                        if (context.metadata.MetadataSetting.ExploreFeedModuleGuid != null && m.getGuid().equals(context.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
                            for (Module feedGroup : feedGroups) {
                                feedGroup.setGroupName(m.getGroupName());
                                modules.add(feedGroup);
                            }
                            // Clearing these lists after expansion stops a second matching
                            // placeholder from adding the same modules again, and stops the
                            // prepend step below from adding them twice.
                            feedGroups.clear();
                            for (Module placeholderModule : placeholderModules) {
                                placeholderModule.setGroupName(m.getGroupName());
                                modules.add(placeholderModule);
                            }
                            placeholderModules.clear();
                            newPlaceholderModules.clear();
                        }
                        // hardcoded placeholder module for forum
                        if (context.metadata.MetadataSetting.ExploreForumModuleGuid != null && m.getGuid().equals(context.metadata.MetadataSetting.ExploreForumModuleGuid)) {
                            for (Module forum : forums) {
                                forum.setGroupName(m.getGroupName());
                                modules.add(forum);
                            }
                            forums.clear();
                        }

                    } else {
                        // skip modules created by the user
                        if (!m.getIsCreatedByUser()) {
                            modules.add(m);
                        }
                    }
                }

                // Modules that no placeholder absorbed are put in front. Because each addAll
                // inserts at index 0, the final order is forums, then feeds, then feed groups,
                // then the rest.
                if (feedGroups.size() > 0) {
                    modules.addAll(0, feedGroups);
                    feedGroups.clear();
                }
                if (placeholderModules.size() > 0) {
                    modules.addAll(0, placeholderModules);
                    placeholderModules.clear();
                }
                if (forums.size() > 0) {
                    modules.addAll(0, forums);
                    forums.clear();
                }
                // sticky and not yet added modules go first
                for (Module m : modules) {
                    if (m.getIsStickyOnTop()) {
                        stickyModules.add(m);
                    } else if (!m.getIsAdded()) {
                        stickyModules.add(m);
                    } else {
                        nonStickyModules.add(m);
                    }
                }
                modules.clear();
                modules.addAll(stickyModules);
                modules.addAll(nonStickyModules);

                // Row order: header, search row unless the type is "D", podcast group, feed group,
                // "channel" group, module cells, and a closing header. Podcasts come first even
                // though feeds were searched first.
                results = new ArrayList<ExploreItem>();
                results.add(new ExploreItem("", null, null, "_HEADER", null, null, "_HEADER", false, null, false, false, null, null, false));
                if (!(context.metadata.MetadataSetting.ExploreFeedSearchType.equals("D")))
                    results.add(new ExploreItem("", null, null, "_SEARCH", null, null, "_SEARCH", false, null, false, false, null, null, false));
                if (context.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") || context.metadata.MetadataSetting.ExploreFeedSearchType.equals("P")) {
                    // With a non-empty query and no hits, the group row appears with a "no items"
                    // suffix instead of being left out.
                    if (podcastExploreItems.size() > 0) {
                        results.add(new ExploreItem(context.getResources().getString(R.string.search_podcast), null, "", "_GROUP", null, null, context.getResources().getString(R.string.search_podcast), false, null, false, false, null, null, false));
                        results.addAll(podcastExploreItems);
                    } else if (!TextUtils.isEmpty(query)) {
                        results.add(new ExploreItem(context.getResources().getString(R.string.search_podcast) + " - " + getString(R.string.no_items), null, "", "_GROUP", null, null, context.getResources().getString(R.string.search_podcast), false, null, false, false, null, null, false));
                    }
                }
                if (context.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") || context.metadata.MetadataSetting.ExploreFeedSearchType.equals("F")) {
                    if (feedExploreItems.size() > 0) {
                        results.add(new ExploreItem(context.getResources().getString(R.string.search_feed), null, "", "_GROUP", null, null, context.getResources().getString(R.string.search_feed), false, null, false, false, null, null, false));
                        results.addAll(feedExploreItems);
                    } else if (!TextUtils.isEmpty(query)) {
                        results.add(new ExploreItem(context.getResources().getString(R.string.search_feed) + " - " + getString(R.string.no_items), null, "", "_GROUP", null, null, context.getResources().getString(R.string.search_feed), false, null, false, false, null, null, false));
                    }
                }
                results.add(new ExploreItem(context.getResources().getString(R.string.channel), null, "", "_GROUP", null, null, "_GROUP", false, null, false, false, null, null, false));
                // one item per explorable module
                if (modules != null && modules.size() > 0) {
                    // Marks group boundaries. For example, with shown modules A and B in "News"
                    // and C in "Sport", B gets startsGroup. A boundary needs non-blank names on
                    // both sides.
                    String lastGroupName = modules.get(0).getGroupName();
                    if (lastGroupName != null)
                        lastGroupName.trim();
                    ExploreItem lastExploreItem = null;
                    for (int i = 0; i < modules.size(); i++) {
                        Module m = modules.get(i);
                        // System and divider types and non-explorable modules are skipped before
                        // the group name is updated, so they never split or join a group.
                        if (m.getType().equals("GroupDivider") ||
                                m.getType().equals("Settings") ||
                                m.getType().equals("Downloads") ||
                                m.getType().equals("Themes") ||
                                m.getType().equals("Sync") ||
                                m.getType().equals("Home") ||
                                m.getType().equals("Divider") || !m.getIsExplorable()) {
                            continue;
                        }
                        String groupName = m.getGroupName();
                        if (groupName != null &&
                                groupName.trim().length() > 0 &&
                                lastGroupName != null &&
                                lastGroupName.trim().length() > 0 &&
                                !groupName.equals(lastGroupName) && lastExploreItem != null) {
                            lastExploreItem.startsGroup = true;
                        }
                        lastGroupName = groupName;
                        // Modules without an icon get a default file chosen by type, with
                        // "feed.webp" for any other type.
                        if (m.getIcon() == null) {
                            if (m.getType().equals("Feed"))
                                m.setIcon("feed.webp");
                            else if (m.getType().equals("Downloads"))
                                m.setIcon("download.webp");
                            else if (m.getType().equals("Sync"))
                                m.setIcon("sync_now.webp");
                            else if (m.getType().equals("Themes"))
                                m.setIcon("switch_theme.webp");
                            else if (m.getType().equals("Settings"))
                                m.setIcon("settings.webp");
                            else if (m.getType().equals("Explore"))
                                m.setIcon("explore.webp");
                            else if (m.getType().equals("Media"))
                                m.setIcon("media_player.webp");
                            else if (m.getType().equals("Local.Video"))
                                m.setIcon("video.webp");
                            else if (m.getType().equals("Local.Audio"))
                                m.setIcon("audio.webp");
                            else if (m.getType().equals("Local.Image"))
                                m.setIcon("image.webp");
                            else
                                m.setIcon("feed.webp");
                        } else if (m.getIcon().endsWith(".png")) {
                            // Existing ".png" icon names are switched to ".webp", so "news.png"
                            // becomes "news.webp".
                            m.setIcon(m.getIcon().replace(".png", ".webp"));
                        }
                        // Modules without a feed get null here, which leaves the item's link null.
                        Feed feed = feedsByModuleId.get(m.getModuleId());
                        ArrayList<String> images = context.getIconUrls(m, feed, IconStyle.Launcher);
                        // Module names go through ForumTitles.localize before display.
                        String name = ForumTitles.localize(context, m.getName());
                        lastExploreItem = new ExploreItem(name, null, m.getStatusLabel(), m.getType(), m.getModuleId(), m.getIcon(), m.getGuid(), m.getIsStickyOnTop(), images, m.getIsAdded(), false, null, feed == null ? null : feed.getLink(), false);
                        results.add(lastExploreItem);
                    }
                    // The final module cell always closes its group.
                    if (lastExploreItem != null)
                        lastExploreItem.startsGroup = true;
                }
                results.add(new ExploreItem("", null, null, "_HEADER", null, null, "_HEADER", false, null, false, false, null, null, false));
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // make sure we are still associated with activity
            if (!isAdded())
                return;

            try {
                stopRefreshing();

                // items must be assigned before the adapter gets the list, so that the span lookup
                // and the adapter see the same rows.
                items = results;
                updateAdapter(false);
                if (adapter != null)
                    adapter.setItems(results);

                // Clearing the field lets the next onResume or pull to refresh start a new search.
                searchTask = null;
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
    }

    /**
     * Saves one subscription flip made in the grid, creating records for a search result that is
     * not yet a module, then syncs the feed.
     */
    public class ModuleToggleTask extends BackgroundTask<Void, Void, Void> {
        public ExploreItem item;
        public Module module;

        public ModuleToggleTask(ExploreItem item) {
            this.item = item;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public Void doInBackground(Void... params) {
            // When modules already match the guid, only the first one is updated to the item's
            // subscribed state; the loop breaks after it.
            List<Module> modules = context.dataManager.getModulesByGuid(item.guid);
            if (modules.size() > 0) {
                for (Module module : modules) {
                    module.getType().equals("Feed");
                    context.dataManager.setModuleIsAdded(module.getModuleId(), item.isSubscribed);
                    this.module = module;
                    break;
                }
            } else if (item.isSubscribed) {
                this.module = new Module();
                this.module.setType("Feed");
                this.module.setName(item.title);
                // New modules are grouped as "CreatedByUser" and flagged as created by the user,
                // so the next module listing skips them unless they are Feed, FeedGroup or Forum
                // modules.
                this.module.setGroupName("CreatedByUser");
                this.module.setSortOrder(0);
                this.module.setGuid(item.guid);
                this.module.setIcon(item.icon);
                this.module.setIsCheckable(true);
                this.module.setIsExplorable(true);
                this.module.setIsAdded(true);
                this.module.setIsCreatedByUser(true);
                if (item.isCard)
                    this.module.setLayout("CARD_MAGAZINE_X2");
                context.dataManager.insertModule(this.module);

                // The feed's module id is read after insertModule, so it takes whatever id the
                // insert left on the module object.
                Feed feed = new Feed();
                feed.setIsCreatedByUser(true);
                feed.setGuid(item.guid);
                feed.setLink(item.link);
                feed.setModuleId(this.module.getModuleId());
                feed.setTitle(item.title);
                feed.setIsTextRTL(item.isRtl);
                feed.setIsOpenLinkExtBrowser(true);
                // The favicon is the first image URL: the remote visual or artwork when there was
                // one, otherwise the bundled asset or whatever getIconUrls listed first.
                if (item.imageUrls != null && item.imageUrls.size() > 0)
                    feed.setFavIcon(item.imageUrls.get(0));
                context.dataManager.insertFeed(feed);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Only Feed modules are synced, both after subscribing and after unsubscribing.
            if (module != null && module.getType().equals("Feed")) {
                context.syncManager.syncModule(module.getModuleId(), true);
            }
        }
    }
}
