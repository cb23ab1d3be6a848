package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.activity.MainActivityTest.MenuFragment;
import com.bima.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NestedMenuFragmentTest {

    @Test
    public void hidingAParentTakesTheMenusOfAllItsChildrenAway() {
        MainActivity activity = TestSupport.launch();
        MenuFragment parent = new MenuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, parent).commitNow();
        parent.getChildFragmentManager().beginTransaction().add(new MenuFragment(), "first").add(new MenuFragment(), "second").commitNow();
        TestSupport.idle();
        assertEquals(2, parent.pendingChildren.size());

        parent.setUserVisibleHint(false);
        assertEquals(0, parent.pendingChildren.size());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(42));
    }
}
