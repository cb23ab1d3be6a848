/*
 * onCreate resolves the module from the ModuleId argument, and onCreateView starts LoadTask.
 * LoadTask fills the feed and module lookup tables, syncs and reads the articles on a worker
 * thread, then stores them in items and calls showItems on the main thread. showItems builds a new
 * adapter and grid each time it runs, so a layout change rebuilds everything from items. Between
 * onResume and onPause the fragment listens to the shared player and redraws its rows when
 * playback changes.
 */
package app.explore;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.bima.app.R;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.common.BackgroundTask;
import app.explore.adapter.FeedItemAdapter;
import app.feed.model.FeedItemLoader;
import app.feed.model.FeedTypes;
import app.net.model.IdBatch;
import app.util.PixelLog;

/**
 * The articles of a feed module, the newest first: those of its feeds (Feed), of the feeds of the modules it groups
 * (FeedGroup), or the ones its metadata's SQL selects (FeedQuery). They show in the module's layout, else the app's
 * default one; LayoutSwitchSheet changes it. A row plays its podcast or video, or opens the article in the app's
 * browser.
 */
public class FeedItemListFragment extends Fragment implements LayoutSwitchSheet.Listener, Player.Listener {

    /**
     * With the leading spacer, null rows fall at positions 0, 6, 12 and so on, and AD_INTERVAL +
     * 1, which is 6, goes to the adapter.
     */
    public static final int AD_INTERVAL = 5;

