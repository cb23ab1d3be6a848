/*
 * Shows one level of a module's forum tree as a list. It reads the module id and an optional forum
 * id from its arguments. LoadForumsTask makes sure forumManager has the module's forum data, then
 * keeps the items of forum.forums whose parentId equals forumId and binds them to a new
 * ForumAdapter. A tap either opens the item's URL or calls openForum, which swaps this fragment,
 * through the parent fragment's child manager, for a topic list or a deeper browse fragment. Swipe
 * and menu refresh both clear the caches and rerun the task; a submitted search query goes to
 * ForumSearchActivity.
 */
package app.forum.conversation;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.model.FeedTypes.FeedFilter;
import app.core.data.forum.ForumInfo;
import app.net.model.forum.ForumItem;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;
import app.common.BackgroundTask;
import app.common.MenuIconTinter;
import app.common.ForumTitles;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs appContext from onCreate before onActivityCreated or any loading runs, and needs a parent
 * fragment for navigation. forum, forumId, forumList, adapter and loadTask are shared between the
 * lifecycle callbacks and the background task.
 */
public class ForumBrowseFragment extends Fragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnCloseListener, ObservableScrollViewCallbacks {
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public Module module;
    public ForumInfo forum;
    /**
     * "-1" marks the root level; onPostExecute may replace it with the parent id it finds at the
     * top of the tree.
     */
    public String forumId = "-1";
    public long moduleId;
    public ObservableListView listView;
    public View headerView;
    public ForumAdapter adapter;
    public SearchView searchView;
    public TextView emptyView;
    /**
     * Null until the first load. Its status is checked so that a refresh never starts a second
     * load while one is still running.
     */
    public LoadForumsTask loadTask;
    public MenuItem searchMenuItem = null;
    /**
     * Adapter index of the last tapped row, which is the list position minus one for the header
     * view.
     */
    public int selectedPosition;
    /**
     * The item whose children are listed, or null at the root; it sets the title and is shown as
     * the first row.
     */
    public ForumItem selectedForum = null;
    /**
     * Reused across reloads. The adapter holds this same list, so clearing it also empties the
     * adapter's data.
     */
    public List<ForumItem> forumList;

    /**
     * Runs on the thread that created the fragment; used to end the swipe spinner after a delay.
     */
    public final Handler handler = new Handler();
    public MultiSwipeRefreshLayout swipeRefresh;

    // opens the forum search screen for the given query
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Hands the module id and query to a separate activity. The search is not done in this
        // fragment.
        Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
        searchIntent.putExtra("ARG_MODULE_ID", moduleId);
        searchIntent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(searchIntent);

        // Collapses the expanded search field so it is closed when the user comes back from the
        // search screen.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        // Returning true tells SearchView the query was handled, so it does not fire its own
        // default search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView clear and iconify itself as usual.
        return false;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden after one second whether or not the reload has finished; the
        // load itself is shown by the separate progress bar.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000L);

