package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.activity.MainActivityTest;
import com.bima.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NestedMenuFragmentTest {

    public static class ParentFragment extends NestedMenuFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(View.generateViewId());
            return frame;
        }
    }

    @Test
    public void hidingAParentTakesTheMenusOfAllItsChildrenAway() {
        MainActivity activity = TestSupport.launch();
        ParentFragment parent = new ParentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, parent).commitNow();
        parent.getChildFragmentManager().beginTransaction().add(parent.getView().getId(), new MainActivityTest.MenuFragment())
                .add(parent.getView().getId(), new MainActivityTest.MenuFragment()).commitNow();
        TestSupport.idle();
        assertEquals(2, parent.pendingChildren.size());

        parent.setUserVisibleHint(false);
        assertEquals(0, parent.pendingChildren.size());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(42));
    }
}
