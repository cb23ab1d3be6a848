package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.appyet.TestSupport.launch;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import app.explore.NestedMenuFragment;
import app.ui.base.FragmentBackPressHandler;
import app.ui.base.MenuBottomSheetDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheModulesOfTheMetadataUnderTheToolbar() {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.module_list);
        // Nine modules from the metadata; the adapter items are the module names.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("News", list.getAdapter().getItem(0));
        assertEquals("Pictures", list.getAdapter().getItem(6));
        assertEquals("Bima", activity.getSupportActionBar().getTitle());

        // a second start finds the modules stored, not stored twice
        ((ApplicationContext) activity.getApplication()).dataManager.importMetadata(
                ((ApplicationContext) activity.getApplication()).metadata);
        assertEquals(9, launch().moduleListView.getAdapter().getCount());

        // a deleted forum module is stored again, with its settings
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        // Module 2 is the forum shown as "Community" at position 1. A new import restores both the
        // module and its forum row.
        app.dataManager.deleteModule(2L);
        app.dataManager.importMetadata(app.metadata);
        assertEquals("Community", launch().moduleListView.getAdapter().getItem(1));
        assertNotNull(app.dataManager.getForum(2L));
    }

    public static class PagesFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            // A generated id lets child fragment transactions target this frame.
            frame.setId(View.generateViewId());
            return frame;
        }
    }

    @Test
    public void backPressGoesToTheRegisteredHandlerFirst() {
        MainActivity activity = launch();
        PagesFragment pages = new PagesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, pages).commitNow();
        pages.getChildFragmentManager().beginTransaction().add(pages.getView().getId(), new Fragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.setBackPressHandler(new FragmentBackPressHandler(activity, pages));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back popped the child entry through the handler instead of finishing the activity.
        assertEquals(0, pages.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // nothing left to pop: the activity's own Back
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    public static class MenuFragment extends NestedMenuFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment's menu items are never asked for.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            menu.add(Menu.NONE, 42, Menu.NONE, "Nested");
        }
    }

    @Test
    public void nestedFragmentsAddTheirMenuItems() {
        MainActivity activity = launch();
        PagesFragment parent = new PagesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, parent).commitNow();
        MenuFragment child = new MenuFragment();
        parent.getChildFragmentManager().beginTransaction().add(parent.getView().getId(), child).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(42));

        // A fragment hidden from the user adds no menu items.
        child.setUserVisibleHint(false);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(42));
    }

    @Test
    public void statusBarTakesTheThemeColourAndBottomSheetsAreCapped() {
        MainActivity activity = launch();
        assertEquals(Color.parseColor("#1565C0"), activity.getWindow().getStatusBarColor());
        // The flag is cleared, so the status bar icons stay light. White is the contrast colour
        // for #1565C0 in UtilsTest.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(activity, 0);
        dialog.setContentView(new TextView(activity));
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.menu_bottom_sheet_max_width);
        // The shorter screen side keeps the width the same in either orientation.
        int screen = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(Math.min(maxWidth, screen), attributes.width);
    }
}
