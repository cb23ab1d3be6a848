/*
 * Shows the list of added modules, and when one is picked, swaps that module's fragment into the
 * content frame under a fixed tag. openModuleId is the shared state: openModule checks it to skip
 * a module already open, refreshMenu and setSelectedItem use it to check the right row, and Back
 * uses it to close the module and return to the list. Module fragments drive the chrome through
 * public methods: toolbar and bottom-bar slides, tabs, header, footer, search, and the single
 * back-press handler they register. Forum topic picks and sign-in results come back through the
 * listener method and onActivityResult.
 */
package com.appyet.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.appyet.data.Module;
import com.bima.app.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ads.banner.BannerAdManager;
import app.common.ForumTitles;
import app.explore.DownloadsFragment;
import app.explore.LocalAlbumFragment;
import app.forum.conversation.ForumBrowseFragment;
import app.forum.conversation.ForumPagerFragment;
import app.forum.conversation.ForumTabFragment;
import app.forum.conversation.ForumTopicFragment;
import app.explore.ExplorePagerFragment;
import app.explore.FeedItemListFragment;
import app.twitter.TwitterTimelineFragment;
import app.ui.base.BackPressHandler;
import app.ui.base.MenuProviderActivity;
import app.util.ColorUtils;

/**
 * The main screen: the app's modules under the toolbar, and the screen of the module the user opens.
 */
