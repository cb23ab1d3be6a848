/*
 * Shows a pull-to-refresh list of forum topics, either one forum's topics or a set chosen by the
 * display-mode argument: subscribed, participated, unread, timeline, started-by, replied-by or
 * search results. TopicLoadTask fetches one page at a time through appContext.forumManager, turns
 * forum items and topics into ForumConfig rows, and appends them to TopicAdapter. TopicAdapter
 * draws forum rows and topic rows using one shared ViewHolder type. The scroll listener, the three
 * reload paths and the task share the paging state (page, hasMore, loading, loadTask), and every
 * reload sets page back to -1 before it starts a new task. Tapping a row calls openForum or the
 * host's OnTopicSelectedListener, and the context menu either shares a topic or toggles its
 * subscription through SubscribeTask.
 */
package app.forum.conversation;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;

import ads.banner.ForumApi;
import app.feed.model.FeedTypes.ClickAction;
import app.feed.model.FeedTypes.FeedFilter;
import app.net.model.forum.ForumItem;
import app.core.model.forum.ForumConfig;
import app.core.data.forum.ForumInfo;
import app.core.model.forum.ForumTopic;
import app.common.BackgroundTask;
import app.util.ColorUtils;
import app.common.MenuIconTinter;
import app.util.DateTimeUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The host activity must implement OnTopicSelectedListener, which onAttach checks. The fragment
 * reads its arguments in onActivityCreated, so a Bundle with at least ARG_MODULE_ID and
 * ARG_DISPLAY_MODE has to be set before the fragment is attached.
 */