    public ApplicationContext appContext;
    public Module module;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public FeedItemAdapter adapter;
    public List<FeedItem> items;
    /**
     * Filled on the worker thread by LoadTask and read by the adapter; Hashtable synchronizes each
     * call.
     */
    public final Hashtable<Long, Feed> feedsById = new Hashtable<>();
    public final Hashtable<Long, Module> modulesById = new Hashtable<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // Precondition: the arguments carry a ModuleId that moduleManager resolves, since the rest
        // of the fragment uses module without a null check.
        module = appContext.moduleManager.getModule(getArguments().getLong("ModuleId"));
        // Needed for onCreateOptionsMenu to be called and add the layout menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feeditem_list, container, false);
        view.setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));
        recyclerView = view.findViewById(R.id.feeditem_recycler);
        emptyView = view.findViewById(R.id.feeditem_empty);
        ItemClickSupport.from(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                openItem(adapter.getItem(position));
            }
        });
        // items stays null until this task finishes, so showItems can only run after that.
        new LoadTask().execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player may not exist yet; openItem adds this listener once playback starts.
        if (appContext.playerManager.player != null) {
            appContext.playerManager.player.addListener(this);
        }
        if (adapter != null) {
            // Redraws the rows so read and playing states changed while the fragment was away
            // show.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appContext.playerManager.player != null) {
            appContext.playerManager.player.removeListener(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feeditem_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the layout item is handled; returning false leaves other items to other handlers.
        if (item.getItemId() != R.id.menu_layout) {
            return false;
        }
        LayoutSwitchSheet sheet = LayoutSwitchSheet.newInstance();
        sheet.module = module;
        sheet.moduleId = module.getModuleId();
        sheet.listener = this;
        sheet.show(getChildFragmentManager(), "LayoutSwitchSheet");
        return true;
    }

    @Override
    public void onLayoutChanged(String layout) {
        module.setLayout(layout);
        showItems();
    }

    @Override
    public void onSaved() {
        // A null layout makes showItems fall back to the app's default layout.
        module.setLayout(null);
        showItems();
    }

    // The player started, paused or stopped: the rows show it
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A row read: its podcast or video plays, else the article opens in the app's browser.
     */
    public void openItem(FeedItem item) {
        if (item == null) {
            return;
        }
        // Marked read both on the object, for its row, and in the database.
        item.setIsRead(true);
        appContext.dataManager.setFeedItemIsRead(item.getFeedItemId(), true);
        // A missing enclosure type counts as empty, which starts with neither audio nor video, so
        // the article opens.
        String type = item.getEnclosureType() == null ? "" : item.getEnclosureType();
        // For example "audio/mpeg" plays as audio and "video/mp4" plays with the video flag set;
        // any other type opens the link.
        if (item.getEnclosureLink() != null && (type.startsWith("audio") || type.startsWith("video"))) {
            // The enclosure link goes through preferences.resolveUrl before it is parsed and
            // played.
            appContext.playerManager.play(Uri.parse(appContext.preferences.resolveUrl(item.getEnclosureLink())), item.getTitle(), type.startsWith("video"));
            appContext.playingFeedItemId = item.getFeedItemId();
            // Added here as well, because onResume adds the listener only when a player already
            // existed.
            appContext.playerManager.player.addListener(this);
            // Every row is redrawn, since the row that was playing before must change too.
            adapter.notifyDataSetChanged();
        } else {
            // Only this row changes here, to show it as read.
            adapter.updateItem(item);
            appContext.openUrl(item.getLink());
        }
    }

    /**
     * The rows in the list's layout: the header's spacer, then the articles with a banner row after every AD_INTERVAL
     * of them, the first one featured.
     */
    public void showItems() {
        // A null or empty module layout falls back to the app's default.
        String layout = TextUtils.isEmpty(module.getLayout()) ? appContext.preferences.getDefaultLayout() : module.getLayout();
        List<FeedItem> rows = new ArrayList<>();
        // With 12 articles the rows are a null spacer, articles 1 to 5, a null row, articles 6 to
        // 10, a null row, and articles 11 and 12: 15 rows in all.
        rows.add(null);
        for (int i = 0; i < items.size(); i++) {
            rows.add(items.get(i));
            if ((i + 1) % AD_INTERVAL == 0) {
                rows.add(null);
            }
        }
        final FeedItemAdapter feedItemAdapter = new FeedItemAdapter(appContext, rows, module, feedsById, modulesById, getItemLayout(layout), -1,
                0, false, false, layout, false, AD_INTERVAL + 1);
        final int columns = getColumns(layout);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Null rows (the spacer and banner rows) span the full width; each article cell
                // takes one column, for example three per line in GRID.
                return feedItemAdapter.getItem(position) == null ? columns : 1;
            }
        });
        adapter = feedItemAdapter;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Depends on the articles only, not on the spacer and banner rows.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static int getItemLayout(String layout) {
        // Every CARD_MAGAZINE name uses the magazine card row, whatever its column count; names
        // not matched anywhere get the plain card row.
        if (layout.startsWith("CARD_MAGAZINE")) {
            return R.layout.feeditem_list_item_classic_mg_card_light;
        }
        switch (layout) {
            case "LIST":
                return R.layout.feeditem_list_item;
            case "LIST_RICH":
                return R.layout.feeditem_list_item_rich;
            case "TILE":
            case "GRID":
            case "GRID_COMPACT":
                return R.layout.feeditem_tile_item;
            default:
                return R.layout.feeditem_card_item;
        }
    }

    public static int getColumns(String layout) {
        // Any name not listed, including a CARD_MAGAZINE name without an X2 or X3 suffix, gets one
        // column.
        switch (layout) {
            case "CARD_MAGAZINE_X2":
            case "CARD_MAGAZINE_FLAT_X2":
            case "TILE":
                return 2;
            case "CARD_MAGAZINE_X3":
            case "CARD_MAGAZINE_FLAT_X3":
            case "GRID":
                return 3;
            case "GRID_COMPACT":
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Brings the module's feeds up to date, then reads its articles.
     */
    public class LoadTask extends BackgroundTask<Void, Void, List<FeedItem>> {

        @Override
        protected List<FeedItem> doInBackground(Void... params) {
            try {
                // The lookup tables are filled first, so the adapter can find each article's feed
                // and module.
                for (Module m : appContext.dataManager.getModules()) {
                    modulesById.put(m.getModuleId(), m);
                }
                for (Feed feed : appContext.dataManager.getFeeds()) {
                    feedsById.put(feed.getFeedId(), feed);
                }
                // A query module reads its articles through FeedItemLoader and syncs no feed
                // first.
                if ("FeedQuery".equals(module.getType())) {
                    return new FeedItemLoader(appContext).queryFeedItems(module, FeedTypes.NO_VALUE, 0);
                }
                List<Long> moduleIds = new ArrayList<>();
                if ("FeedGroup".equals(module.getType())) {
                    // The module's JSON lists the ids of the grouped modules. A null JSON gives a
                    // null idBatch, and the exception that follows ends in the catch below with an
                    // empty list.
                    IdBatch idBatch = new Gson().fromJson(module.getJsonData(), IdBatch.class);
                    moduleIds.addAll(idBatch.ids);
                } else {
                    moduleIds.add(module.getModuleId());
                }
                for (Long moduleId : moduleIds) {
                    // Each module syncs in turn on this worker, so the query that follows sees
                    // what the syncs fetched.
                    appContext.syncManager.syncModuleNow(moduleId, false);
                }
                // The ids are numbers joined with commas, so modules 3 and 7 give IN (3,7).
                // Articles sort by publication date, newest first, and then by id.
                return appContext.dataManager.getFeedItemsBySql("SELECT * FROM FeedItem WHERE FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId IN ("
                        + TextUtils.join(",", moduleIds) + ")) ORDER BY PubDate DESC, FeedItemId", 0, 0);
            } catch (Exception ex) {
                // Any exception is logged and gives an empty list, so the empty view shows.
                PixelLog.logException(ex);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<FeedItem> result) {
            // The fragment may have been detached while loading; then its views are not touched.
            if (!isAdded()) {
                return;
            }
            items = result;
            showItems();
        }
    }
}
