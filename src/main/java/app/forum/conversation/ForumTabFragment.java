/*
 * Shows one forum module as a row of tabs over a view pager, with a header that follows vertical
 * drags. onCreate and onViewCreated read the module id and forum info and wire the pager, whose
 * page-change listener stores the chosen page per module. onActivityCreated styles the action bar
 * and either starts LoadForumTask or reattaches an adapter kept from an earlier view. The task
 * loads forum info, logs in and loads the user, then builds ForumPagerAdapter, whose tabs depend
 * on forumInfo flags. touchListener, snapToScrollState and animateHeaderTo move the container and
 * app bar together, sharing interceptingTouch, scrollState and scrollable.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.data.forum.ForumInfo;
import app.common.BackgroundTask;
import app.common.ForumTitles;
import app.feed.model.FeedTypes.FeedFilter;
import ads.banner.ForumApi;
import app.explore.ZoomOutPageTransformer;
import app.util.ColorUtils;
import app.util.PixelLog;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.appyet.view.observablescrollview.ScrollUtils;
import com.appyet.view.observablescrollview.Scrollable;
import com.appyet.view.observablescrollview.TouchInterceptionFrameLayout;
import com.bima.app.R;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ForumTabFragment extends Fragment implements ObservableScrollViewCallbacks {
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public LoadForumTask loadTask;
    /**
     * Set only by onPostExecute after a successful load; once non-null, onActivityCreated
     * reattaches it to a new pager instead of loading again.
     */
    public ForumPagerAdapter pagerAdapter;
    public RelativeLayout homeTabFrame;
    public TextView emptyView;

    public TabLayout tabLayout;
    public RtlViewPager viewPager;

    /**
     * Read from the "ModuleId" argument; used for manager lookups, child page arguments and the
     * saved-page preference key.
     */
    public long moduleId;
    public ForumInfo forumInfo;
    public Module module;

    public TouchInterceptionFrameLayout scrollContainer;

    /**
     * Direction recorded when touchListener starts intercepting; read by snapToScrollState when
     * the finger lifts.
     */
    public ScrollState scrollState;
    /**
     * Touch slop in pixels; a horizontal drag past it is left to the pager so tabs can still be
     * swiped.
     */
    public int scrollSlop;
    /**
     * True while the container is taking a vertical drag, so later moves stay intercepted even if
     * they turn horizontal.
     */
    public boolean interceptingTouch;
    /**
     * While null, touchListener never intercepts and snapToScrollState returns at once.
     */
    public Scrollable scrollable;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_tab, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If arguments are missing or the lookup throws, the error is logged and moduleId and
        // forumInfo keep their previous values.
        try {
            moduleId = getArguments().getLong("ModuleId");
            forumInfo = appContext.forumManager.getForumInfo(moduleId);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }

        scrollSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        scrollContainer = view.findViewById(R.id.container);
        // Lets the container claim vertical drags so the header can move before child lists
        // scroll.
        scrollContainer.setScrollInterceptionListener(touchListener);

        module = appContext.moduleManager.getModule(moduleId);

        homeTabFrame = getActivity().findViewById(R.id.home_tab_frame);

        emptyView = view.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // A view owned by the activity, hidden while this fragment is shown.
        TextView tabLayoutAdd = getActivity().findViewById(R.id.tablayout_add);
        tabLayoutAdd.setVisibility(View.GONE);

        // The tab strip belongs to the activity; it is bound to the pager only once an adapter is
        // set.
        tabLayout = getActivity().findViewById(R.id.home_tab_pager_tab);
        viewPager = view.findViewById(R.id.pager);

        // Passing true asks the pager to draw pages from last to first, as the transformer
        // expects.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        viewPager.setOffscreenPageLimit(0);
        // Hidden until loading decides between showing the pages or the empty view.
        viewPager.setVisibility(View.GONE);

        // Set margins between pages in PX because setPageMargin doesn't work with DP
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setSelectedItem(null);
                    // Stores the page under "MF_<moduleId>_PAGE_SELECTED"; for module 42 on page 3
                    // the key "MF_42_PAGE_SELECTED" holds 3, read back when pages are set up.
                    mainActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("MF_" + moduleId + "_PAGE_SELECTED", position).apply();
                    appContext.analytics.trackPageView();
                    mainActivity.supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Left empty; the header is moved by touchListener, not by these scroll callbacks.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These casts throw if the host is not a MainActivity; later callbacks rely on both fields
        // being set here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(false);
    }

    /**
     * Keeps titles and keys as parallel lists, so index i names and identifies the same page. The
     * tab set is fixed when the adapter is built; for a signed-in forum with timeline off,
     * participated on and unread off it is ACCOUNT, BROWSE, SUBSCRIBED, PARTICIPATED, a count of
     * 4.
     */
    public class ForumPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<String> titles = new ArrayList<String>();
        public final ArrayList<String> keys = new ArrayList<String>();

        /**
         * Reads forumInfo, so it is only built after a successful load in onPostExecute; ACCOUNT
         * and BROWSE are always indexes 0 and 1.
         */
        public ForumPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            titles.add(ForumTabFragment.this.getString(R.string.account));
            keys.add("ACCOUNT");
            titles.add(ForumTabFragment.this.getString(R.string.browse));
            keys.add("BROWSE");

            // The timeline tab needs both a non-null timeline and the enabled flag.
            if (forumInfo.timeline != null && forumInfo.isTimelineEnabled()) {
                titles.add(ForumTabFragment.this.getString(R.string.timeline));
                keys.add("TIMELINE");
            }

            if (forumInfo.isSignedIn()) {
                titles.add(ForumTabFragment.this.getString(R.string.subscribed));
                keys.add("SUBSCRIBED");
            }

            if (forumInfo.isSignedIn() && forumInfo.isParticipatedEnabled()) {
                titles.add(ForumTabFragment.this.getString(R.string.participated));
                keys.add("PARTICIPATED");
            }

            if (forumInfo.isSignedIn() && forumInfo.isUnreadEnabled()) {
                titles.add(ForumTabFragment.this.getString(R.string.unread));
                keys.add("UNREAD");
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the child manager has no fragment for the
            // position yet. Every key added in the constructor matches a branch, so the final null
            // is not reached for valid positions.
            String key = keys.get(position);
            if (key.equals("ACCOUNT")) {
                Fragment f = new AccountFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                f.setArguments(args);
                f.setRetainInstance(true);
                return f;
            } else if (key.equals("BROWSE")) {
                Fragment f = new ForumBrowseRootFragment();
                Bundle args = new Bundle();
                // BROWSE passes the id under "ModuleId", the other pages under "ARG_MODULE_ID";
                // each child reads its own key.
                args.putLong("ModuleId", moduleId);
                f.setArguments(args);
                f.setRetainInstance(true);
                return f;
            } else if (key.equals("TIMELINE")) {
                Fragment f = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", FeedFilter.Timeline);
                f.setArguments(args);
                f.setRetainInstance(true);
                return f;
            } else if (key.equals("SUBSCRIBED")) {
                Fragment f = new ForumRootFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", FeedFilter.Subscribed);
                f.setArguments(args);
                f.setRetainInstance(true);
                return f;
            } else if (key.equals("PARTICIPATED")) {
                Fragment f = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", FeedFilter.Participated);
                // Reads the user name and id from forumInfo.user, so the user must be set when
                // this tab is first created.
                args.putString("ARG_USER_NAME", forumInfo.user.userName);
                args.putString("ARG_USER_ID", forumInfo.user.userId);
                f.setArguments(args);
                f.setRetainInstance(true);
                return f;
            } else if (key.equals("UNREAD")) {
                Fragment f = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", FeedFilter.Unread);
                f.setArguments(args);
                f.setRetainInstance(true);
                return f;
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();

        // The module name is colored with the contrast color of the action bar background so it
        // stays readable on any theme.
        SpannableString s = new SpannableString(module.getName());
        s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(s);

        if (appContext.themeManager.isDarkTheme()) {
            emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
        } else {
            emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
        }

        // An up indicator is set only when something is on the back stack. A WHITE contrast color
        // means a dark bar, so light arrows are used; RTL layouts, checked only from API 17, get a
        // right-pointing arrow.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // back button
            if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                // dark
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl()) {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                } else {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            } else {
                // light
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl()) {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                } else {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                }
            }
        }
        activity.setHeaderVisibility(View.GONE);

        // No adapter yet means first load. Otherwise the fragment has a new view but kept its
        // adapter, so pages are reattached without a network call.
        if (pagerAdapter == null) {
            loadTask = new LoadForumTask();
            loadTask.execute();
        } else {
            // reuse pages
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

                if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    activity.setTabsVisibility(View.VISIBLE, View.GONE);

                    // Selected tab
                    int selectedPageIndex = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("MF_" + moduleId + "_PAGE_SELECTED", -1);
                    if (selectedPageIndex == -1) {
                        viewPager.setCurrentItem(1);
                    } else if (viewPager.getCurrentItem() != selectedPageIndex){
                        viewPager.setCurrentItem(selectedPageIndex);
                    }
                }
            }
        }
    }

    /**
     * Loads forum info, logs in with stored credentials and loads the current user, then builds
     * the tabs or shows the error state.
     */
    public class LoadForumTask extends BackgroundTask<Void, Void, ForumApi.ApiResult> {

        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            mainActivity.setHeaderVisibility(View.GONE);
            // The header and empty view are hidden while loading, so only the progress bar shows.
            showProgressBar();
        }

        @Override
        public ForumApi.ApiResult doInBackground(Void... params) {
            try {
                // Login and user loading run only after a successful info load; their results are
                // not checked, and the returned result is that of loadForumInfo.
                ForumApi.ApiResult apiResult = appContext.forumManager.loadForumInfo(moduleId);
                if (apiResult.success) {
                    String loginUsername = appContext.preferences.getForumUserName(forumInfo);
                    String loginPassword = appContext.preferences.getForumPassword(forumInfo);
                    appContext.forumManager.login(loginUsername, loginPassword);
                    appContext.forumManager.loadCurrentUser(moduleId);
                }
                return apiResult;
            } catch (Exception e) {
                // Any exception yields null, which onPostExecute treats as a failure with the
                // standard message.
                PixelLog.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(ForumApi.ApiResult result) {
            // The result can arrive after the fragment is detached; returning avoids getString and
            // getActivity on a detached fragment.
            if (!ForumTabFragment.this.isAdded()) {
                return;
            }

            if (result == null || !result.success) {
                emptyView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                mainActivity.setHeaderVisibility(View.GONE);

                // A non-empty message from the API replaces the standard error text.
                String message = getString(R.string.standard_error_message);
                if (result != null && result.message != null && result.message.length() > 0) {
                    message = result.message;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed;
                // others stop at STARTED. The child manager ties the pages to this fragment.
                pagerAdapter = new ForumPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

                if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    mainActivity.setHeaderVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    mainActivity.setTabsVisibility(View.VISIBLE, View.GONE);

                    // Selected tab
                    int selectedPageIndex = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("MF_" + moduleId + "_PAGE_SELECTED", -1);
                    if (selectedPageIndex == -1) {
                        viewPager.setCurrentItem(1);
                    } else if (viewPager.getCurrentItem() != selectedPageIndex){
                        viewPager.setCurrentItem(selectedPageIndex);
                    }
                }
            }
            // Reached on both success and failure, so the spinner never stays up after a result is
            // handled.
            hideProgressBar();
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An expanded search from another screen is collapsed so this screen starts with its own
        // title.
        if (mainActivity.isSearchExpanded()) {
            mainActivity.collapseSearch(null, false);
        }

        TextView searchText = getActivity().findViewById(R.id.app_bar_search);
        // The search field shows only for search mode 2.
        if (appContext.preferences.getSearchMode() == 2) {
            searchText.setVisibility(View.VISIBLE);
        } else {
            searchText.setVisibility(View.GONE);
        }

        String title = ForumTitles.localize(appContext, module.getName());
        mainActivity.setScreenTitle(title);
        setMenuVisibility(true);

        // The activity's refresh is skipped while appContext.skipResumeUpdate is set.
        if (!appContext.skipResumeUpdate) {
            mainActivity.updateOnResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_tab_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Decides, on each move, whether the container takes the drag to move the header. Translation
     * stays within -appBarHeight to 0.
     */
    public TouchInterceptionFrameLayout.TouchInterceptionListener touchListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            // A mostly horizontal drag past the slop is left to the pager: with slop 16, diffX 30
            // and diffY 5 this returns false.
            if (!interceptingTouch && scrollSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                return false;
            }

            if (scrollable == null) {
                interceptingTouch = false;
                return false;
            }

            int toolbarHeight = getActivity().findViewById(R.id.app_bar).getHeight();
            int translationY = (int) ViewHelper.getTranslationY(scrollContainer);
            boolean scrollingUp = 0 < diffY;
            boolean scrollingDown = diffY < 0;
            // Positive diffY intercepts only while the header is partly hidden; negative diffY
            // only while some header is still visible. With a 168 px bar, translation -50 and
            // diffY 10 give UP; translation -168 and diffY -10 do not intercept.
            if (scrollingUp) {
                if (translationY < 0) {
                    interceptingTouch = true;
                    scrollState = ScrollState.UP;
                    return true;
                }
            } else if (scrollingDown) {
                if (-toolbarHeight < translationY) {
                    interceptingTouch = true;
                    scrollState = ScrollState.DOWN;
                    return true;
                }
            }
            interceptingTouch = false;
            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent ev) {
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            View appBar = getActivity().findViewById(R.id.app_bar);
            // The new translation is clamped to the bar height: with a 168 px bar, -160 plus diffY
            // -20 gives -180, clamped to -168. Container and app bar move by the same amount.
            float translationY = ScrollUtils.getFloat(ViewHelper.getTranslationY(scrollContainer) + diffY, -appBar.getHeight(), 0);
            ViewHelper.setTranslationY(scrollContainer, translationY);
            ViewHelper.setTranslationY(appBar, translationY);

            // When moved up, the container grows by the hidden amount so its bottom still reaches
            // the content bottom: content 1800 at -168 gives height 1968.
            if (translationY < 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollContainer.getLayoutParams();
                lp.height = (int) (-translationY + getContentHeight());
                scrollContainer.requestLayout();
            }
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            // Ends interception and settles the header using the last recorded direction.
            interceptingTouch = false;
            snapToScrollState(scrollState);
        }
    };

    /**
     * DOWN always expands. UP collapses only when the list has scrolled at least one toolbar
     * height, else it expands. Any other state expands only a header left between the two ends, so
     * a fully open or closed header stays as it is.
     */
    public final void snapToScrollState(ScrollState scrollState) {
        View toolbar = getActivity().findViewById(R.id.app_bar);
        int toolbarHeight = toolbar.getHeight();

        if (scrollable == null) {
            // Don't snap until scrollable appears
            return;
        }

        int scrollY = scrollable.getCurrentScrollY();
        if (scrollState == ScrollState.DOWN) {
            expandHeader();
        } else if (scrollState == ScrollState.UP) {
            if (toolbarHeight <= scrollY) {
                collapseHeader();
            } else {
                expandHeader();
            }
        } else {
            // Even if onScrollChanged occurs without scrolling, onUpOrCancelMotionEvent may be called.
            // (This can happen when finger is on the screen and scrolling is delayed.)
            // In this case, the current scroll state should be maintained.
            if (!isHeaderExpanded() && !isHeaderCollapsed()) {
                expandHeader();
            }
        }
    }

    public final void expandHeader() {
        animateHeaderTo(0);
    }

    public final void collapseHeader() {
        View appBar = getActivity().findViewById(R.id.app_bar);
        animateHeaderTo(-appBar.getHeight());
    }

    /**
     * Does nothing when already at y; otherwise animates over 200 ms and repeats the height growth
     * of onMoveMotionEvent on each frame.
     */
    public final void animateHeaderTo(float y) {
        if (ViewHelper.getTranslationY(scrollContainer) != y) {
            final ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(scrollContainer), y);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Frames that arrive after the fragment is detached are dropped, since the app
                    // bar cannot be looked up.
                    if (getActivity() == null) {
                        return;
                    }
                    float translationY = (Float) animation.getAnimatedValue();
                    View appBar = getActivity().findViewById(R.id.app_bar);
                    ViewHelper.setTranslationY(scrollContainer, translationY);
                    ViewHelper.setTranslationY(appBar, translationY);
                    if (translationY < 0) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollContainer.getLayoutParams();
                        lp.height = (int) (-translationY + getContentHeight());
                        scrollContainer.requestLayout();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Height of the activity's content area, or 0 when detached, in which case the container is
     * sized only by the hidden amount.
     */
    public int getContentHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        return activity.findViewById(android.R.id.content).getHeight();
    }

    /**
     * Expanded and collapsed need exact values 0 and -appBarHeight; any translation between them
     * makes both false, which snapToScrollState uses.
     */
    public final boolean isHeaderExpanded() {
        return (ViewHelper.getTranslationY(scrollContainer) == 0);
    }

    public final boolean isHeaderCollapsed() {
        View view = getView();
        if (view == null) {
            return false;
        }

        View appBar = getActivity().findViewById(R.id.app_bar);
        return (ViewHelper.getTranslationY(scrollContainer) == -appBar.getHeight());
    }

    public final void showProgressBar() {
        try {
            // Failures such as a missing view are logged rather than thrown.
            ProgressBar progress = getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    public final void hideProgressBar() {
        try {
            // The view can be gone when a late task result arrives, so the lookup is skipped then.
            if (getView() != null) {
                ProgressBar progress = getView().findViewById(R.id.progress);
                progress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }
}