public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {

    /**
     * This is the host activity, cast in onAttach, and it receives tapped topics.
     */
    OnTopicSelectedListener mCallback;
    /**
     * This is 1 when a spacer header row was added and 0 otherwise. It is subtracted from ListView
     * positions to get adapter indexes, because ListView counts the header as position 0.
     */
    int headerCount;
    /**
     * This is the loading row at the end of the list. It is present while hasMore is true and
     * removed once the last page has loaded.
     */
    View footerView;
    ApplicationContext appContext;
    /**
     * Every fetch, subscription call and launched screen is scoped to this module ID from
     * ARG_MODULE_ID.
     */
    long moduleId;
    /**
     * This handler is only used to stop the refresh spinner one second after a pull.
     */
    private final Handler handler = new Handler();
    /**
     * This is set only when the host is MainActivity, and it enables the bottom-bar handling on
     * scroll.
     */
    private MainActivity mainActivity;
    private MenuItem searchMenuItem = null;
    private SearchView searchView;
    /**
     * This is created by the first successful load and kept across reloads, which only clear its
     * rows.
     */
    private TopicAdapter adapter;
    private ObservableListView listView;
    /**
     * This is a blank spacer view that pushes the first row down by the bar height. It is added
     * only for the two host activities checked in onActivityCreated.
     */
    private View headerView;
    /**
     * The text view is shown instead of the list when a load produced no rows or failed.
     */
    private TextView emptyView;
    private MultiSwipeRefreshLayout swipeRefresh;
    private FloatingActionButton actionButton;
    /**
     * This becomes false when a page came back with fewer than pageSize topics, or for modes
     * without paging. A reload that starts from page -1 resets it to true.
     */
    private boolean hasMore = true;
    /**
     * This is true from onPreExecute until onPostExecute, and it blocks the scroll listener from
     * starting another page load.
     */
    private boolean loading = false;
    /**
     * This is true only for FeedFilter.Browse. It is assigned in onCreateOptionsMenu and controls
     * the floating new-topic button.
     */
    private boolean browseMode;
    /**
     * This is the index of the last page added to the adapter, or -1 before any page. The next
     * fetch asks for page + 1.
     */
    private int page = -1;
    /**
     * This is the page size passed to the paged fetches. A page with fewer topics than this marks
     * the end of the list.
     */
    private int pageSize = 20;
    /**
     * This value from ARG_DISPLAY_MODE selects which forumManager call TopicLoadTask makes.
     */
    private FeedFilter displayMode;
    /**
     * This is the module's ForumInfo, looked up in onActivityCreated. It supplies the sign-in
     * state, guest-search permission and restricted flag used throughout.
     */
    private ForumInfo forumModule;
    /**
     * This is only set when ARG_FORUM_ID is present. Browse mode fetches this forum's topics, and
     * new topics are posted into it.
     */
    private String forumId;
    /**
     * This is the current or last page task. It is null until the first load starts, and a new one
     * is only created when it is null or finished.
     */
    private TopicLoadTask loadTask;
    /**
     * The user name and user ID come from the arguments and are only used by the Participated,
     * StartedBy and RepliedBy fetches.
     */
    private String userName;
    private String userId;
    /**
     * This query from ARG_SEARCH_QUERY is used only in Search mode.
     */
    private String searchQuery;
    /**
     * This reads the theme's actionBarSize attribute as a pixel size, or -1 when it has no value.
     * The TypedArray is recycled in the finally block so it is returned even if reading fails. An
     * exception from obtainStyledAttributes still reaches the caller.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        TypedArray a = null;
        try {
            a = getActivity().obtainStyledAttributes(tv.data, textSizeAttr);
            actionBarHeight = a.getDimensionPixelSize(0, -1);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        return actionBarHeight;
    }
    /**
     * This maps a list-wide position to its on-screen child, because ListView only keeps child
     * views for visible rows. For example, with first visible position 10, index 13 gives child 3.
     * It returns null when the position is off-screen or the lookup throws.
     */
    private View getChildViewAt(int index) {
        int ix = 0;
        try {
            if (index >= listView.getFirstVisiblePosition() && index <= listView.getLastVisiblePosition()) {
                ix = index - listView.getFirstVisiblePosition();
                return listView.getChildAt(ix);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
        return null;
    }
    /**
     * The fade-out only animates the bar. ProgressHider sets it to GONE when the animation ends,
     * otherwise the bar would reappear at full opacity afterwards.
     */
    private void fadeOutProgress() {
        try {
            // The view is null when a task finishes after the fragment's view was destroyed, and
            // then there is nothing to fade.
            if (getView() != null) {
                final ProgressBar pb = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new ProgressHider(pb));
                pb.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    /**
     * This opens a forum either as a topic list or as a browser of its sub-forums. Both
     * transactions go through the parent fragment's child fragment manager and onto the back
     * stack. This fragment therefore has to be nested inside a parent fragment; otherwise the
     * failure is caught and only logged.
     */
    public void openForum(Long moduleId, String forumId, String prevForumId) {
        try {
            ForumInfo module = appContext.forumManager.getForumInfo(moduleId);
            ForumItem forum = appContext.forumManager.getForumItem(moduleId, forumId);
            // An ID that the forum manager does not know opens nothing.
            if (forum == null) {
                return;
            }
            boolean hasChild = false;
            // Headers are never opened as topic lists, so their children are not scanned. Any
            // forum in module.forums whose parentId equals forumId counts as a child.
            if (!forum.isHeader) {
                for (ForumItem child : module.forums
                        ) {
                    if (child.parentId.equals(forumId)) {
                        hasChild = true;
                        break;
                    }
                }
            }
            // In this condition && binds tighter than ||. For example, forum "12" that is not a
            // header and has no children opens its topics. A header, or a forum with children,
            // opens the browser unless its ID equals prevForumId.
            if (!forum.isHeader && !hasChild || forumId.equals(prevForumId)) {
                // open it
                Fragment newFragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putString("ARG_FORUM_ID", forumId);
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", FeedFilter.Browse);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.forum_topic_root_frame, newFragment, "ForumTopicFragment");
                transaction.addToBackStack("ForumTopicFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            } else {
                // open child forums explorer
                Fragment newFragment = new ForumBrowseFragment();
                Bundle args = new Bundle();
                args.putString("ForumId", forumId);
                args.putLong("ModuleId", moduleId);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                transaction.replace(getId(), newFragment, "ForumBrowseFragment");
                transaction.addToBackStack("ForumBrowseFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    /**
     * position is already an adapter index, because the item click listener subtracts headerCount.
     * Passing "-1" as the previous ID leaves the choice between list and browser to the header
     * flag and the children check.
     */
    private void openForumItem(int position) {
        try {
            ForumConfig forumConfig = adapter.getItem(position);
            openForum(moduleId, forumConfig.forumId, "-1");
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    private void openTopicItem(int position) {
        try {
            ForumConfig topicConfig = adapter.getItem(position);
            if (topicConfig == null) {
                return;
            }
            if (topicConfig.type != ForumConfig.ItemType.Topic) {
                return;
            }
            // The row's config is stored in the shared forumContext before the callback. Any code
            // the callback runs that reads forumContext.config therefore sees this topic.
            appContext.forumContext.config = topicConfig;
            mCallback.onTopicSelected(moduleId, topicConfig.forumId, topicConfig.topicId);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    /**
     * This connects the toolbar SearchView to this fragment's submit and close handlers. When the
     * search service exists, it also connects it to the searchable configuration of the host
     * activity's component. It is only called for MainActivity hosts, from onCreateOptionsMenu.
     */
    private void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    private void shareTopic(int position) {
        try {
            // The position comes from the context menu and counts the header, so headerCount is
            // removed before indexing the adapter.
            ForumConfig forumConfig = adapter.getItem(position - headerCount);
            if (forumConfig == null) {
                return;
            }
            // Only topic rows can be shared. Forum rows and missing items do nothing.
            if (forumConfig.type != ForumConfig.ItemType.Topic) {
                return;
            }
            String shareTopicUrl = ForumApi.getShareUrl(forumModule, forumConfig.topicId, forumConfig.title, forumConfig.forumId, forumConfig.announcement);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, forumConfig.title);
            // The shared text is the title, a blank line and the URL from ForumApi.getShareUrl,
            // which is built from the module and the topic's IDs and flags.
            sendIntent.putExtra(Intent.EXTRA_TEXT, forumConfig.title + "\n\n" + shareTopicUrl);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } catch (Exception ex) {
            PixelLog.logException(ex);
        } catch (Error e) {
            PixelLog.logError(e);
        }
    }
    /**
     * This only makes the bar visible. fadeOutProgress and ProgressHider are the way it is hidden
     * again.
     */
    private void showProgressBar() {
        try {
            ProgressBar pb = getView().findViewById(R.id.progress);
            pb.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    /**
     * This flips the row's subscribe icon immediately from the current state, then SubscribeTask
     * flips the model and calls the server. The adapter lookup removes headerCount, while
     * getChildViewAt takes the raw list position because ListView children include the header. For
     * example, a subscribed topic has its icon hidden here and is then unsubscribed.
     */
    private void toggleSubscribe(int position) {
        try {
            ForumConfig t = adapter.getItem(position - headerCount);
            if (t.subscribed) {
                ImageView v = getChildViewAt(position).findViewById(R.id.subscribe_icon);
                v.setVisibility(View.GONE);
            } else {
                ImageView v = getChildViewAt(position).findViewById(R.id.subscribe_icon);
                v.setVisibility(View.VISIBLE);
            }
            new SubscribeTask(position).execute();
        } catch (Exception ex) {
            PixelLog.logException(ex);
        } catch (Error ex) {
            PixelLog.logError(ex);
        }
    }
    /**
     * Returning false leaves typing to the SearchView's own handling. Searching happens only on
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // The expanded search field is collapsed so the toolbar returns to normal when the user
        // comes back.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }
    @Override
    public boolean onClose() {
        return false;
    }
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

        // A first-page load only starts when no task is running, so pulls during a load are
        // ignored. Subscribed mode clears the module's subscription cache before fetching again.
        if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            if (displayMode == FeedFilter.Subscribed) {
                appContext.forumManager.clearSubscriptionCache(moduleId);
            }
            // The rows are cleared and both views hidden, so onPreExecute finds an empty adapter
            // and shows the progress bar alone.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            // Setting page to -1 makes the task fetch page 0. onPreExecute also re-adds the footer
            // if the end of the list had been reached.
            page = -1;
            loadTask = new TopicLoadTask();
            loadTask.execute();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            searchQuery = args.getString("ARG_SEARCH_QUERY");
            // The module becomes current in moduleManager before any fetch for it.
            appContext.moduleManager.setCurrentModule(moduleId);
            forumModule = appContext.forumManager.getForumInfo(moduleId);
            displayMode = (FeedFilter)args.getSerializable("ARG_DISPLAY_MODE");
            if (args.containsKey("ARG_FORUM_ID")) {
                forumId = args.getString("ARG_FORUM_ID");
            }
            View view = getView();
            emptyView = view.findViewById(R.id.empty);
            listView = view.findViewById(R.id.list);
            headerCount = 0;
            // A spacer header is only added inside ForumSearchActivity or MainActivity, and
            // headerCount becomes 1 only then. Its height is the action bar height plus 54dp (50 +
            // 4) under MainActivity, or plus 4dp under ForumSearchActivity, and its minimum is the
            // bar height.
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerCount = 1;
                int paddingDp = 0;
                if (getActivity() instanceof MainActivity) {
                    paddingDp = 50;
                }
                headerView = new View(getActivity());
                headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getActionBarHeight() + DimensionUtils.dpToPx(appContext, paddingDp + 4)));
                headerView.setMinimumHeight(getActionBarHeight());
                headerView.setClickable(true);
                listView.addHeaderView(headerView);
            }
            // Scroll gestures are reported to onUpOrCancelMotionEvent, which hides and shows the
            // bars.
            listView.setScrollViewCallbacks(this);
            actionButton = view.findViewById(R.id.float_action_button);
            try {
                // The theme colour string is parsed for the normal state and darkened by 0.2 for
                // the pressed state. If parsing fails, the failure is logged and the button's
                // colours stay unchanged.
                actionButton.setColorNormal(android.graphics.Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor));
                actionButton.setColorPressed(ColorUtils.darken(android.graphics.Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor), 0.2));
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
            // onCreateOptionsMenu assigns browseMode from displayMode and shows or hides the
            // button again there.
            if (browseMode) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.show(false);
            } else {
                actionButton.setVisibility(View.GONE);
                actionButton.hide(false);
            }
            // Guests are sent to the sign-in screen. Signed-in users open the new-topic screen
            // with request code 4, and onActivityResult answers that with a reload.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!forumModule.isSignedIn()) {
                        Intent i = new Intent(appContext, ForumSignInActivity.class);
                        i.putExtra("ARG_MODULE_ID", moduleId);
                        appContext.startActivity(i);
                    } else {
                        Intent i = new Intent(appContext, ForumNewTopicActivity.class);
                        i.putExtra("ARG_MODULE_ID", moduleId);
                        i.putExtra("ARG_FORUM_ID", forumId);
                        startActivityForResult(i, 4);
                    }
                }
            });
            // Both views start hidden, so only the progress bar shows until the first load ends.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Long-pressing a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(listView);
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition counts the header and footer, which give null here. Real
                    // rows are passed on with headerCount removed so they index the adapter.
                    ForumConfig entry = (ForumConfig) parent.getItemAtPosition(position);
                    if (entry == null) {
                        // the header or the loading footer
                        return;
                    }
                    if (entry.type == ForumConfig.ItemType.Forum) {
                        openForumItem(position - headerCount);
                    } else {
                        openTopicItem(position - headerCount);
                    }
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                // This loads the next page when the last item comes into view, which is the footer
                // while hasMore is true. totalItemCount includes the header and footer. With a
                // header, 20 rows and the footer it is 22, so first visible 15 with 7 visible
                // reaches 22 and triggers a load. The loading flag and the finished status
                // together keep a second task from starting.
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (hasMore) {
                        // Ensure we didn't bail because there are no visible items
                        if (visibleItemCount > 0 && totalItemCount > 0
                                // Ensure we reached the end of the list
                                && ((firstVisibleItem + visibleItemCount) == totalItemCount)
                                // Ensure we aren't already loading
                                && !loading
                                && loadTask != null
                                // Ensure the previous load has finished
                                && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                            // Go get the next page
                            loadTask = new TopicLoadTask();
                            loadTask.execute();
                        }
                    }
                }
            });
            // The footer is only added while more pages may follow. TopicLoadTask removes it at
            // the end and re-adds it when a reload starts.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView);
            }
            // A finished task from an earlier view of this same fragment, such as one coming back
            // from the back stack, means its rows are already in the adapter. Those rows are
            // reattached without reloading, and the empty view shows when there are none. A task
            // that is still running is left alone, and its onPostExecute sets the adapter. With no
            // task yet, the first page is loaded.
            if (loadTask != null) {
                if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if(adapter != null) {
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
                loadTask = new TopicLoadTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 4:
                if(resultCode == Activity.RESULT_FIRST_USER){
                    //refresh the list
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    page = -1;
                    loadTask = new TopicLoadTask();
                    loadTask.execute();
                }
                break;
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnTopicSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTopicSelectedListener");
        }
    }
    @Override
    public void onDownMotionEvent() {
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (getUserVisibleHint()) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                if (item.getItemId() == R.id.menu_toggle_subscribe) {
                    toggleSubscribe(menuInfo.position);
                    return true;
                } else if (item.getItemId() == R.id.menu_share) {
                    shareTopic(menuInfo.position);
                    return true;
                } else if (item.getItemId() == R.id.menu_jump_to_original_post) {
                    return true;
                } else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
                    return true;
                } else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
                    return true;
                }
                return super.onContextItemSelected(item);
            } catch (Exception ex) {
                PixelLog.logException(ex);
                return super.onContextItemSelected(item);
            }
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ForumConfig c = adapter.getItem(info.position - headerCount);
            if (c.title != null) {
                menu.setHeaderTitle(c.title);
            }
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.forum_topic_context_menu, menu);
            MenuItem subscribe = menu.findItem(R.id.menu_toggle_subscribe);
            if (!forumModule.isSignedIn()) {
                subscribe.setVisible(false);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_topic_option_menu, menu);
        try {
            searchMenuItem = menu.findItem(R.id.menu_search);

            if (appContext.preferences.getSearchMode() == 1) {
                searchMenuItem.setVisible(true);
            }
            if (!forumModule.isSignedIn() && !forumModule.isGuestSearchAllowed()) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            }
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            MenuItem menuNewTopic = menu.findItem(R.id.menu_new_thread);
            menuNewTopic.setVisible(displayMode == FeedFilter.Browse);
            // browseMode is assigned here, after onActivityCreated may already have read it, so
            // the button is shown or hidden again right away.
            browseMode = displayMode == FeedFilter.Browse;
            if (browseMode) {
                actionButton.show(false);
            } else {
                actionButton.hide(false);
            }
            // Icons are tinted white when white contrasts with the action bar colour, and grey600
            // otherwise. For example, a dark bar gives white icons.
            int contrast = ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor);
            if (contrast == Color.WHITE) {
                refreshItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshItem, R.color.white);
                menuNewTopic.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, menuNewTopic, R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.white);

            } else {
                refreshItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshItem, R.color.grey600);
                menuNewTopic.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, menuNewTopic, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }
            // The subscribe toggle is hidden in this menu. Subscribing is offered through the
            // context menu instead.
            MenuItem toggleSubscribe = menu.findItem(R.id.menu_toggle_subscribe);
            toggleSubscribe.setVisible(false);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_card, null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_new_thread) {
            if (!forumModule.isSignedIn()) {
                Intent i = new Intent(appContext, ForumSignInActivity.class);
                i.putExtra("ARG_MODULE_ID", moduleId);
                appContext.startActivity(i);
            } else {
                Intent i = new Intent(appContext, ForumNewTopicActivity.class);
                i.putExtra("ARG_MODULE_ID", moduleId);
                i.putExtra("ARG_FORUM_ID", forumId);
                startActivityForResult(i, 4);
            }

        } else if (itemId == R.id.menu_refresh) {
            // refresh the list
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                if (displayMode == FeedFilter.Subscribed) {
                    appContext.forumManager.clearSubscriptionCache(moduleId);
                }
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                page = -1;
                loadTask = new TopicLoadTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Refresh is enabled again each time the menu is prepared.
        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        refresh.setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume() {
        super.onResume();
        appContext.analytics.track(ClickAction.FeedArticleView);
        TextView searchBar = getActivity().findViewById(R.id.app_bar_search);
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMenuItem.expandActionView();
                }
            });
            if (appContext.preferences.getSearchMode() == 2) {
                searchBar.setVisibility(View.VISIBLE);
            } else {
                searchBar.setVisibility(View.GONE);
            }
        }
        setMenuVisibility(true);
    }
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (browseMode) {
                if (!actionButton.isHidden()) {
                    actionButton.hide(true);
                }
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (browseMode) {
                if (actionButton.isHidden()) {
                    actionButton.show(true);
                }
            }
        }

        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isBottomBarVisible()) {
                    mainActivity.hideBottomBar(null);
                    appContext.playerManager.hidePlayerBar();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mainActivity.isBottomBarVisible()) {
                    mainActivity.showBottomBar(null);
                    appContext.playerManager.showPlayerBar();
                }
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.swipeRefresh=view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        int start = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int end = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        int actionBarheight = getActionBarHeight() + DimensionUtils.dpToPx(getContext(), 50.0F);
        swipeRefresh.setProgressViewOffset(false, start + actionBarheight, end + actionBarheight);
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);
        if (appContext.themeManager.isDarkTheme()) {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }
    /**
     * The host activity implements this to receive the module, forum and topic IDs of a tapped
     * topic.
     */
    public interface OnTopicSelectedListener {
        void onTopicSelected(Long moduleId, String forumId, String topicId);
    }

    /**
     * One holder serves both row kinds: forum rows fill only forumIcon and forumNameView, and
     * topic rows fill the other fields. It is stored as the row's tag so recycled rows skip the
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView replyCountView;
        ImageView replyIcon;
        ImageView breaker;
        TextView likeCountView;
        ImageView likeIcon;
        ImageView breaker3;
        TextView viewCountView;
        ImageView viewIcon;
        ImageView breaker2;
        ImageView subscribeIcon;
        SimpleDraweeView userIcon;
        TextView shortContentView;
        TextView timeView;
        ImageView stickyIcon;
        ImageView announcementIcon;
        ImageView closedIcon;
        RelativeLayout forumTitleLayout;
        TextView forumTitleView;
        TextView forumNameView;
        ImageView forumIcon;
    }
    /**
     * This binds ForumConfig rows to two layouts. The topic layout is fixed per adapter by
     * itemLayoutId, which the task picks from the theme. Forum rows choose between a dark and a
     * light layout on each inflate.
     */
    public class TopicAdapter extends ArrayAdapter<ForumConfig> {
        private LayoutInflater inflater;
        private ApplicationContext appContext;
        private int itemLayoutId;
        /**
         * textViewResourceId only goes to ArrayAdapter, because getView is overridden and inflates
         * its own layouts. The inflater comes from the application context.
         */
        public TopicAdapter(Context context, int textViewResourceId, List<ForumConfig> objects, int itemLayoutId) {
            super(context, textViewResourceId, objects);
            this.appContext = (ApplicationContext)context.getApplicationContext();
            this.itemLayoutId = itemLayoutId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getItemViewType(int position) {
            ForumConfig item = adapter.getItem(position);
            return item.type.ordinal();
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (getItemViewType(pos) == ForumConfig.ItemType.Forum.ordinal()) {
                // process forum item
                ViewHolder holder = null;
                try {
                    if (view == null) {
                        if (appContext.themeManager.isDarkTheme()) {
                            view = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
                        } else {
                            view = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }
                        holder = new ViewHolder();
                        holder.forumIcon=view.findViewById(R.id.icon);
                        holder.forumNameView = view.findViewById(R.id.title);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }
                    ForumConfig c = adapter.getItem(pos);
                    holder.forumNameView.setText(c.forumTitle);
                    if (appContext.themeManager.isDarkTheme()) {
                        // In restricted modules with a signed-in user, unread forums get the
                        // footer colour for the name and icon. Everything else gets the title
                        // colour.
                        if (forumModule.isRestricted() && forumModule.isSignedIn() && !c.read) {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumModule.isRestricted() && forumModule.isSignedIn() && !c.read) {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                } catch (Exception ex) {
                    PixelLog.logException(ex);
                }
                return view;
            } else {
                // process topic item
                ViewHolder holder = null;
                try {
                    if (view == null) {
                        // Recycled rows keep every property from their previous topic, so each
                        // field below is set on both branches of its condition.
                        view = inflater.inflate(itemLayoutId, null, false);
                        holder = new ViewHolder();
                        holder.titleView = view.findViewById(R.id.topictitle);
                        holder.replyCountView = view.findViewById(R.id.reply_num);
                        holder.replyIcon = view.findViewById(R.id.reply_icon);
                        holder.breaker = view.findViewById(R.id.breaker);
                        holder.likeCountView = view.findViewById(R.id.like_num);
                        holder.likeIcon = view.findViewById(R.id.like_icon);
                        holder.breaker3 = view.findViewById(R.id.breaker3);
                        holder.viewCountView = view.findViewById(R.id.view_num);
                        holder.viewIcon = view.findViewById(R.id.view_icon);
                        holder.breaker2 = view.findViewById(R.id.breaker2);
                        holder.subscribeIcon = view.findViewById(R.id.subscribe_icon);
                        holder.authorView = view.findViewById(R.id.topicauthor);
                        holder.shortContentView = view.findViewById(R.id.shortcontent);
                        holder.timeView = view.findViewById(R.id.topictime);
                        holder.userIcon = view.findViewById(R.id.usericon);
                        holder.stickyIcon = view.findViewById(R.id.topic_sticky);
                        holder.announcementIcon = view.findViewById(R.id.topic_ann);
                        holder.closedIcon = view.findViewById(R.id.close);
                        holder.forumTitleLayout = view.findViewById(R.id.forumtitle_lay);
                        holder.forumTitleView = view.findViewById(R.id.forumtitle);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }
                    ForumConfig topic = adapter.getItem(pos);
                    if (appContext.themeManager.isDarkTheme()) {
                        // As with forums, unread titles in restricted modules with a signed-in
                        // user use the footer colour, and other titles use the title colour.
                        if (forumModule.isRestricted() && forumModule.isSignedIn() && !topic.read) {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumModule.isRestricted() && forumModule.isSignedIn() && !topic.read) {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                    // The strike-through flag is added for deleted topics and removed otherwise,
                    // keeping the other paint flags. Without the removal, a recycled row would
                    // stay struck through.
                    if (topic.deleted) {
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                    holder.titleView.setText(topic.title);
                    if (appContext.themeManager.isDarkTheme()) {
                        holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    }
                    // The author falls back from name to alias to login. When all three are null,
                    // an empty string clears the recycled text.
                    String authorName = topic.authorName != null ? topic.authorName : topic.authorAlias;
                    if (authorName == null) {
                        authorName = topic.authorLogin;
                    }
                    if (authorName == null) {
                        holder.authorView.setText("");
                    } else {
                        holder.authorView.setText(authorName);
                    }
                    // Counts only show, with their icons, when they are above zero. The like count
                    // also toggles breaker3 along with it.
                    if (topic.viewCount > 0) {
                        holder.viewCountView.setText(String.valueOf(topic.viewCount));
                        holder.viewCountView.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewCountView.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }
                    if (topic.replyCount > 0) {
                        holder.replyCountView.setText(String.valueOf(topic.replyCount));
                        holder.replyCountView.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyCountView.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }
                    if (topic.likeCount > 0) {
                        holder.likeCountView.setText(String.valueOf(topic.likeCount));
                        holder.likeCountView.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.breaker3.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCountView.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.breaker3.setVisibility(View.GONE);
                    }
                    // fallbackDate is used when date is missing. When DateTimeUtils.isSameDay
                    // matches the current date, a time is shown, otherwise a short date, both in
                    // the device's default time zone.
                    Date date = topic.date;
                    if (date == null) {
                        date = topic.fallbackDate;
                    }
                    if (date != null) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        if (DateTimeUtils.isSameDay(date, new Date())) {
                            holder.timeView.setText(DateTimeUtils.formatTime(appContext, date, TimeZone.getDefault()));
                        } else {
                            holder.timeView.setText(DateTimeUtils.formatDateShort(appContext, date, TimeZone.getDefault()));
                        }
                    } else {
                        // Without any date, the time view stays visible with empty text. Both
                        // branches therefore leave it visible for the separator count below.
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText("");
                    }
                    if (topic.shortContent != null && topic.shortContent.length() > 0) {
                        holder.shortContentView.setText(topic.shortContent);
                        holder.shortContentView.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortContentView.setVisibility(View.GONE);
                    }
                    // Avatars are loaded from their URL by the drawee view. Without a URL, a
                    // theme-specific default image is set instead.
                    if (topic.avatarUrl != null && topic.avatarUrl.length() > 0) {
                        Uri imgUri = Uri.parse(topic.avatarUrl);
                        holder.userIcon.setImageURI(imgUri);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_light);
                        }
                    }
                    if (topic.isClosed) {
                        holder.closedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closedIcon.setVisibility(View.GONE);
                    }
                    if (topic.sticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);
                    }
                    if (topic.announcement) {
                        holder.announcementIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announcementIcon.setVisibility(View.GONE);
                    }
                    // show separators only between the visible reply, view and time fields
                    holder.breaker.setVisibility(View.GONE);
                    holder.breaker2.setVisibility(View.GONE);
                    // count is how many of reply, view and time are visible. With three, both
                    // separators show. With two, breaker shows only when reply and view are
                    // visible and time is not, otherwise breaker2 shows. Since time is visible
                    // here, 5 replies and 0 views give count 2 and only breaker2 shows, while no
                    // replies and no views give count 1 and both stay hidden.
                    int count = 0;
                    count = holder.replyCountView.getVisibility() == View.VISIBLE ? count + 1 : count;
                    count = holder.viewCountView.getVisibility() == View.VISIBLE ? count + 1 : count;
                    count = holder.timeView.getVisibility() == View.VISIBLE ? count + 1 : count;
                    if (count == 3) {
                        holder.breaker.setVisibility(View.VISIBLE);
                        holder.breaker2.setVisibility(View.VISIBLE);
                    } else if (count == 2) {
                        if(holder.replyCountView.getVisibility() == View.VISIBLE && holder.viewCountView.getVisibility() == View.VISIBLE && holder.timeView.getVisibility() == View.GONE){
                            holder.breaker.setVisibility(View.VISIBLE);
                            holder.breaker2.setVisibility(View.GONE);
                        }else {
                            holder.breaker.setVisibility(View.GONE);
                            holder.breaker2.setVisibility(View.VISIBLE);
                        }
                    }
                    // This uses the same icon that toggleSubscribe changes directly. Redrawing
                    // after SubscribeTask changes the flag brings the two back in line.
                    if (topic.subscribed) {
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    PixelLog.logException(ex);
                }
                return view;
            }
        }
    }
    /**
     * This fetches the page after page in doInBackground and stores the results in its fields,
     * which onPostExecute merges into the adapter and paging state. page only advances after a
     * successful result, so a failed load asks for the same page next time.
     */
    private class TopicLoadTask extends BackgroundTask<Void, Void, Boolean> {

        /**
         * Only the StartedBy and RepliedBy results set succeeded and errorMessage. Other modes
         * leave it true and report failure through the Boolean result.
         */
        private boolean succeeded = true;
        private String errorMessage;
        /**
         * Each mode's page goes into topics. stickyTopics and annTopics are only fetched for page
         * 0 in Browse mode, and forumList only for page 0 in Subscribed mode.
         */
        private List<ForumTopic> topics;
        private List<ForumTopic> annTopics;
        private List<ForumTopic> stickyTopics;
        private List<ForumItem> forumList;
        public TopicLoadTask() {
        }
        @Override
        protected void onPreExecute() {
            // loading stays true until onPostExecute, which closes the scroll listener's trigger
            // for the whole load.
            loading = true;
            if (page == -1 && !hasMore) {
                // the first page read again: more pages may follow
                hasMore = true;
                listView.addFooterView(footerView);
            }
            // The progress bar only appears when there are no rows. A next-page load relies on the
            // footer row instead.
            if (adapter == null || adapter.getCount() == 0) {
                showProgressBar();
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // page holds the last loaded index, so the first load asks for page 0.
                int nextPage = page + 1;
                if (forumModule.config == null) {
                    appContext.forumManager.loadForumInfo(moduleId);
                }
                if (forumModule.user == null) {
                    if (!appContext.forumManager.isLoggedIn()) {
                        String username = appContext.preferences.getForumUserName(forumModule);
                        String password = appContext.preferences.getForumPassword(forumModule);
                        appContext.forumManager.login(username, password);
                    }
                    appContext.forumManager.loadCurrentUser(moduleId);
                }
                if (displayMode == FeedFilter.Browse) {
                    // get stick and ann threads
                    if (nextPage == 0) {
                        // Sticky and announcement lists only come with page 0, so later pages do
                        // not add them again.
                        stickyTopics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "TOP");
                        annTopics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "ANN");
                    }
                    topics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "");
                } else if (displayMode == FeedFilter.Subscribed) {
                    topics = appContext.forumManager.getSubscribedTopics(moduleId, nextPage, pageSize);
                    // Subscribed forums are refreshed and fetched only with page 0, so they appear
                    // as rows above the first page's topics.
                    if (nextPage == 0) {
                        appContext.forumManager.refreshSubscribedForums(moduleId);
                        forumList = appContext.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (displayMode == FeedFilter.Participated) {
                    topics = appContext.forumManager.getParticipatedTopics(moduleId, nextPage, pageSize, userName, userId);
                } else if (displayMode == FeedFilter.Unread) {
                    topics = appContext.forumManager.getUnreadTopics(moduleId, nextPage, pageSize);
                } else if (displayMode == FeedFilter.Timeline) {
                    topics = appContext.forumManager.getTimelineTopics(moduleId, nextPage, pageSize);
                } else if (displayMode == FeedFilter.StartedBy) {
                    // These two modes take no page arguments and return a ServiceResult. hasMore
                    // is cleared so scrolling never asks for another page.
                    ForumApi.ServiceResult result = appContext.forumManager.getStartedByTopics(moduleId, userName, userId);
                    if (result != null) {
                        topics = (List<ForumTopic>) result.data;
                        this.succeeded = result.success;
                        this.errorMessage = result.message;
                    }
                    hasMore = false;
                } else if (displayMode == FeedFilter.RepliedBy) {
                    ForumApi.ServiceResult result = appContext.forumManager.getRepliedByTopics(moduleId, userName, userId);
                    if (result != null) {
                        topics = (List<ForumTopic>) result.data;
                        this.succeeded = result.success;
                        this.errorMessage = result.message;
                    }
                    hasMore = false;
                } else if (displayMode == FeedFilter.Search) {
                    // Search pages through results for the query from the arguments.
                    topics = appContext.forumManager.searchTopics(moduleId, nextPage, pageSize, searchQuery);
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
                return false;
            }
            return true;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(Boolean result) {
            loading = false;
            try {
                // The fragment may have left its activity while the task ran. Its views and
                // resources can no longer be used then, so nothing is touched.
                if (!isAdded()) {
                    return;
                }
                // A failed service result shows the server's message when there is one and keeps
                // any rows already shown. page does not advance.
                if (!succeeded) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    if (adapter != null && adapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    fadeOutProgress();
                    return;
                }
                if (result != null && result == true) {
                    // A successful call that returned neither topics nor forums shows the empty
                    // view and leaves page unchanged.
                    if (topics == null && forumList == null) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        fadeOutProgress();
                        return;
                    }
                    // page only advances here, once data has arrived: the first success turns -1
                    // into 0.
                    page++;
                    if (page == 0) {
                        // stickyTopics and ann, each in the board's order
                        int at = 0;
                        // Each group is inserted at the front in its own order, and announcements
                        // are inserted after stickies, so announcements end up first. For example,
                        // stickies [S1, S2], announcements [A1] and topics [T1] give [A1, S1, S2,
                        // T1]. Deleted entries are skipped, and kept entries get their flag set so
                        // the row icon shows.
                        if (stickyTopics != null && stickyTopics.size() > 0) {
                            for (ForumTopic t : stickyTopics
                                    ) {
                                if(t.deleted) {
                                    continue;
                                }
                                t.sticky = true;
                                topics.add(at++, t);
                            }
                        }
                        at = 0;
                        if (annTopics != null && annTopics.size() > 0) {
                            for (ForumTopic t : annTopics
                                    ) {
                                if(t.deleted) {
                                    continue;
                                }
                                t.announcement = true;
                                topics.add(at++, t);
                            }
                        }
                    }

                    // Within each appended batch, forum rows come before topic rows.
                    List<ForumConfig> configList = new ArrayList<ForumConfig>();
                    if (forumList != null && forumList.size() > 0) {
                        for (ForumItem f : forumList
                                ) {
                            ForumConfig c = new ForumConfig();
                            c.type = ForumConfig.ItemType.Forum;
                            c.forumId = f.id;
                            c.forumTitle = f.title;
                            c.read = f.read;
                            configList.add(c);
                        }
                    }
                    // Each topic becomes a Topic row that copies its fields. The topic's closed
                    // flag becomes isClosed on the row.
                    for (ForumTopic t : topics) {
                        ForumConfig c = new ForumConfig();
                        c.type = ForumConfig.ItemType.Topic;
                        c.forumId = t.forumId;
                        c.topicId = t.topicId;
                        c.title = t.title;
                        c.sticky = t.sticky;
                        c.announcement = t.announcement;
                        c.isClosed = t.closed;
                        c.deleted = t.deleted;
                        c.replyCount = t.replyCount;
                        c.read = t.read;
                        c.viewCount = t.viewCount;
                        c.authorName = t.authorName;
                        c.authorAlias = t.authorAlias;
                        c.authorLogin = t.authorLogin;
                        c.likeCount = t.likeCount;
                        c.date = t.date;
                        c.fallbackDate = t.fallbackDate;
                        c.shortContent = t.shortContent;
                        c.avatarUrl = t.avatarUrl;
                        c.subscribed = t.subscribed;
                        c.forumName = t.forumName;
                        c.userName = t.userName;
                        c.lastPosterName = t.lastPosterName;
                        c.userId = t.userId;
                        c.hidden = t.hidden;
                        c.lastPostId = t.lastPostId;
                        c.lastPostTime = t.lastPostTime;
                        configList.add(c);
                    }

                    // The first successful load creates the adapter with the theme's topic layout,
                    // and later pages append to it. An adapter that a reload cleared is reused,
                    // and it is set on the list again if the list has none.
                    if (adapter == null) {
                        if (appContext.themeManager.isDarkTheme()) {
                            adapter = new TopicAdapter(appContext, R.layout.forum_topic, configList, R.layout.forum_topic_item_card_dark);
                        } else {
                            adapter = new TopicAdapter(appContext, R.layout.forum_topic, configList, R.layout.forum_topic_item_card_light);
                        }
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addAll(configList);
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(adapter);
                        }
                    }
                    // should we expect that there are more feed items - yes if the current page was full
                    if (topics.size() < pageSize) {
                        // On page 0 the size includes the inserted sticky and announcement topics.
                        // For example, 15 regular topics plus 5 stickies reach 20 and keep hasMore
                        // true.
                        hasMore = false;
                    }
                    if (!hasMore) {
                        // Once the footer is removed and hasMore is false, the scroll listener
                        // stops starting loads. A reload from page -1 adds the footer back.
                        listView.removeFooterView(footerView);
                    }
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    if (page == 0) {
                        // A fresh first page scrolls to the first row below the header.
                        listView.setSelectionAfterHeaderView();
                    }
                    loading = false;
                    fadeOutProgress();
                } else {
                    // A false result means doInBackground threw. The rows are hidden and a generic
                    // error is shown.
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    fadeOutProgress();
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
    }

    /**
     * This listener hides the progress bar it was given once the fade-out ends.
     */
    public class ProgressHider implements Animation.AnimationListener {
        ProgressBar progressBar;
        ProgressHider(ProgressBar pb){
            this.progressBar = pb;
        }
        @Override
        public void onAnimationEnd(Animation arg0) {
            this.progressBar.setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * This toggles one topic's subscription on the server. position is a ListView position, so
     * headerCount is removed before the adapter lookup.
     */
    private class SubscribeTask extends BackgroundTask<Void, Void, ForumApi.ApiResult> {
        private int position;
        /**
         * This is set in onPreExecute and used by both later stages. It is the adapter's own item,
         * so changing its flag shows up when the rows are redrawn.
         */
        private ForumConfig topic;
        public SubscribeTask(int position) {
            this.position = position;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
            try {
                topic = adapter.getItem(position - headerCount);
                // Missing or non-topic rows request cancellation with cancel(false).
                if (topic == null || topic.type != ForumConfig.ItemType.Topic) {
                    this.cancel(false);
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
        @Override
        protected ForumApi.ApiResult doInBackground(Void... params) {
            try {
                // The flag is flipped before the server call, so the row already reflects the
                // requested state. onPostExecute flips it back on failure.
                if (topic.subscribed) {
                    // unsubscribe
                    topic.subscribed = false;
                    return appContext.forumManager.unsubscribeTopic(moduleId, topic.topicId);
                } else {
                    // subscribe
                    topic.subscribed = true;
                    return appContext.forumManager.subscribeTopic(moduleId, topic.topicId);
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ForumApi.ApiResult result) {
            fadeOutProgress();
            if (result == null || !result.success) {
                // the board holds the former state
                topic.subscribed = !topic.subscribed;
                adapter.notifyDataSetChanged();
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    Toast.makeText(ForumTopicFragment.this.getActivity(), result.message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ForumTopicFragment.this.getActivity(), ForumTopicFragment.this.getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