        try {
            // Clearing both caches and nulling forum.forums is what forces doInBackground to
            // reload, because it skips all work while forums holds items.
            appContext.forumManager.clearForumCache(moduleId);
            appContext.forumManager.clearTopicCache(moduleId);
            forum.forums = null;

            // If a load is already running, the caches are still cleared but no new task starts,
            // and the running task's result is used.
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                // Reload
                loadTask = new LoadForumsTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's fields directly. onPreExecute,
     * onPostExecute and the view changes run on the UI side; doInBackground only talks to
     * forumManager.
     */
    public class LoadForumsTask extends BackgroundTask<Void, Void, Boolean> {

        public LoadForumsTask() {
        }

        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            showProgressBar();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // When the forum already has items, nothing is fetched, so going back to a level
                // that is already loaded costs no loading work.
                if (forum.forums == null || forum.forums.size() == 0) {
                    appContext.forumManager.ensureModuleLoaded(moduleId);

                    // Remote fetch and forum info loading happen only while forum.cursor is null,
                    // and the fetch is skipped if forumManager reports the remote data as loaded.
                    // Topics are loaded in every case where this block runs.
                    if (forum.cursor == null) {
                        if (!appContext.forumManager.isRemoteLoaded()) {
                            String forumUrl = appContext.urlHelper.getForumUrl(forum);
                            String forumPath = appContext.urlHelper.getForumPath(forum);
                            appContext.forumManager.fetchForums(forumUrl, forumPath);
                        }
                        appContext.forumManager.loadForumInfo(moduleId);
                    }

                    appContext.forumManager.loadForumTopics(moduleId);
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
                // Any failure becomes false, which onPostExecute turns into the empty view plus an
                // error toast.
                return false;
            }

            return true;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A null or false result takes the error branch below.
            if (result != null && result) {
                try {
                    if (forumList == null)
                        forumList = new ArrayList<ForumItem>();
                    else
                        forumList.clear();

                    // The current forum comes first so its own topics can be opened from here:
                    // tapping it calls openForum with its id equal to forumId, which goes to the
                    // topic list. Header items are left out.
                    if (selectedForum != null && !selectedForum.isHeader)
                        forumList.add(selectedForum);

                    for (ForumItem i : forum.forums) {
                        // Expects every item to have a non-null parentId; a null one throws and
                        // ends in the error branch.
                        if (i.parentId.equals(forumId)) forumList.add(i);
                    }

                    // at the root with nothing under "-1": browse the first parent id that is not itself a listed item
                    if (forumId.equals("-1") && forum.forums.size() > 0 && forumList.size() == 0) {
                        // Takes the first item whose parentId matches no item's id. Example: A(id
                        // "1", parent "0") and B(id "2", parent "1"), with nothing under "-1". A's
                        // parent "0" matches no id, so forumId becomes "0" and A is listed. B's
                        // parent matches A, so B is skipped. The new forumId stays in use for
                        // later reloads.
                        for (ForumItem i : forum.forums) {
                            boolean isTopLevel = true;
                            for (ForumItem i1 : forum.forums) {
                                if (i.parentId.equals(i1.id)) {
                                    isTopLevel = false;
                                    break;
                                }
                            }
                            if (isTopLevel) {
                                forumId = i.parentId;
                                for (ForumItem i1 : forum.forums) {
                                    if (i1.parentId.equals(forumId)) forumList.add(i1);
                                }
                                break;
                            }
                        }
                    }
                    // Built anew on each load. Rows are inflated by ForumAdapter.getView from
                    // forum_browse_item.
                    adapter = new ForumAdapter(appContext, R.layout.forum_browse, forumList, R.layout.forum_browse_item);
                    listView.setAdapter(adapter);
                    // An empty result shows the empty text in place of the list.
                    if (adapter == null || adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    // Errors while building the list, such as a null parentId, get the same error
                    // state as a failed load.
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    Toast.makeText(appContext, R.string.standard_error_message, Toast.LENGTH_LONG).show();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                Toast.makeText(appContext, R.string.standard_error_message, Toast.LENGTH_LONG).show();
            }

            // Runs on every outcome, so the spinner never stays up after a load.
            hideProgressBar();
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or -1 when it has no value. Used to
     * size the list header and to place the refresh indicator. The TypedArray is recycled after
     * the read, as the framework requires.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, textSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return actionBarSize;
    }

    /**
     * Needs searchView to be set first, which onCreateOptionsMenu does. Registers this fragment as
     * the listener, so a submitted query reaches onQueryTextSubmit.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                // Searchable configuration is taken from the host activity's component and is only
                // set when the search service is available.
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * The title is the module name at the root, or the selected forum's title, passed through
     * ForumTitles.localize. An exception with a null message is swallowed without logging.
     */
    public void updateTitle() {
        try {
            SpannableString s;
            if (selectedForum == null)
                s = new SpannableString(ForumTitles.localize(appContext, module.getName()));
            else
                s = new SpannableString(ForumTitles.localize(appContext, selectedForum.title));

            // The text color contrasts with the theme's action bar color string. An unparsable
            // color string throws and is handled by the catch below.
            s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);

        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                PixelLog.logException(ex);
            }
        }
    }

    /**
     * Stored as each row's tag so recycled rows skip findViewById.
     */
    public class ForumViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    /**
     * items is the same list given to ArrayAdapter, so getCount and getItem reflect forumList.
     */
    public class ForumAdapter extends ArrayAdapter<ForumItem> {
        public ApplicationContext context;
        public List<ForumItem> items;
        public LayoutInflater inflater;
        public int layoutResId;

        public ForumAdapter(Context context, int textViewResourceId, List<ForumItem> objects, int layoutId) {
            super(context, textViewResourceId, objects);
            this.context = (ApplicationContext) context.getApplicationContext();
            items = objects;
            layoutResId = layoutId;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                ForumViewHolder viewHolder;

                if (view == null) {
                    // Inflated without a parent, so the row is not attached here; the list
                    // attaches the returned view.
                    view = inflater.inflate(layoutResId, null, false);
                    viewHolder = new ForumViewHolder();
                    viewHolder.iconView = view.findViewById(R.id.icon);
                    viewHolder.titleView = view.findViewById(R.id.title);
                    view.setTag(viewHolder);
                } else
                    viewHolder = (ForumViewHolder) view.getTag();

                ForumItem m = items.get(position);
                viewHolder.titleView.setText(m.title);

                if (context.themeManager.isDarkTheme()) {
                    // Uses the title color when the fragment's forum is not loaded or not
                    // browsable, or when the row's item is locked, and the footer color otherwise.
                    // The first two conditions hold for all rows alike; only locked differs per
                    // item.
                    if (!forum.isLoaded() || !forum.isBrowsable() || m.locked) {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                        viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.theme_dark_footer));
                    }
                } else {
                    if (!forum.isLoaded() || !forum.isBrowsable() || m.locked) {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.theme_light_title));
                    } else {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                        viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.theme_light_footer));
                    }
                }
            } catch (Exception ex) {
                // A failure while binding is logged, and the view is still returned.
                PixelLog.logException(ex);
            }

            return view;
        }
    }

    /**
     * Decides whether a tapped id leads to topics or to another browse level. An id unknown to
     * forumManager does nothing. Subforums are only searched for non-header items.
     */
    public void openForum(Long moduleId, String forumId, String oldForumId) {
        ForumInfo forum = appContext.forumManager.getForumInfo(moduleId);
        ForumItem item = appContext.forumManager.getForumItem(moduleId, forumId);
        if (item == null) return;

        boolean hasSubforums = false;
        if (!item.isHeader) {
            for (ForumItem i : forum.forums) {
                if (i.parentId.equals(forumId)) {
                    hasSubforums = true;
                    break;
                }
            }
        }

        // && binds before ||. A leaf forum opens topics, and so does any item whose id equals
        // oldForumId (the selectedForum row), even if it has subforums. Headers and forums with
        // children open a new browse level.
        if (!item.isHeader && !hasSubforums || forumId.equals(oldForumId)) {
            Fragment newFragment = new ForumTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ARG_FORUM_ID", forumId);
            bundle.putLong("ARG_MODULE_ID", moduleId);
            bundle.putSerializable("ARG_DISPLAY_MODE", FeedFilter.Browse);
            newFragment.setArguments(bundle);

            // Replaces this fragment inside the parent fragment's container and adds the change to
            // the back stack, so Back returns to this level. commitAllowingStateLoss allows the
            // commit after state is saved, at the cost of losing it on restore.
            FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(getId(), newFragment, "ForumTopicFragment");
            transaction.addToBackStack("ForumTopicFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();
        } else {
            Fragment newFragment = new app.forum.conversation.ForumBrowseFragment();
            Bundle bundle = new Bundle();
            // Uses the same "ForumId"/"ModuleId" keys that onActivityCreated reads. The topic
            // fragment above uses its own "ARG_" keys.
            bundle.putString("ForumId", forumId);
            bundle.putLong("ModuleId", moduleId);
            newFragment.setArguments(bundle);

            FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(getId(), newFragment, "ForumBrowseFragment");
            transaction.addToBackStack("ForumBrowseFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The fade does not change the bar's visibility; this listener sets it GONE only when the
     * animation ends.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void hideProgressBar() {
        try {
            // Skipped when the view is gone, since the load task can finish after the view is
            // destroyed.
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);

                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                a.setAnimationListener(new ProgressHideListener(progressBar));
                progressBar.startAnimation(a);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    public final void showProgressBar() {
        try {
            // No view check here; if the view is missing, the resulting exception is caught and
            // logged.
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * position is an adapter index, not a list position. An item with a non-empty, valid URL is
     * opened through appContext; any other item navigates, with the current forumId passed as
     * oldForumId.
     */
    public final void openItem(int position) {
        ForumItem item = adapter.getItem(position);

        try {
            if (item.url != null && item.url.length() > 0 && URLUtil.isValidUrl(item.url)) {
                // Open URL
                appContext.openUrl(item.url);
            } else {
                openForum(moduleId, item.id, forumId);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Reads arguments, builds the list view and starts or restores the load. It relies on
     * appContext from onCreate and on the views inflated in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle bundle = this.getArguments();
            moduleId = bundle.getLong("ModuleId");
            module = appContext.moduleManager.getModule(moduleId);
            forum = appContext.forumManager.getForumInfo(moduleId);


            // Without "ForumId" the fragment shows the root level.
            if (bundle.containsKey("ForumId")) {
                forumId = bundle.getString("ForumId");
                selectedForum = appContext.forumManager.getForumItem(moduleId, forumId);
            } else {
                forumId = "-1";
                selectedForum = null;
            }

            View view = getView();
            listView = view.findViewById(R.id.list);

            // Spacer that sits under the toolbar, with a height of the action bar plus 54dp. It
            // becomes list position 0, which is why clicks subtract one.
            headerView = new View(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, getActionBarSize()
                    + DimensionUtils.dpToPx(appContext, 54));
            headerView.setLayoutParams(params);
            headerView.setMinimumHeight(getActionBarSize());
            headerView.setClickable(true);
            listView.addHeaderView(headerView);

            // Hidden until a load result decides between the list and the empty view.
            listView.setVisibility(View.GONE);
            listView.setScrollViewCallbacks(this);

            emptyView = view.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);

            if (appContext.themeManager.isDarkTheme())
                emptyView.setTextColor(this.getResources().getColor(R.color.main_text_dark));
            else
                emptyView.setTextColor(this.getResources().getColor(R.color.main_text_light));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Get the item that was clicked
                    selectedPosition = position - 1;
                    openItem(selectedPosition);
                }
            });

            // When the fragment instance outlives its view, the old loadTask and adapter are still
            // here. A finished task's adapter is reattached without reloading. A running task
            // binds later to the new listView, because onPostExecute reads the field assigned
            // above.
            if (loadTask != null) {
                if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                loadTask = new LoadForumsTask();
                loadTask.execute();
            }
            this.setUserVisibleHint(true);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ForumBrowseListener; if not, attaching fails with a
            // ClassCastException naming the activity.
            ForumBrowseListener listener = (ForumBrowseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ForumBrowseListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
        // Get global application context
        appContext = (ApplicationContext) getActivity()
                .getApplicationContext();
    }

    /**
     * Builds the refresh and search items. The search view is only configured when the forum
     * allows search or browsing.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            if (appContext.preferences.getSearchMode() == 1) {
                searchMenuItem.setVisible(true);
            }

            // Whatever the search mode, the item ends up visible and wired only when the forum is
            // searchable or browsable; otherwise it is hidden.
            if (forum.isSearchable() || forum.isBrowsable()) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();
            } else searchMenuItem.setVisible(false);

            // Icons are tinted white when white is the contrast color for the action bar
            // background, and grey otherwise.
            if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenuItem, R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.white);
            } else {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenuItem, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.forum_browse, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Same reload as onRefresh, but with no swipe spinner to time out.
            case R.id.menu_refresh:
                appContext.forumManager.clearForumCache(moduleId);
                appContext.forumManager.clearTopicCache(moduleId);
                forum.forums = null;

                if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    // Reload
                    loadTask = new LoadForumsTask();
                    loadTask.execute();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The title is refreshed on every resume, because a deeper level may have changed it.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            this.setMenuVisibility(true);
            updateTitle();

            TextView appBarSearchButton = getActivity().findViewById(R.id.app_bar_search);
            appBarSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity's search button expands this fragment's search item; it is only
                    // visible in search mode 2.
                    searchMenuItem.expandActionView();
                }
            });

            if (appContext.preferences.getSearchMode() == 2) appBarSearchButton.setVisibility(View.VISIBLE);
            else appBarSearchButton.setVisibility(View.GONE);

        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Scrolling up hides the toolbar and player bar, and scrolling down shows them. The
     * isToolbarShown checks avoid calling hide or show twice in a row.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar(null);
                appContext.playerManager.hidePlayerBar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(null);
                appContext.playerManager.showPlayerBar();
            }
        }
    }

    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface ForumBrowseListener {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called before onActivityCreated. Both the list and the empty view are swipeable, so
        // pull-to-refresh also works when nothing is shown.
        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);

        final int start = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        final int end = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

        // The offset moves the refresh indicator below the action bar plus 50dp, and the start and
        // end margins are added to it.
        int offset = getActionBarSize() + DimensionUtils.dpToPx(getContext(), 50.0F);

        swipeRefresh.setProgressViewOffset(false, offset + start, offset + end);

        if (appContext.themeManager.isDarkTheme())
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        else
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
    }

}
