package app.explore;

import androidx.fragment.app.Fragment;

/**
 * A module screen shown as a tab of the home screen; the screens it holds leave the toolbar to it.
 */
public class HomeTabFragment extends Fragment {
}
