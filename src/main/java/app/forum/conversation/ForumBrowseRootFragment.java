/*
 * Hosts the forum browser: after a posted delay it adds one ForumBrowseFragment for the argument's
 * module id into its frame, unless one with that tag is already there. Deeper levels are then
 * swapped within this fragment's child manager. On each resume it installs its back-press handler
 * on MainActivity.
 */
package app.forum.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.FragmentBackPressHandler;
import app.util.PixelLog;

import com.appyet.activity.MainActivity;
import com.bima.app.R;

public class ForumBrowseRootFragment extends Fragment {

    public long moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must contain "ModuleId"; it is passed on to the browse fragment.
        this.moduleId = getArguments().getLong("ModuleId");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // inject in root frame
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Fragment forumBrowseFragment = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
                    // Looking the fragment up by tag avoids adding a second browse fragment when
                    // this one is recreated.
                    if (forumBrowseFragment == null) {
                        forumBrowseFragment = new ForumBrowseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("ModuleId", moduleId);
                        forumBrowseFragment.setArguments(bundle);
                        // Retained so that its loadTask and adapter survive recreation;
                        // ForumBrowseFragment then reattaches them instead of reloading.
                        forumBrowseFragment.setRetainInstance(true);

                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.forum_browse_root_frame, forumBrowseFragment, "ForumBrowseFragment");
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                    }
                }
            }, 0L);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {

            setMenuVisibility(true);

            // Add backpress handler
            MainActivity mainActivity = (MainActivity) getActivity();
            // Set again on each resume, so the current instance handles Back for its child stack.
            mainActivity.setBackPressHandler(new FragmentBackPressHandler(mainActivity, this));

        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

}
