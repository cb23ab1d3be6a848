/*
 * Container fragment that reads a module id and a feed filter from its arguments. Once the
 * activity is created, it adds a single ForumTopicFragment into its frame and passes those two
 * values on under the same keys. The child is looked up by tag first, so recreating the view does
 * not add a second copy. Whenever its menu becomes visible inside MainActivity, it installs a
 * back-press handler bound to itself.
 */
package app.forum.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.bima.app.R;

import app.ui.base.FragmentBackPressHandler;
import app.feed.model.FeedTypes.FeedFilter;
import androidx.fragment.app.FragmentTransaction;

/**
 * Host for {@link ForumTopicFragment}.
 *
 */
public class ForumRootFragment extends Fragment {


    private long moduleId;
    private FeedFilter displayMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle savedBundle = getArguments();
        // Arguments must be set before the view is created. getLong gives 0 for an absent module
        // id, and a missing filter comes back as null.
        moduleId = savedBundle.getLong("ARG_MODULE_ID");
        displayMode = (FeedFilter)savedBundle.getSerializable("ARG_DISPLAY_MODE");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.forum_topic_root, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Add the topic fragment once, after the current message has been handled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached before the posted runnable runs, and its child
                // manager must not be used then.
                if (!isAdded())
                    return;
                Fragment childTopicFragment = getChildFragmentManager()
                        .findFragmentByTag("ForumTopicFragment");
                // A child found by tag was retained with its own arguments, so nothing is
                // replaced.
                if (childTopicFragment == null) {
                    childTopicFragment = new ForumTopicFragment();
                    Bundle args = new Bundle();
                    args.putLong("ARG_MODULE_ID",getModuleId(ForumRootFragment.this));
                    args.putSerializable("ARG_DISPLAY_MODE",getDisplayMode(ForumRootFragment.this));
                    childTopicFragment.setArguments(args);
                    // Retained so the topic fragment keeps its state across configuration changes
                    // instead of being rebuilt.
                    childTopicFragment.setRetainInstance(true);
                    FragmentTransaction ft = getChildFragmentManager()
                            .beginTransaction();
                    ft.replace(R.id.forum_topic_root_frame,
                            childTopicFragment, "ForumTopicFragment");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            }
        }, 0);
    }

    /**
     * Static accessors that the anonymous runnable uses to read the enclosing instance's fields.
     */
    public static long getModuleId(ForumRootFragment forumRootFragment) {
        return forumRootFragment.moduleId;
    }

    public static FeedFilter getDisplayMode(ForumRootFragment forumRootFragment) {
        return forumRootFragment.displayMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marking the menu visible on each resume reinstalls the back-press handler whenever the
        // fragment comes back.
        setMenuVisibility(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null)
                activity.setBackPressHandler(new FragmentBackPressHandler(activity, this));
        }
    }

}
