package app.explore;

import android.util.Log;

import androidx.fragment.app.Fragment;

import app.ui.base.MenuProviderActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows nested {@link Fragment} to contribute to the options menu of the hosting
 * {@link MenuProviderActivity}.
 *
 * Each {@link NestedMenuFragment} registers itself with the activity while it and every parent
 * in the hierarchy are visible and resumed, and unregisters itself otherwise.
 *
 * Limitations:
 * When fragments defining menus are mixed and nested as children of {@link NestedMenuFragment} and no {@link NestedMenuFragment},
 * the no-{@link NestedMenuFragment} ones are not tracked; only a warning is logged for them.
 */
public class NestedMenuFragment extends Fragment {

    public final static String LOG_TAG = NestedMenuFragment.class.getSimpleName();

    /**
     * Children that registered with the activity through this fragment, so that pausing or hiding
     * it can unregister them as well.
     */
    public final Set<NestedMenuFragment> pendingChildren = new HashSet<>();

    public boolean hasMenu;

    public final void addPendingChild(NestedMenuFragment child) {
        pendingChildren.add(child);
    }

    public final void removePendingChild(NestedMenuFragment child) {
        pendingChildren.remove(child);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister this fragment first, then every child that registered through it.
        if (hasMenu) {
            unregisterFromParent();
        }
        flushPendingChildren();
    }

    public final void unregisterFromParent() {
        // The host activity must be a MenuProviderActivity, or the cast throws. The parent's
        // pending set changes only when the activity really removed this provider.
        final boolean removedSucceded = ((MenuProviderActivity) getActivity()).removeMenuProvider(this);
        if (removedSucceded) {
            // always keep track of this parent
            if (getParentFragment() instanceof NestedMenuFragment) {
                ((NestedMenuFragment) getParentFragment()).removePendingChild(this);
            }
        }
    }

    public final void registerWithParent() {
        // The child is tracked by its parent only when the activity accepted the provider.
        final boolean addedSucceeded = ((MenuProviderActivity) getActivity()).addMenuProvider(this);
        if (addedSucceeded) {
            // always keep track of this parent
            if (getParentFragment() instanceof NestedMenuFragment) {
                ((NestedMenuFragment) getParentFragment()).addPendingChild(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register this fragment first, then let each visible child register again.
        if (hasMenu && canShowMenu()) {
            registerWithParent();
        }
        // resumed, always run refresh
        refreshChildMenus();
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (hasMenu && canShowMenu()) {
            registerWithParent();
        } else {
            unregisterFromParent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read the old hint before super overwrites it; an unchanged hint does nothing.
        final boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        // check if the value has changed from previous state
        if (wasVisible == isVisibleToUser) {
            return;
        }

        // track menu hierarchy, regardless if we are the current visible fragment
        if (hasMenu) {
            final boolean canShowMenu = isVisibleToUser && canShowMenu();
            if (canShowMenu) {
                registerWithParent();
            } else {
                unregisterFromParent();
            }
        }

        if (isVisibleToUser) {
            // become visible, always refresh visibility of menu
            refreshChildMenus();
        } else {
            // hidden, detach the registered children
            flushPendingChildren();
        }
    }

    /**
     * Fragments are not always visible, we check each time before
     * we register with the {@link MenuProviderActivity}.
     * We check its visibility and the visibility of each parent (hierarchy).
     */
    public final boolean canShowMenu() {
        // Walks up the parents: every NestedMenuFragment ancestor must be visible and resumed. For
        // another kind of parent only that parent is checked, not its own ancestors.
        boolean canShowMenu = getUserVisibleHint() && isResumed();
        // make sure that parent is a visible NestedMenuFragment
        final Fragment parent = getParentFragment();
        if (parent != null) {
            if (parent instanceof NestedMenuFragment) {
                // NestedMenuFragment, make sure we can also show the menu up this hierarchy
                canShowMenu = canShowMenu && ((NestedMenuFragment) parent).canShowMenu();
            } else {
                // not a NestedMenuFragment we assume visibility depends only on the pending condition
                Log.w(LOG_TAG, String.format("non-%s in the hierarchy, can't grant menu will work correctly in every situation: %s", LOG_TAG, parent.getClass().getSimpleName()));
                canShowMenu = canShowMenu && parent.getUserVisibleHint() && parent.isResumed();
            }
        }
        return canShowMenu;
    }

    /**
     * Unregisters all children that registered themselves through this fragment
     * and forgets them.
     */
    public final void flushPendingChildren() {
        if (pendingChildren.size() == 0) {
            return;
        }
        // Iterate over a copy: detachFromParent ends in removePendingChild on this fragment, which
        // would change pendingChildren during the loop and throw ConcurrentModificationException.
        for (NestedMenuFragment fragment : new HashSet<>(pendingChildren)) {
            fragment.detachFromParent();
        }
        pendingChildren.clear();
    }

    public final void detachFromParent() {
        unregisterFromParent();
    }

    /**
     * Only direct children are refreshed; each one re-registers only if it can show its menu.
     */
    public final void refreshChildMenus() {
        // come to visible, reattach menus of visible children
        try {
            final List<Fragment> children = getChildFragmentManager().getFragments();
            if (children == null || children.size() == 0) {
                return;
            }

            for (Fragment child : children) {
                if(child == null) continue;
                if (child instanceof NestedMenuFragment) {
                    ((NestedMenuFragment) child).refreshMenu();
                } else if (child.hasOptionsMenu()) {
                    // not a NestedMenuFragment warn about auto-registration
                    Log.w(LOG_TAG, String.format("non-%s in the hierarchy, can't grant menu will work correctly in every situation: %s", LOG_TAG, child.getClass().getSimpleName()));
                }
            }
        } catch (Exception e) {

        }

    }

    public final void refreshMenu() {
        if (hasMenu && canShowMenu()) {
            registerWithParent();
        }
    }
}
