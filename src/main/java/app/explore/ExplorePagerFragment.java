/*
 * Hosts the Explore screen as a swipeable pager whose pages depend on metadata flags: a Channel
 * page when feed exploring is allowed, and a Tab page when the app has tabs and tab exploring is
 * allowed. onViewCreated builds the parallel titles and keys lists, creates the pager and ties it
 * to the activity's tab layout; onActivityCreated, which runs afterwards and needs keys, shows the
 * tab bar only for two pages, hides search and themes the action bar. onDestroy locks the drawer,
 * releases the tabs and clears the current module.
 */
package app.explore;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;

import app.util.ColorUtils;
import app.util.PixelLog;

import java.util.ArrayList;
import java.util.List;

public class ExplorePagerFragment extends Fragment {
    public ApplicationContext appContext;

    
    public ExplorePagerAdapter pagerAdapter;
    public RtlViewPager pager;
    public List<String> titles;
    public List<String> keys;
    public MainActivity mainActivity;
    public TabLayout tabLayout;

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With two pages the tab strip is shown; with one or none it is hidden, since it would
        // have nothing to switch between.
        if (this.keys.size() >= 2) {
            // Set the visibility of the tab bar
            this.mainActivity.setTabsVisibility(View.VISIBLE, View.GONE);
        } else {
            // Hide the tab bar
            this.mainActivity.setTabsVisibility(View.GONE, View.GONE);
        }
        // Hide search
        this.mainActivity.setSearchVisibility(View.GONE);

        // Prepare the Action Bar
        this.mainActivity.prepareActionBar();

        SpannableString s = null;

        s = new SpannableString(getResources().getString(R.string.explore));
        // The title is coloured with the contrast colour for the action-bar background so it stays
        // readable.
        s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        androidx.appcompat.app.ActionBar actionBar = this.mainActivity.getSupportActionBar();
        actionBar.setTitle(s);

        // Set theme adaptive colors
        if (ColorUtils.getContrastColorForHex(this.appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl())
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
            else
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl())
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
            else
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
        this.mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager, null);
        return v;
    }

    @Override
    public void onDestroy() {
        // Lock drawer
        appContext.drawer.setDrawerLocked(true);

        // Release the tabs
        mainActivity.releaseTabs();

        // -1 leaves no module current once Explore closes, and the menu is refreshed to match.
        appContext.moduleManager.setCurrentModule(-1L);
        mainActivity.refreshMenu();
        super.onDestroy();
    }
    
    

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the arguments
        try {
            Bundle args = getArguments();
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }

        tabLayout = getActivity().findViewById(R.id.home_tab_pager_tab);

        this.titles = new ArrayList<>();
        this.keys = new ArrayList<>();
        // Titles and keys are appended together so that each index names the same page in both
        // lists: getItem reads keys, while getCount and getPageTitle read titles.
        if (this.appContext.metadata.MetadataSetting.IsAllowExploreFeed) {
            this.titles.add(getString(R.string.channel));
            keys.add("Channel");
        }
        if (this.appContext.hasTabs() && this.appContext.metadata.MetadataSetting.IsAllowExploreTab) {
            this.titles.add(getString(R.string.tab));
            keys.add("Tab");
        }

        // Setup pager
        pager = view.findViewById(R.id.pager);
        // Page margins and the transformer change only how pages look while swiping; a limit of 5
        // keeps both possible pages alive.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setOffscreenPageLimit(5);
        // Only the page on screen is resumed; the others stay started.
        pagerAdapter = new ExplorePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each page change clears the activity's search, records a page view, and rebuilds the
            // options menu for the new page.
            @Override
            public void onPageSelected(int position) {
                // Get main activity
                if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
                    return;
                }
                MainActivity activity = (MainActivity) getActivity();

                // Clear search
                activity.setSearchQuery(null);

                // Track page view
                appContext.analytics.trackPageView();

                // Invalidate options menu
                activity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
        // 4 dp converted to pixels for the gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The tabs take their labels from getPageTitle and follow the pager's position.
        tabLayout.setupWithViewPager(pager);
    }


    // Retain the fragments we added

    public class ExplorePagerAdapter extends FragmentPagerAdapter {

        public ExplorePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * A Tab key gives the channel-tab page and any other key gives ExploreFragment, each with
         * an empty argument bundle and retained across configuration changes.
         */
        @Override
        public Fragment getItem(int position) {
            if (keys.get(position).equals("Tab")) {
                Fragment fragment = new ExploreChannelTabFragment();
                fragment.setArguments(new Bundle());
                fragment.setRetainInstance(true);
                return fragment;
            } else {
                Fragment fragment = new ExploreFragment();
                fragment.setArguments(new Bundle());
                fragment.setRetainInstance(true);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
