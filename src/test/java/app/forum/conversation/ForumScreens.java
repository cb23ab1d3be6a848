/*
 * Static helpers the forum tests use to drive the app as a user would: storing credentials and
 * opening the forum module, choosing tabs, finding resumed fragments anywhere in the fragment
 * tree, and reading, tapping or long-pressing list rows by title. Each waiting helper polls
 * through TestSupport.await. The row helpers only look at adapter items that are ForumConfig or
 * ForumItem, so other rows such as a loading row are never counted or tapped.
 */
package app.forum.conversation;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.bima.app.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.core.data.forum.ForumInfo;
import app.core.model.forum.ForumConfig;
import app.net.model.forum.ForumItem;

/**
 * What the forum tests share: opening the forum module as the user does, finding its screens and reading their lists.
 */
public class ForumScreens {

    /**
     * Credentials are stored in the preferences of module 2's ForumInfo before launch, so the
     * connection made on opening the module signs in with them; a null user leaves the stored
     * values unchanged.
     */
    public static MainActivity openForum(String user, String password) {
        if (user != null) {
            ForumInfo forum = TestSupport.appContext().forumManager.getForumInfo(2L);
            TestSupport.appContext().preferences.setForumUserName(forum, user);
            TestSupport.appContext().preferences.setForumPassword(forum, password);
        }
        final MainActivity activity = TestSupport.launch();
        TestSupport.openModule(activity, "Community");
        // Returns once the module shows at least one tab, that is, once the board has answered.
        TestSupport.await(() -> ((TabLayout) activity.findViewById(R.id.home_tab_pager_tab)).getTabCount() > 0);
        return activity;
    }

    public static ForumTabFragment tabs(MainActivity activity) {
        return (ForumTabFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODULE_FRAGMENT_TAG);
    }

    public static void selectTab(MainActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals is used because a tab's text is a CharSequence; the first tab with
            // that text is selected, and idling lets its page fragment start.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The resumed fragment of that class on screen whose list has loaded and passes the test. */
    public static <T extends Fragment> T await(final FragmentActivity activity, final Class<T> type, final Predicate<T> test) {
        // The lambda cannot assign a local, so the match is kept in this list; await returns only
        // after the predicate is true, so the list then holds exactly one fragment.
        final List<T> found = new ArrayList<>();
        TestSupport.await(() -> {
            T f = find(activity.getSupportFragmentManager(), type,
                    t -> t.getView() != null && ((ListView) t.getView().findViewById(R.id.list)).getAdapter() != null && test.test(t));
            if (f != null) {
                found.add(f);
                return true;
            }
            return false;
        });
        return found.get(0);
    }

    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        return find(fm, type, f -> true);
    }

    /** The resumed fragment of that class that passes the test. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type, Predicate<T> test) {
        // Depth-first over the manager's fragments: a fragment that is not resumed or fails the
        // test is skipped, but the children of any added fragment are still searched; null when
        // nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed() && test.test(type.cast(f))) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager(), type, test);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.list);
    }

    /** The titles of the forum and topic rows of a list. */
    public static List<String> titles(Fragment f) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list(f).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ForumConfig) {
                ForumConfig c = (ForumConfig) item;
                // Forum rows show forumTitle and other ForumConfig rows show title; any item of
                // another class is left out.
                titles.add(c.type == ForumConfig.ItemType.Forum ? c.forumTitle : c.title);
            } else if (item instanceof ForumItem) {
                titles.add(((ForumItem) item).title);
            }
        }
        return titles;
    }

    /** Taps the row of that title. */
    public static void tap(Fragment f, String title) {
        ListView list = list(f);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if ((item instanceof ForumConfig && (title.equals(((ForumConfig) item).title) || title.equals(((ForumConfig) item).forumTitle)))
                    || (item instanceof ForumItem && title.equals(((ForumItem) item).title))) {
                // Clicks the first matching row. The row's view may be null if it is not laid out,
                // and the position is also passed as the row id.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The context menu item of that id, chosen on the row of that title after a long press. */
    public static void longPressAndChoose(Fragment f, String title, int itemId) {
        ListAdapter adapter = list(f).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ForumConfig && title.equals(((ForumConfig) adapter.getItem(i)).title)) {
                final int position = i;
                // Only ForumConfig rows matched by title are found. The proxy MenuItem answers
                // getItemId with the chosen id and getMenuInfo with the row's position as both
                // position and id, and returns null for every other method, so a handler calling a
                // method with a primitive result would throw.
                MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[]{MenuItem.class},
                        (proxy, method, args) -> method.getName().equals("getItemId") ? itemId
                                : method.getName().equals("getMenuInfo") ? new AdapterView.AdapterContextMenuInfo((View) null, position, position)
                                : null);
                // Calls the fragment's context menu handler directly, with no menu shown, then
                // idles so the work it posts runs.
                f.onContextItemSelected(item);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
