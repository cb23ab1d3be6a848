/*
 * Lets registered nested menu fragments add to, prepare and handle this activity's options menu.
 * Each of these callbacks runs the superclass first, then every provider in set iteration order,
 * which a HashSet leaves unspecified. Adding or removing a provider posts a menu rebuild to the
 * main thread, and repeated requests before it runs are merged into one.
 */
package app.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.explore.NestedMenuFragment;

import java.util.HashSet;
import java.util.Set;

public class MenuProviderActivity extends BaseActivity {

    public final Handler handler = new Handler(
            Looper.getMainLooper()
    );

    /**
     * Because this is a set, adding the same fragment twice is ignored and addMenuProvider returns
     * false.
     */
    public Set<NestedMenuFragment> menuProviders =
            new HashSet<>();

    public boolean menuCreated;
    public boolean invalidatePending;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();

        for (NestedMenuFragment menuProvider :
                menuProviders) {
            menuProvider.onCreateOptionsMenu(menu,
                    menuInflater);
        }

        menuCreated = true;
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the provider references once the activity is destroyed.
        menuProviders.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        for (NestedMenuFragment fragment :
                menuProviders) {
            // The non-short-circuit |= passes the item to every provider, even after one has
            // already handled it.
            result |= fragment.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        for (NestedMenuFragment menuProvider :
                menuProviders) {
            menuProvider.onPrepareOptionsMenu(menu);
        }

        return result;
    }

    public final void scheduleInvalidateOptionsMenu() {
        // A rebuild is already queued, and that one will pick up this change, so nothing more is
        // posted.
        if (invalidatePending) {
            return;
        }

        invalidatePending = true;
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Cleared before invalidating, so any request made during the rebuild queues a new
                // one.
                invalidatePending =
                        false;

                supportInvalidateOptionsMenu();
            }

        });
    }

    public boolean addMenuProvider(NestedMenuFragment menuProvider) {
        if (menuProviders.add(menuProvider)) {
            // Before the menu is first created, onCreateOptionsMenu will include the new provider
            // anyway, so no rebuild is needed.
            if (menuCreated) {
                scheduleInvalidateOptionsMenu();
            }

            return true;
        }

        return false;
    }

    public boolean removeMenuProvider(NestedMenuFragment menuProvider) {
        if (menuProviders.remove(menuProvider)) {
            // Unlike adding, removal schedules a rebuild whether or not the menu has been created
            // yet.
            scheduleInvalidateOptionsMenu();
            return true;
        }

        return false;
    }

}