public class MainActivity extends MenuProviderActivity implements ForumTopicFragment.OnTopicSelectedListener,
        ForumBrowseFragment.ForumBrowseListener {

    /**
     * Used both when replacing the content and in closeModule to find the fragment to remove.
     */
    public static final String MODULE_FRAGMENT_TAG = "ModuleFragment";

    public Toolbar toolbar;
    public View appBar;
    public View bottomBar;
    public ListView moduleListView;
    public TabLayout tabLayout;
    /**
     * Parallel to the list rows: entry i is row i, which the click listener and setSelectedItem
     * rely on.
     */
    public List<Module> modules = new ArrayList<>();
    /**
     * Asked first on Back; null means no handler.
     */
    public BackPressHandler backPressHandler;
    /**
     * Id of the module on screen; null while the module list is shown.
     */
    public Long openModuleId;
    /**
     * These flags record the state requested, set when an animation starts rather than when it
     * ends.
     */
    public boolean toolbarShown = true;
    public boolean bottomBarShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The theme's color string is parsed for the bar, and the title gets a contrasting color
        // so it stays readable.
        String actionBarColor = appContext.themeManager.getTheme().ActionBarBgColor;
        setActionBarColor(Color.parseColor(actionBarColor));
        toolbar.setTitleTextColor(ColorUtils.getContrastColorForHex(actionBarColor));

        appBar = findViewById(R.id.app_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        appContext.playerManager.setPlayerBar(findViewById(R.id.player_bar));
        // The banner, under the footer (which module screens may hide)
        View banner = BannerAdManager.createContainer(appContext);
        ((ViewGroup) bottomBar).addView(banner);
        // The ad is loaded into the inner ad layout of the container, not into the container
        // itself.
        appContext.adManager.loadBanner(banner.findViewById(R.id.ad_view_layout));
        tabLayout = findViewById(R.id.home_tab_pager_tab);
        moduleListView = findViewById(R.id.module_list);
        moduleListView.setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme()
                ? R.color.main_background_dark : R.color.main_background_light));
        moduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes modules because the adapter's names were built in the same
                // loop.
                Module module = modules.get(position);
                // Not forced and not on the back stack, so tapping the module already open does
                // nothing.
                openModule(module.getType(), module.getModuleId(), module.getGuid(), false, false);
            }
        });
        refreshMenu();
    }

    // =================================================================================================================
    //  Modules
    // =================================================================================================================

    /**
     * The module list: every module the user has (the app's own and the ones added from Explore).
     */
    public void refreshMenu() {
        // Only modules marked as added are kept, with their localized names in the same order.
        modules = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Module module : appContext.dataManager.getModules()) {
            if (module.getIsAdded()) {
                modules.add(module);
                names.add(ForumTitles.localize(this, module.getName()));
            }
        }
        // getView recolors each row's text for the current theme every time a row is bound.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(appContext.themeManager.isDarkTheme()
                        ? R.color.main_text_dark : R.color.main_text_light));
                return view;
            }
        };
        moduleListView.setAdapter(adapter);
        // After the rebuild, the open module's row is checked again, since its position may have
        // moved.
        setSelectedItem(openModuleId == null ? null : appContext.moduleManager.getModule(openModuleId));
        supportInvalidateOptionsMenu();
    }

    /**
     * The screen of a module type; null when the app has none for it.
     */
    public Fragment createModuleFragment(String type) {
        // Several types share one screen: the three local types open the album screen and the
        // three feed types open the feed list. Each fragment receives the module id and guid as
        // arguments.
        switch (type) {
            case "Local.Video":
            case "Local.Audio":
            case "Local.Image":
                return new LocalAlbumFragment();
            case "Downloads":
                return new DownloadsFragment();
            case "Forum":
                return new ForumTabFragment();
            case "Explore":
                return new ExplorePagerFragment();
            case "Feed":
            case "FeedGroup":
            case "FeedQuery":
                return new FeedItemListFragment();
            case "Twitter":
                return new TwitterTimelineFragment();
            default:
                return null;
        }
    }

    /**
     * Opens a module's screen; forceReload opens it again when it is already on screen, addToBackStack lets Back return
     * to the screen shown before.
     */
    public void openModule(String type, Long moduleId, String guid, boolean forceReload, boolean addToBackStack) {
        // Reopening the module already on screen without forceReload returns with nothing changed.
        if (!forceReload && moduleId.equals(openModuleId)) {
            return;
        }
        Fragment fragment = createModuleFragment(type);
        // For an unknown type only a toast is shown; no state changes and the current screen
        // stays.
        if (fragment == null) {
            Toast.makeText(this, R.string.module_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = new Bundle();
        args.putLong("ModuleId", moduleId);
        args.putString("ModuleGuid", guid);
        fragment.setArguments(args);

        // State changes only once a fragment exists, so a failed open leaves the previous module
        // current.
        openModuleId = moduleId;
        appContext.moduleManager.setCurrentModule(moduleId);
        Module module = appContext.moduleManager.getModule(moduleId);
        setScreenTitle(ForumTitles.localize(this, module == null ? null : module.getName()));
        setSelectedItem(module);
        // The old screen's handler is dropped; the new fragment registers its own.
        setBackPressHandler(null);
        // Puts the toolbar back in view in case the previous screen had slid it away.
        resetToolbar();
        moduleListView.setVisibility(View.GONE);

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_frame, fragment, MODULE_FRAGMENT_TAG);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Looks up the type and guid by id; an unknown id does nothing.
     */
    public void openModule(boolean forceReload, boolean addToBackStack, long moduleId) {
        Module module = appContext.moduleManager.getModule(moduleId);
        if (module != null) {
            openModule(module.getType(), moduleId, module.getGuid(), forceReload, addToBackStack);
        }
    }

    /**
     * Closes the module on screen and shows the module list.
     */
    public void closeModule() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MODULE_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        openModuleId = null;
        // -1 tells the module manager no module is current.
        appContext.moduleManager.setCurrentModule(-1L);
        setBackPressHandler(null);
        setTabsVisibility(View.GONE, View.GONE);
        setHeaderVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setScreenTitle(getString(R.string.app_name));
        setSelectedItem(null);
        resetToolbar();
        moduleListView.setVisibility(View.VISIBLE);
    }

    public void setSelectedItem(Module module) {
        // Choices are cleared first so at most the matching row stays checked. Rows are matched by
        // module id, because the module passed in may be a different instance from the one in the
        // list.
        moduleListView.clearChoices();
        if (module != null) {
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getModuleId().equals(module.getModuleId())) {
                    moduleListView.setItemChecked(i, true);
                }
            }
        }
    }

    /**
     * Shows the pages of the topic the user opened from a forum topic list (appContext.forumContext.config).
     */
    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        // The topic pages go on the back stack, so Back pops to the topic list rather than closing
        // the module, since onBackPressed closes the module only when the stack is empty.
        Fragment fragment = ForumPagerFragment.newInstance(moduleId, forumId, topicId);
        setTabsVisibility(View.GONE, View.GONE);
        setScreenTitle(appContext.forumContext.config.title);
        resetToolbar();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, fragment)
                .addToBackStack("ForumPagerFragment").commit();
    }

    /**
     * A forum sign-in or sign-up done from the account tab: the module opens again with the new account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes with RESULT_FIRST_USER, and only while a module is open;
        // forceReload rebuilds the same module.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_FIRST_USER && openModuleId != null) {
            openModule(true, false, openModuleId);
        }
    }

    // =================================================================================================================
    //  Back
    // =================================================================================================================

    /**
     * One handler at a time; a fragment registers it again when it resumes.
     */
    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    @Override
    public void onBackPressed() {
        // A handler that returns true consumes Back.
        if (backPressHandler != null && backPressHandler.handleBackPress()) {
            return;
        }
        // With an empty back stack and a module open, Back returns to the module list instead of
        // leaving the activity; otherwise the default pops the stack or finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && openModuleId != null) {
            closeModule();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // =================================================================================================================
    //  Chrome: toolbar, tabs, header, footer, bottom bar, search
    // =================================================================================================================

    public void setScreenTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sets the action bar up for a screen of pages: the up arrow, the toolbar shown.
     */
    public void prepareActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resetToolbar();
    }

    public void updateOnResume() {
        resetToolbar();
        supportInvalidateOptionsMenu();
    }

    public void showNavigation() {
        resetToolbar();
        showBottomBar(null);
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    public void hideToolbar(Animator.AnimatorListener listener) {
        toolbarShown = false;
        // Slides up by its own height over 200 ms; the listener is attached to the bar's animator.
        appBar.animate().translationY(-appBar.getHeight()).setDuration(200).setListener(listener);
    }

    public void showToolbar(Animator.AnimatorListener listener) {
        toolbarShown = true;
        appBar.animate().translationY(0).setDuration(200).setListener(listener);
    }

    public void resetToolbar() {
        toolbarShown = true;
        // Cancels a running slide so it can't undo the reset afterwards.
        appBar.animate().cancel();
        appBar.setTranslationY(0);
    }

    public boolean isBottomBarVisible() {
        return bottomBarShown;
    }

    public void hideBottomBar(Animator.AnimatorListener listener) {
        bottomBarShown = false;
        // Slides down by its own height over 200 ms.
        bottomBar.animate().translationY(bottomBar.getHeight()).setDuration(200).setListener(listener);
    }

    public void showBottomBar(Animator.AnimatorListener listener) {
        bottomBarShown = true;
        bottomBar.animate().translationY(0).setDuration(200).setListener(listener);
    }

    public boolean hasTabBar() {
        // Whether the tab bar is present is judged from the visibility of its frame.
        return findViewById(R.id.home_tab_frame).getVisibility() == View.VISIBLE;
    }

    public void setTabsVisibility(int tabBarVisibility, int addButtonVisibility) {
        findViewById(R.id.home_tab_frame).setVisibility(tabBarVisibility);
        findViewById(R.id.tablayout_add).setVisibility(addButtonVisibility);
    }

    /**
     * Detaches the tab bar from the pager of the screen that closes.
     */
    public void releaseTabs() {
        // Unbinds the pager so the tabs stop tracking the closing screen's pages.
        tabLayout.setupWithViewPager(null);
        tabLayout.removeAllTabs();
        setTabsVisibility(View.GONE, View.GONE);
    }

    public void setHeaderVisibility(int visibility) {
        findViewById(R.id.main_header).setVisibility(visibility);
    }

    public void setFooterVisibility(int visibility) {
        findViewById(R.id.main_footer).setVisibility(visibility);
    }

    public void setSearchVisibility(int visibility) {
        findViewById(R.id.app_bar_search).setVisibility(visibility);
    }

    public void setSearchQuery(String query) {
        ((TextView) findViewById(R.id.app_bar_search)).setText(query);
    }

    public boolean isSearchExpanded() {
        return toolbar.hasExpandedActionView();
    }

    public void collapseSearch(Runnable onCollapsed, boolean animate) {
        // Collapses the expanded action view, then runs the callback right away.
        toolbar.collapseActionView();
        if (onCollapsed != null) {
            onCollapsed.run();
        }
    }
}
