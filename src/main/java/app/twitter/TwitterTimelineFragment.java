/*
 * Shows, in a scrolling list, a tweet timeline chosen by a module's metadata. onCreate caches the
 * activity, the application context and a shared tweet action callback. onViewCreated titles the
 * action bar, wires the views and starts TimelineLoadTask. That task initializes the SDK, builds a
 * user, search, collection or list timeline and stores an adapter, which onPostExecute attaches to
 * the list. Refresh from a swipe or from the menu reuses that adapter, or restarts the load when
 * no adapter was built. Scroll gestures hide or show the toolbar and the ad together.
 */
package app.twitter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.metadata.MetadataModuleTwitter;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CollectionTimeline;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

import app.common.ForumTitles;
import app.explore.HomeTabFragment;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;

public class TwitterTimelineFragment extends ListFragment implements ObservableScrollViewCallbacks {

	/**
	 * Set in onCreate, which runs before onViewCreated and the load task use it.
	 */
	private ApplicationContext applicationContext;
	private com.appyet.data.Module module;
	private MetadataModuleTwitter metadata;
	private MainActivity activity;
	private ProgressBar progressBar;
	private TextView emptyView;
	private ObservableListView listView;
	/**
	 * Null until TimelineLoadTask builds one. It stays null if the metadata names an unknown
	 * timeline type or if building throws, and reloadFailedTimeline checks for exactly that.
	 */
	private TweetTimelineListAdapter adapter;
	private long moduleId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout params from the XML are not
		// applied.
		return inflater.inflate(R.layout.twitter, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// The ModuleId argument picks the module whose name titles the bar and whose guid
			// selects the Twitter metadata.
			moduleId = getArguments().getLong("ModuleId");
			module = applicationContext.moduleManager.getModule(moduleId);

			ActionBar actionBar = activity.getSupportActionBar();
			CharSequence htmlTitle = ForumTitles.localize(applicationContext, module.getName());
			SpannableString s = new SpannableString(htmlTitle);
			// Tints the whole title in a color that contrasts with the theme's action bar
			// background, which is parsed from its color string.
			s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(applicationContext.themeManager.getTheme().ActionBarBgColor))), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(s);

			// Metadata
			metadata = applicationContext.metadata.getTwitterMetadata(module.getGuid());

			// getView() is non-null here because onViewCreated runs after onCreateView returns the
			// layout.
			final MultiSwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.swipe_container);
			progressBar = getView().findViewById(R.id.progress);
			emptyView = getView().findViewById(R.id.empty);
			listView = getView().findViewById(android.R.id.list);
			listView.setScrollViewCallbacks(this);
			listView.setVerticalFadingEdgeEnabled(false);

			// Load Timeline Task
			new TimelineLoadTask().execute();

			// Header
			View headerView = new View(getActivity());
			// A spacer header as tall as the action bar plus 2 dp keeps the first tweet below the
			// bar that overlays the list.
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarSize() + DimensionUtils.dpToPx(applicationContext, 2.0F)));
			headerView.setMinimumHeight(getActionBarSize());
			headerView.setClickable(true);

			// The header is added before onPostExecute sets the adapter.
			listView.addHeaderView(headerView);

			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Toast.makeText(getActivity(), "Click", Toast.LENGTH_LONG).show();
				}
			});

			// Swipe to refresh
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// With no adapter there is nothing to refresh, so a full load starts instead.
					// The swipe spinner stops at once because the load shows its own progress bar.
					swipeRefresh.setRefreshing(true);
					if (reloadFailedTimeline()) {
						swipeRefresh.setRefreshing(false);
						return;
					}
					// Refreshes the existing adapter. On success the list is shown; on failure the
					// empty view replaces it, and in both cases the spinner stops.
					getAdapter(TwitterTimelineFragment.this).refresh(new Callback<TimelineResult<Tweet>>() {
						@Override
						public void success(Result<TimelineResult<Tweet>> result) {
							swipeRefresh.setRefreshing(false);

							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}

						@Override
						public void failure(TwitterException exception) {
							swipeRefresh.setRefreshing(false);

							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					});
				}
			});

			swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
			// Both spinner offsets are pushed down by the action bar height. For example, dimens
			// of 0 and 64 px with a 56 px bar give 56 and 120.
			final int swipeRefreshStartOffset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
			final int swipeRefreshEndOffset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
			swipeRefresh.setProgressViewOffset(false, swipeRefreshStartOffset + getActionBarSize(), swipeRefreshEndOffset + getActionBarSize());
			// The pull can start from either the list or the empty view, so refresh still works
			// after a failure has hidden the list.
			swipeRefresh.setSwipeableChildren(android.R.id.list, R.id.empty);
		} catch (Exception e) {
			// A setup failure, such as a missing module or a bad color string, is logged and
			// leaves the later steps unwired.
			PixelLog.logException(e);
		}
	}

	/**
	 * Builds the timeline adapter on a background thread, then attaches it and hides the progress
	 * bar on the UI thread.
	 */
	public class TimelineLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// The SDK is initialized with the module's credentials each time this task runs,
				// before any timeline is built.
				TwitterAuthConfig authConfig = new TwitterAuthConfig(metadata.ConsumerKey, metadata.ConsumerSecret);
				Twitter.initialize(new TwitterConfig.Builder(applicationContext)
					.logger(new DefaultLogger(Log.ERROR))
					.twitterAuthConfig(authConfig)
					.debug(false)
					.build());

				// TimelineType picks the source and TimelineTypeValue1 its key: a screen name, a
				// search query, a numeric collection id, or a list owner with TimelineTypeValue2
				// as the slug. An unmatched type leaves the adapter unset.
				if (metadata.TimelineType.equals("User")) {
					// User timelines ask for up to 200 tweets per request; the other types use the
					// builder's default.
					UserTimeline userTimeline = new UserTimeline.Builder()
							.screenName(metadata.TimelineTypeValue1)
							.maxItemsPerRequest(200)
							.build();

					// In each type, the dark or light tweet style follows the app theme. The two
					// branches are otherwise identical.
					if (applicationContext.themeManager.isDarkTheme()) {
						setAdapter(TwitterTimelineFragment.this,new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(userTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetDarkStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					} else {
						setAdapter(TwitterTimelineFragment.this,new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(userTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetLightStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					}
				} else if (metadata.TimelineType.equals("Search")) {
					SearchTimeline searchTimeline = new SearchTimeline.Builder()
							.query(metadata.TimelineTypeValue1)
							.build();

					if (applicationContext.themeManager.isDarkTheme()) {
						setAdapter(TwitterTimelineFragment.this, new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(searchTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetDarkStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					} else {
						setAdapter(TwitterTimelineFragment.this, new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(searchTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetLightStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					}
				} else if (metadata.TimelineType.equals("Collection")) {
					// A non-numeric collection id makes parseLong throw. The catch below logs it,
					// the adapter stays null, and onPostExecute shows the error toast.
					CollectionTimeline collectionTimeline = new CollectionTimeline.Builder()
							.id(Long.parseLong(metadata.TimelineTypeValue1))
							.build();

					if (applicationContext.themeManager.isDarkTheme()) {
						setAdapter(TwitterTimelineFragment.this, new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(collectionTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetDarkStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					} else {
						setAdapter(TwitterTimelineFragment.this, new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(collectionTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetLightStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					}
				} else if (metadata.TimelineType.equals("List")) {
					TwitterListTimeline listTimeline = new TwitterListTimeline.Builder()
							.slugWithOwnerScreenName(metadata.TimelineTypeValue2, metadata.TimelineTypeValue1)
							.build();

					if (applicationContext.themeManager.isDarkTheme()) {
						setAdapter(TwitterTimelineFragment.this,new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(listTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetDarkStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					} else {
						setAdapter(TwitterTimelineFragment.this,new TweetTimelineListAdapter.Builder(getActivity())
							.setTimeline(listTimeline)
							.setViewStyle(com.twitter.sdk.android.tweetui.R.style.tw__TweetLightStyle)
							.setOnActionCallback(getTweetCallback(TwitterTimelineFragment.this))
							.build());
					}
				}
			} catch (Exception e) {
				PixelLog.logException(e);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				// The fragment may be gone by the time the load finishes, and its views and
				// strings must not be touched then.
				if (!isAdded()) {
					return;
				}

				// A null adapter means either no timeline type matched or building threw.
				if (getAdapter(TwitterTimelineFragment.this) != null) {
					getListView(TwitterTimelineFragment.this).setAdapter(getAdapter(TwitterTimelineFragment.this));
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}

				// Hides the bar shown in onPreExecute on both the success and the error paths.
				getProgressBar(TwitterTimelineFragment.this).setVisibility(View.GONE);
			} catch (Exception e) {
				PixelLog.logException(e);
			}
		}
	}

	/**
	 * One action callback shared by every adapter. It is created in onCreate, before the load task
	 * reads it.
	 */
	private Callback<Tweet> tweetCallback;

	// A timeline that failed to load (no adapter) is loaded again on refresh
	public boolean reloadFailedTimeline() {
		// Returns true when it has started a fresh load, so the caller skips the adapter refresh.
		if (adapter != null) {
			return false;
		}
		new TimelineLoadTask().execute();
		return true;
	}

	/**
	 * Static accessors let the inner task and the anonymous callbacks reach private fields.
	 * setAdapter returns its argument.
	 */
	public static TweetTimelineListAdapter setAdapter(TwitterTimelineFragment fragment, TweetTimelineListAdapter adapter) {
		fragment.adapter = adapter;
		return adapter;
	}

	public static Callback getTweetCallback(TwitterTimelineFragment twitterTimelineFragment) {
		return twitterTimelineFragment.tweetCallback;
	}

	public static MetadataModuleTwitter getMetadata(TwitterTimelineFragment twitterTimelineFragment) {
		return twitterTimelineFragment.metadata;
	}

	public static TweetTimelineListAdapter getAdapter(TwitterTimelineFragment twitterTimelineFragment) {
		return twitterTimelineFragment.adapter;
	}

	public static ObservableListView getListView(TwitterTimelineFragment twitterTimelineFragment) {
		return twitterTimelineFragment.listView;
	}

	public static ProgressBar getProgressBar(TwitterTimelineFragment twitterTimelineFragment) {
		return twitterTimelineFragment.progressBar;
	}

	public static TextView getEmptyView(TwitterTimelineFragment twitterTimelineFragment) {
		return twitterTimelineFragment.emptyView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for onViewCreated, onActivityCreated and the scroll handlers. The cast requires
		// the host to be a MainActivity.
		activity = (MainActivity) getActivity();
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();

		// Tweet action results use the same list and empty views as refresh. A failure only shows
		// a toast and leaves the views unchanged.
		tweetCallback = new Callback<Tweet>() {
			@Override
			public void failure(TwitterException exception) {
				Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(Result<Tweet> result) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		};

		// Option Menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.twitter_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				if (reloadFailedTimeline()) {
					break;
				}
				// There is no spinner on this path, so the callbacks only switch between the list
				// and the empty view.
				getAdapter(TwitterTimelineFragment.this).refresh(new Callback<TimelineResult<Tweet>>() {
					@Override
					public void success(Result<TimelineResult<Tweet>> result) {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					@Override
					public void failure(TwitterException exception) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
				break;
			default:
				break;
		}

		// The superclass result is returned for every item, refresh included.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Hides the host activity's header and footer for this screen. The toolbar is reset unless
		// the parent fragment is a HomeTabFragment.
		activity.setHeaderVisibility(View.GONE);
		activity.setFooterVisibility(View.GONE);

		if (!(getParentFragment() instanceof HomeTabFragment))
			activity.resetToolbar();
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// UP hides the toolbar and the ad, and DOWN shows them. The isToolbarShown checks skip the
		// call when the toolbar is already in that state, and other states change nothing.
		if (scrollState == ScrollState.UP) {
			if (activity.isToolbarShown()) {
				activity.hideToolbar(null);
				applicationContext.adManager.hideAd();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!activity.isToolbarShown()) {
				activity.showToolbar(null);
				applicationContext.adManager.showAd();
			}
		}
	}

	public int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] attrs = new int[] { R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, attrs);
		// Reads the theme's actionBarSize in pixels, or -1 if the attribute does not resolve.
		int actionBarSize = a.getDimensionPixelSize(0, -1);
		// Returns the TypedArray to the shared pool, so it must not be read after this.
		a.recycle();
		return actionBarSize;
	}
}
