/*
 * Handles back by popping the fragment's child back stack. It does this only while the fragment is
 * visible and has its user-visible hint set. Otherwise, or when the child stack is empty, it
 * returns false and leaves the press unhandled.
 */
package app.ui.base;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;

public class FragmentBackPressHandler implements BackPressHandler {

    public final Fragment fragment;

    public final MainActivity activity;

    public FragmentBackPressHandler(MainActivity activity,
                                    Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public boolean handleBackPress() {
        if (!fragment.getUserVisibleHint()
                || !fragment.isVisible()) {
            return false;
        }

        // Pops the child back stack when it has entries
        if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        } else {
            // popBackStack is asynchronous, so true comes back before the entry is actually
            // removed.
            fragment.getChildFragmentManager().popBackStack();
            return true;
        }
    }

}
