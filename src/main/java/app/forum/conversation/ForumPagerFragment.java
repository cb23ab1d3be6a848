/*
 * Pages through a topic's posts with a ViewPager whose pages are ForumThreadPageFragments, each
 * told its module, forum, topic, page index and page size. The page count comes from the shared
 * forum config's post count and the preferred page size. The navigation methods, the go-to-page
 * dialog and the result from the posting screen all move or rebuild the pager through that count.
 * onViewCreated must run before any of them, since it sets config, pageSize and the adapter.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.model.forum.ForumConfig;

/**
 * The pages of the open topic (appContext.forumContext.config), one ForumThreadPageFragment each.
 */
public class ForumPagerFragment extends Fragment {

    public ApplicationContext appContext;
    public long moduleId;
    public String forumId;
    public String topicId;
    public int pageSize;
    public ForumConfig config;
    public ViewPager pager;
    public PageAdapter adapter;

    /**
     * The pages of a topic opened from a topic list.
     */
    public static ForumPagerFragment newInstance(Long moduleId, String forumId, String topicId) {
        Bundle args = new Bundle();
        // putLong unboxes moduleId, so a null value throws NullPointerException.
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_FORUM_ID", forumId);
        args.putString("ARG_TOPIC_ID", topicId);
        ForumPagerFragment fragment = new ForumPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumId = getArguments().getString("ARG_FORUM_ID");
        topicId = getArguments().getString("ARG_TOPIC_ID");
        pageSize = appContext.preferences.getForumPageSize();
        config = appContext.forumContext.config;
        // When the post count is unknown it is taken as the replies plus the opening post, and
        // this writes to the shared config object.
        if (config.postCount == 0) {
            config.postCount = config.replyCount + 1;
        }
        pager = view.findViewById(R.id.pager);
        adapter = new PageAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
    }

    public int getPageCount() {
        // Ceiling of postCount / pageSize; for example, 41 posts at 20 per page give 40/20+1 = 3
        // pages, and 20 posts give 1.
        return (config.postCount - 1) / pageSize + 1;
    }

    public class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            // Only the visible page is resumed, and the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            ForumThreadPageFragment page = new ForumThreadPageFragment();
            page.setModuleId(moduleId);
            page.setForumId(forumId);
            page.setTopicId(topicId);
            page.setPage(position);
            page.setPageSize(pageSize);
            return page;
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        // Pages are built again when the topic changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page reports POSITION_NONE, so notifyDataSetChanged destroys and rebuilds all
            // pages instead of keeping the old ones.
            return POSITION_NONE;
        }
    }

    public void goToFirstPage() {
        pager.setCurrentItem(0);
    }

    public void goToLastPage() {
        pager.setCurrentItem(getPageCount() - 1);
    }

    public void goToNextPage() {
        if (pager.getCurrentItem() < getPageCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void goToPrevPage() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    public void showGoToPageDialog() {
        String[] pages = new String[getPageCount()];
        for (int i = 0; i < pages.length; i++) {
            // Each entry shows its post range; for example, page 3 at 20 per page with 45 posts
            // reads (41-45).
            pages[i] = getString(R.string.page) + " " + (i + 1) + " (" + (i * pageSize + 1) + "-" + Math.min((i + 1) * pageSize, config.postCount) + ")";
        }
        // The current page is preselected, and picking an entry jumps to it and closes the dialog.
        new MaterialAlertDialogBuilder(getActivity()).setSingleChoiceItems(pages, pager.getCurrentItem(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pager.setCurrentItem(which);
                dialog.dismiss();
            }
        }).show();
    }

    public void reloadPage() {
        int current = pager.getCurrentItem();
        // Rebuilds every page (see getItemPosition) and then returns to the page that was shown.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(current);
    }

    // A reply, quote or edit was posted: the pages are read again, and a reply is shown on the last page
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 with RESULT_FIRST_USER marks a successful post, and other results are
        // ignored.
        if (requestCode == 6 && resultCode == Activity.RESULT_FIRST_USER) {
            if (data == null || !data.getBooleanExtra("ARG_IS_EDIT_MODE", false)) {
                // A new post adds one to the count, which may add a page before the pager jumps to
                // the last one.
                config.postCount++;
                adapter.notifyDataSetChanged();
                goToLastPage();
            } else {
                // An edit changes no count, so only the pages are rebuilt in place.
                reloadPage();
            }
        }
    }
}
