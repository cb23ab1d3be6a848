/*
 * Hosts a user's forum pages as three swipeable tabs: profile, topics started, and replies.
 * onViewCreated reads the module and user arguments, styles the tab strip from the theme's action
 * bar colour, and binds it to an RTL-aware ViewPager. ProfileTabsAdapter builds each page on
 * demand and passes the same module and user arguments to every child. Selecting a page
 * invalidates the activity's options menu so that it is rebuilt for the visible tab.
 */
package app.forum.conversation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appyet.context.ApplicationContext;
import com.appyet.view.PagerSlidingTabStrip;
import com.bima.app.R;
import com.duolingo.open.rtlviewpager.RtlViewPager;

import app.feed.model.FeedTypes;
import app.explore.ZoomOutPageTransformer;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;

public class ForumProfileTabsFragment extends Fragment {
	public ApplicationContext context;
	public PagerSlidingTabStrip tabStrip;
	public RtlViewPager pager;

	public ProfileTabsAdapter tabsAdapter;
	public long moduleId;
	public String userId;
	public String userName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			Bundle args = getArguments();
			// A failure here is only logged, so the tabs are still built with whatever values were
			// read. The forum info returned by this lookup is not kept.
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			context.forumManager.getForumInfo(moduleId);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}

		// View
		tabStrip = view.findViewById(R.id.tabs);
		// The background uses the theme's action bar colour, and the text uses its contrast colour
		// so the tab titles stay readable on it.
		tabStrip.setBackgroundColor(Color.parseColor(context.themeManager.getTheme().ActionBarBgColor));
		tabStrip.setIndicatorColor(0xff96aa39);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(context.themeManager.getTheme().ActionBarBgColor)));
		// Zero colours and heights switch off the underline and the dividers.
		tabStrip.setUnderlineColor(0);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(0);
		tabStrip.setDividerPadding(0);
		// 15dp is converted to pixels before it is passed as the text size.
		tabStrip.setTextSize(DimensionUtils.dpToPx(context, 15));
		tabStrip.setAllCaps(false);

		pager = view.findViewById(R.id.pager);

		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pager.setOffscreenPageLimit(0);

		// View Adapter
		tabsAdapter = new ProfileTabsAdapter(getChildFragmentManager());
		pager.setAdapter(tabsAdapter);

		// 4dp is converted to pixels and truncated by the int cast; for example, at density 2.0 it
		// gives 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabStrip.setViewPager(pager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
			}
		});
	}

	public class ProfileTabsAdapter extends FragmentPagerAdapter {
		/**
		 * The order of the titles fixes the tab positions used by getItem, and its length of 3 is
		 * the page count.
		 */
		public final String[] titles = {getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies)};

		public ProfileTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// Position 1 lists topics started by the user, position 2 topics they replied to, and
			// any other position, including 0, gets the profile fragment.
			if (position == 1) {
				fragment = new ForumTopicFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", getModuleId(ForumProfileTabsFragment.this));
				args.putString("ARG_USER_NAME", getUserName(ForumProfileTabsFragment.this));
				args.putString("ARG_USER_ID", getUserId(ForumProfileTabsFragment.this));
				args.putSerializable("ARG_DISPLAY_MODE", FeedTypes.FeedFilter.StartedBy);
				fragment.setArguments(args);
			} else if (position == 2) {
				fragment = new ForumTopicFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", getModuleId(ForumProfileTabsFragment.this));
				args.putString("ARG_USER_NAME", getUserName(ForumProfileTabsFragment.this));
				args.putString("ARG_USER_ID", getUserId(ForumProfileTabsFragment.this));
				args.putSerializable("ARG_DISPLAY_MODE", FeedTypes.FeedFilter.RepliedBy);
				fragment.setArguments(args);
			} else {
				fragment = new ForumProfileFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", getModuleId(ForumProfileTabsFragment.this));
				args.putString("ARG_USER_NAME", getUserName(ForumProfileTabsFragment.this));
				args.putString("ARG_USER_ID", getUserId(ForumProfileTabsFragment.this));
				fragment.setArguments(args);
			}
			// Every tab fragment is marked to be retained across configuration changes.
			fragment.setRetainInstance(true);
			return fragment;
		}
	}

	/**
	 * Static accessors used by the adapter through ForumProfileTabsFragment.this.
	 */
	public static long getModuleId(ForumProfileTabsFragment fragment) {
		return fragment.moduleId;
	}

	public static String getUserName(ForumProfileTabsFragment fragment) {
		return fragment.userName;
	}

	public static String getUserId(ForumProfileTabsFragment fragment) {
		return fragment.userId;
	}
}
