/*
 * Shows one forum conversation as swipeable pages of replies, one child page fragment per page.
 * onCreate reads the module and conversation ids from the arguments, takes the conversation from
 * the application's forum manager, and derives pageCount from its reply count and the preferred
 * page size. onViewCreated then binds the pager, its adapter and the underline indicator, and this
 * fragment receives page changes through the indicator. After a reply comes back through
 * onActivityResult, or on refresh, pageCount is recomputed if needed and the adapter rebuilds
 * every page. The navigation methods dereference pager, so they assume onViewCreated has already
 * run.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.viewpagerindicator.UnderlinePageIndicator;

import app.feed.model.FeedTypes.ClickAction;
import app.model.forum.ForumConversation;
import app.core.data.forum.ForumInfo;
import app.explore.ZoomOutPageTransformer;
import app.util.ColorUtils;
import app.util.PixelLog;
import app.common.MenuIconTinter;

import java.util.ArrayList;

public class ForumConversationFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public Long moduleId;
    public ForumInfo account;
    public String conversationId;
    public ForumConversation conversation;

    public RtlViewPager pager;
    public PagerAdapter pagerAdapter;
    public UnderlinePageIndicator indicator;
    public ApplicationContext appContext;

    /**
     * Page index used as the pager's starting item, first read from the arguments and then updated
     * by trackPage on each page change.
     */
    public int position;
    public int pageCount;
    /**
     * Default only, because onCreate replaces it with the page size from the user's preferences.
     */
    public int pageSize = 10;

    public ForumConversationFragment() {
    }

    /**
     * Does nothing on the first page, otherwise moves the pager back by one.
     */
    public void showPreviousPage() {
        if (pager.getCurrentItem() == 0)
            return;

        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    /**
     * Colors the conversation title with a contrast color computed against the theme's action bar
     * background. Any failure is logged and the title is left as it was.
     */
    public final void updateActionBarTitle() {
        try {
            String title = appContext.forumManager.currentConversation.title;

            // Spannable String
            SpannableString s = new SpannableString(title);
            s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Stores the page index before reporting the screen view, so the index is kept even if the
     * analytics call throws.
     */
    public final void trackPage(int position) {
        try {
            this.position = position;
            appContext.analytics.trackScreen("ForumThread");
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Builds one label per page with its reply range and preselects the current page. For example,
     * with pageSize 10 and replyCount 25 there are 25/10+1 = 3 pages, and the third page gets
     * start 21 and end 30, capped to 26, giving "(21-26)". Choosing an entry jumps the pager there
     * and closes the dialog.
     */
    public void showGoToPageDialog() {
        try {
            ArrayList<CharSequence> items = new ArrayList<CharSequence>();

            int pages = (conversation.replyCount / pageSize) + 1;
            for (int i = 0; i < pages; i++) {
                String sp = getResources().getString(R.string.page) + " " + (i + 1);

                int start = (pageSize * i) + 1;
                int end = (pageSize * (i + 1));

                // The last page's end index never goes past replyCount + 1.
                if (end > conversation.replyCount + 1)
                    end = conversation.replyCount + 1;

                String s = sp + " (" + start + "-" + end + ")";
                items.add(s);
            }

            CharSequence[] pageItems = items.toArray(new CharSequence[items.size()]);

            MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(getActivity());
            adb.setSingleChoiceItems(pageItems, pager.getCurrentItem(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    pager.setCurrentItem(which);
                    dialog.dismiss();
                }
            });
            adb.show();
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Request codes 6 and 9 are handled the same way, and 9 is the code this fragment uses when it
     * opens the reply screen. A returned RESULT_FIRST_USER means one reply was added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                // Update Page
                if (conversation != null) {
                    conversation.replyCount += 1;
                    // Adds a page when the new reply crosses a page boundary. With pageSize 10,
                    // replyCount going from 9 to 10 raises pageCount from 1 to 2.
                    pageCount = (conversation.replyCount / pageSize) + 1;
                } else
                    pageCount = 0;


                // The adapter exists only after onViewCreated, so a result that arrives earlier
                // just updates the counts.
                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                // Update Page
                if (conversation != null) {
                    conversation.replyCount += 1;
                    pageCount = (conversation.replyCount / pageSize) + 1;
                } else
                    pageCount = 0;

                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = ((ApplicationContext) getActivity().getApplicationContext());

        // Get Position
        this.position = getArguments().getInt("ARG_POSITION");

        // Get Module Id
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Marks this module as current in the shared module manager before its forum info is
        // looked up.
        this.appContext.moduleManager.setCurrentModule(this.moduleId);

        this.account = appContext.forumManager.getForumInfo(this.moduleId);

        // Get Id
        this.conversationId = getArguments().getString("ARG_CONVERSATION_ID");

        // Get Forum Conversation
        this.conversation = appContext.forumManager.currentConversation;

        // Page Size
        this.pageSize = this.appContext.preferences.getForumPageSize();

        // With no conversation, pageCount is 0 and the pager stays empty.
        if (conversation != null)
            pageCount = (conversation.replyCount / pageSize) + 1;
        else
            pageCount = 0;

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_conversation_option_menu, menu);
        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            MenuItem newReplyMenuItem = menu.findItem(R.id.menu_reply);

            // A white contrast color means the action bar is dark, so both icons are tinted white;
            // otherwise they are tinted grey600.
            if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenuItem, R.color.white);

                newReplyMenuItem.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, newReplyMenuItem, R.color.white);
            } else {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenuItem, R.color.grey600);

                newReplyMenuItem.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, newReplyMenuItem, R.color.grey600);
            }

            // The reply action is hidden for closed conversations. Any exception in this block,
            // including a missing conversation, is logged and the menu is still inflated.
            newReplyMenuItem.setVisible(!conversation.closed);

        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            Intent intent;
            switch (item.getItemId()) {
                // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged here
                // recreates every page, and each page then reloads its content.
                case R.id.menu_refresh:
                    if (pagerAdapter != null)
                        pagerAdapter.notifyDataSetChanged();
                    break;
                case R.id.menu_reply:
                    // Signed-in users open the reply screen for a result with code 9. Others are
                    // sent to sign in, which is started through the application context and not
                    // for a result, so onActivityResult receives nothing from it.
                    if (account.isSignedIn()) {
                        intent = new Intent(appContext, ForumNewConversationActivity.class);
                        intent.putExtra("ARG_MODULE_ID", this.moduleId);
                        intent.putExtra("ARG_CONVERSATION_ID", this.conversationId);
                        startActivityForResult(intent, 9);
                    } else {
                        intent = new Intent(appContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", this.moduleId);
                        appContext.startActivity(intent);
                    }
                    break;
                case R.id.menu_go_to:
                    showGoToPageDialog();
                    break;
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Reached through the indicator's listener; rebuilds the options menu after the page is
     * recorded.
     */
    @Override
    public void onPageSelected(int position) {
        trackPage(position);

        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Makes this fragment's options menu visible again each time it resumes.
            setMenuVisibility(true);
            updateActionBarTitle();

            appContext.analytics.track(ClickAction.FeedArticleView);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "pageItem" so that onViewCreated can return to the same page after
        // recreation.
        outState.putInt("pageItem", pager.getCurrentItem());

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
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        // init Pager
        this.pager = getView().findViewById(R.id.pager);
        //Instantiate a ViewPager and a PagerAdapter.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Keeps an adapter that already exists when the view is rebuilt, so the pager is rebound
        // to it instead of a new one.
        if (pagerAdapter == null)
            this.pagerAdapter = new PagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // First positions the pager at the argument position; a saved instance state then
        // overrides this with the page that was showing.
        pager.setCurrentItem(this.position);
        trackPage(position);

        // Restore Current Page Position
        if (savedInstanceState != null)
            pager.setCurrentItem(savedInstanceState.getInt("pageItem", 0));


        // init Page Indicator
        this.indicator = getView().findViewById(R.id.indicator);
        // The indicator is bound to the pager before this fragment registers as its listener, so
        // page events reach onPageSelected through the indicator.
        indicator.setViewPager(pager);
        indicator.setThumbWidth(130);
        indicator.setCurrentItem(pager.getCurrentItem());
        indicator.setOnPageChangeListener(this);
        indicator.setSelectedColor(getResources().getColor(R.color.underline_page_indicator));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        super.onViewCreated(rootView, savedInstanceState);

    }

    /**
     * Page count is read live from pageCount, so callers must update that field before calling
     * notifyDataSetChanged.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets the page size and its own index so it can load its slice of
            // replies for this conversation.
            ForumConversationPageFragment f = new ForumConversationPageFragment();
            f.setPageSize(pageSize);
            f.setPosition(position);
            f.setModuleId(moduleId);
            f.setConversationId(conversationId);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // Recreate all pages whenever the data set changes
            return POSITION_NONE;
        }
    }

    public void goToFirstPage() {
        if (pager.getCurrentItem() == 0)
            return;
        pager.setCurrentItem(0);

    }

    public void goToLastPage() {
        // pageCount - 1 is the index of the last page, and the method does nothing when the pager
        // is already there.
        if (pager.getCurrentItem() == pageCount - 1)
            return;

        pager.setCurrentItem(pageCount - 1);

    }

    /**
     * Stops at the last page and otherwise moves forward by one.
     */
    public void goToNextPage() {
        if (pager.getCurrentItem() == pageCount - 1)
            return;
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

}
