/*
 * Shows a forum module's message boxes as swipeable tabs, with one MessageBoxFragment per box.
 * onCreate takes the application context, and onViewCreated reads the module id, styles the tab
 * strip from the theme and hides both strip and pager. onActivityCreated then either starts
 * LoadTabsTask or rebinds an adapter kept from an earlier view. The task fetches the boxes off the
 * main thread and stores them in tabItems, which the adapter reads for its count, titles and
 * pages. It then shows either the pager or the empty view, and a progress bar is shown before the
 * load and faded out after it.
 */
package app.forum.conversation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appyet.context.ApplicationContext;
import com.appyet.view.PagerSlidingTabStrip;
import com.bima.app.R;
import com.duolingo.open.rtlviewpager.RtlViewPager;

import app.common.BackgroundTask;
import app.explore.ZoomOutPageTransformer;
import app.model.forum.ForumBox;
import ads.banner.ForumApi;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;

import java.util.List;

public class ForumMessageTabFragment extends Fragment {

    public ApplicationContext appContext;
    public LoadTabsTask loadTask;
    public TextView emptyView;
    public PagerSlidingTabStrip tabStrip;
    public RtlViewPager viewPager;
    public TabPagerAdapter adapter;
    /**
     * Read live by TabPagerAdapter, so it must be assigned before an adapter is built or bound.
     */
    public List<ForumBox> tabItems;
    /**
     * Taken from the fragment arguments and passed both to the box fetch and to every tab's
     * fragment.
     */
    public long moduleId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_message_tab, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // If the arguments are missing or unreadable, the exception is only logged, and moduleId
        // keeps its previous value (0 on a new instance).
        try {
            Bundle args = this.getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            args.getString("ARG_USER_NAME");
            args.getString("ARG_USER_ID");
            // Marks this module as current in the shared module manager before anything is loaded
            // for it.
            this.appContext.moduleManager.setCurrentModule(moduleId);
        }
        catch (Exception ex)
        {
            PixelLog.logException(ex);
        }

        emptyView = view.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        tabStrip = view.findViewById(R.id.tabs);
        // The strip background follows the action bar color, and the text uses its contrast color
        // so tab labels stay readable on it.
        tabStrip.setBackgroundColor(Color.parseColor(this.appContext.themeManager.getTheme().ActionBarBgColor));
        tabStrip.setIndicatorColor(-6903239);
        tabStrip.setIndicatorHeight(8);
        tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(this.appContext.themeManager.getTheme().ActionBarBgColor)));
        tabStrip.setUnderlineColor(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(0);
        tabStrip.setDividerPadding(0);
        tabStrip.setTextSize(DimensionUtils.dpToPx(this.appContext, 15));
        tabStrip.setAllCaps(false);

        // Strip and pager stay hidden until tabs are known; onActivityCreated or LoadTabsTask
        // reveals them.
        tabStrip.setVisibility(View.GONE);

        viewPager = view.findViewById(R.id.pager);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        viewPager.setOffscreenPageLimit(0);

        viewPager.setVisibility(View.GONE);

        // Converts 4dp to pixels for this screen's density; for example, a density of 2.0 gives a
        // margin of 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before onViewCreated and onActivityCreated, which both depend on appContext being
        // set.
        this.appContext = (ApplicationContext)getActivity().getApplicationContext();

    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuVisibility(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // emptyView was found in onViewCreated, which runs before this method.
        if (appContext.themeManager.isDarkTheme()) {
            emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
        }
        else
        {
            emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
        }


        // A null adapter means the tabs were never loaded, so a fetch starts. Otherwise the view
        // was recreated on the same instance, and the loaded tabs are rebound without a new
        // request.
        if (this.adapter == null)
        {
            this.loadTask = new LoadTabsTask();
            this.loadTask.execute();
        }
        else
        {
            this.viewPager.setAdapter(this.adapter);
            this.tabStrip.setViewPager(this.viewPager);

            if (this.adapter == null || this.adapter.getCount() == 0)
            {
                emptyView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                tabStrip.setVisibility(View.GONE);
            }
            else {

                emptyView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabStrip.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds one page per ForumBox in tabItems, and the box titles become the tab labels.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new MessageBoxFragment whose arguments carry the module id and the
            // box id.
            final ForumBox item = tabItems.get(position);
            Fragment fragment = new MessageBoxFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_BOX_ID", item.id);
            fragment.setArguments(args);
            fragment.setRetainInstance(true);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }

    }

    /**
     * Loads the module's box list. The UI is touched only in onPreExecute and onPostExecute, while
     * the fetch runs in doInBackground.
     */
    public class LoadTabsTask extends
            BackgroundTask<Void, Void, ForumApi.ServiceResult<List<ForumBox>>> {

        @Override
        public void onPreExecute() {

            emptyView.setVisibility(View.GONE);
            showProgress();

        }

        @Override
        public ForumApi.ServiceResult<List<ForumBox>> doInBackground(Void... params) {

            try {

                // Any exception is logged and turned into null, which onPostExecute treats as a
                // failure.
                return appContext.forumManager.getForumBoxes(moduleId);
            }
            catch (Exception ex) {
                PixelLog.logException(ex);
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(ForumApi.ServiceResult<List<ForumBox>> result) {

            // Stops here if the fragment was detached during the fetch, since getString and
            // getActivity need an attached fragment.
            if (!isAdded()) return;

            // A null result, an unsuccessful result or an empty box list all show the empty view
            // and a toast.
            if (result == null || !result.success || result.data.size() == 0) {

                emptyView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                tabStrip.setVisibility(View.GONE);
                String errorMsg;
                // Uses the server's message when it is non-empty, and the generic error string
                // otherwise.
                if (result == null || result.message == null || result.message.length() == 0) {
                    errorMsg = getString(R.string.standard_error_message);
                }
                else {
                    errorMsg = result.message;
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();

            } else {

                // Stores the list before creating the adapter, because getCount reads tabItems.
                tabItems = result.data;
                adapter = new TabPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(adapter);
                tabStrip.setViewPager(viewPager);

                if (adapter == null || adapter.getCount() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    tabStrip.setVisibility(View.GONE);
                }
                else {

                    emptyView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    tabStrip.setVisibility(View.VISIBLE);
                }
            }

            // Runs on both the success and failure paths, so the spinner from onPreExecute is
            // always faded out.
            fadeOutProgress();

        }

    }

    /**
     * Sets the bar to GONE once the fade finishes, so it stays hidden afterwards instead of
     * depending on the animation's final state.
     */
    public class HideProgressListener implements Animation.AnimationListener {

        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }


    /**
     * Does nothing when the view is already gone, and any other error is logged.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new HideProgressListener(progressBar));
                progressBar.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Makes the shared progress bar visible; if there is no view, the exception is logged and
     * nothing is shown.
     */
    public final void showProgress() {
        try {
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }


}
