/*
 * Renders one page of a forum thread as generated HTML in a WebView and turns taps on that page
 * into app actions. onCreate resolves the forum session and thread config from moduleId, so the
 * setters must run before the fragment is created. onViewCreated wires the swipe refresh and the
 * reply button, then setupWebView builds a fresh WebView with settings, cookies, a JavaScript
 * bridge and a link-routing WebViewClient, and starts PageLoadTask. That task fetches the page's
 * posts into the shared posts field and assembles the HTML, with pagination bars whose links call
 * back into the bridge. Bridge calls and the like, thank, report, delete and title tasks look
 * posts up by id in that list, and successful likes and thanks patch only that post's footer
 * through updatePostUi.
 */
package app.forum.conversation;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.activity.WebBrowserActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumNewMessageActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumReplyPostActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Forum;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ObservableWebView;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pub.devrel.easypermissions.EasyPermissions;

import app.common.BackgroundTask;
import app.util.ColorUtils;
import app.core.common.MimeUtils;
import app.core.common.UrlUtils;
import app.net.model.Header;
import app.core.model.forum.ForumConfig;
import app.core.data.forum.ForumInfo;
import app.core.net.model.ForumPost;
import app.core.data.forum.PostAttachment;
import app.core.data.forum.PostLiker;
import app.core.data.forum.PostThanker;
import ads.banner.ForumApi;
import ads.banner.ThemeUtils;
import app.util.DateTimeUtils;
import app.util.ImageUrlExtractor;
import app.util.PixelLog;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scroll callbacks from the WebView drive the toolbar and reply button, and a pull-to-refresh
 * rebuilds the WebView and reloads the page.
 */
public class ForumThreadPageFragment extends Fragment implements ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Holds the current WebView; setupWebView empties it and adds the newly built one, so it only
	 * ever holds the latest instance.
	 */
	public FrameLayout webContainer;
	/**
	 * Replaced on every setupWebView call; the bridge, the tasks, updatePostUi and the save and
	 * restore code all act on whichever instance is current at that moment.
	 */
	public ObservableWebView webView;
	public ProgressBar progressBar;
	public TextView errorView;

	/**
	 * Must be set through setModuleId before onCreate, which uses it to look up the forum session;
	 * it is also passed as ARG_MODULE_ID to every activity started here.
	 */
	public Long moduleId;
	public String forumId;
	public String topicId;
	/**
	 * Zero-based page index: PageLoadTask shows page + 1 to the user and numbers posts from page *
	 * pageSize.
	 */
	public int page;

	/**
	 * Base URL handed to loadDataWithBaseURL; relative links in posts resolve against it, and
	 * ThreadWebClient recognises image-marker links and relative post links by this prefix.
	 */
	public String baseUrl = "http://appyet_base";
	public ApplicationContext appContext;
	public ForumConfig forumConfig;
	public ForumInfo forumSession;
	public MultiSwipeRefreshLayout refreshLayout;
	public FloatingActionButton actionButton;
	/**
	 * Filled by PageLoadTask from the background thread; findPost, ImageOpenTask and every post
	 * action read it, so post actions only work once a page has loaded.
	 */
	public List<ForumPost> posts;
	/**
	 * Posts per page: used when fetching, when computing the last page number and when numbering
	 * posts.
	 */
	public int pageSize = 10;
	/**
	 * These three flags keep their defaults until PageLoadTask finds the forum settings and
	 * overwrites them from the Forum record.
	 */
	public boolean showImages = true;
	public boolean rtlLayout = false;
	public boolean openLinkInBrowser = true;
	public PageLoadTask pageLoader;
	/**
	 * Prefix that wrapImagesAsLinks puts in front of each image URL; ThreadWebClient matches it to
	 * open the image viewer and ImageOpenTask strips it off again.
	 */
	public String imageMarker = "IMG_APPYET";
	/**
	 * All session cookies joined as key=value pairs each followed by a semicolon and space; passed
	 * to the image viewer and sent as a Cookie header on attachment downloads from the forum host.
	 */
	public String cookieString;
	public String cookieDomain;
	/**
	 * Fixed in onViewCreated from sign-in state and whether the topic is closed; the scroll
	 * handler only shows or hides the reply button when this is true.
	 */
	public boolean canReply = false;
	/**
	 * Cached after the first lookup in PageLoadTask, so later reloads reuse the same Forum record.
	 */
	public Forum forum;
	/**
	 * Each entry maps the smiley text (name) to an image tag (value) that replaceSmileys
	 * substitutes into post HTML.
	 */
	public List<Header> smileys;
	/**
	 * Created in onCreate on the main thread; bridge methods post page navigation to it because
	 * the page calls them from a non-UI thread.
	 */
	public Handler pageHandler;

	/**
	 * Used only to stop the refresh spinner after a fixed delay.
	 */
	public final Handler mainHandler = new Handler();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Every step below sits in one try: any exception is logged and super.onViewCreated still
		// runs, possibly leaving later steps such as setupWebView undone.
		try {

			refreshLayout = view.findViewById(R.id.swipe_container);
			refreshLayout.setOnRefreshListener(this);

			refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
					android.R.color.holo_blue_light, android.R.color.holo_orange_light,
					android.R.color.holo_green_light);

			// The spinner is pushed down past the action bar: start offset is start margin plus
			// bar height, end offset is bar height plus end margin, e.g. 56 px bar with 10 and 20
			// px margins gives 66 and 76.
			int progressBarStartMargin = getResources().getDimensionPixelSize(
					R.dimen.swipe_refresh_progress_bar_start_margin);
			int progressBarEndMargin = getResources().getDimensionPixelSize(
					R.dimen.swipe_refresh_progress_bar_end_margin);
			int actionBarSize = getActionBarSize();
			refreshLayout.setProgressViewOffset(false,
					progressBarStartMargin + actionBarSize,
					actionBarSize + progressBarEndMargin);

			refreshLayout.setSwipeableChildren(R.id.error);

			errorView = view.findViewById(R.id.error);
			errorView.setVisibility(View.GONE);

			ViewGroup rootView = (ViewGroup) view;

			// When the fragment instance outlives its view and a WebView from the previous view
			// still exists, it is paused, stopped and destroyed before a new one is built.
			if (webView != null) {
				pauseWebView();
				webView.stopLoading();
				webView.destroy();
			}

			progressBar = view.findViewById(R.id.progress);

			actionButton = view.findViewById(R.id.float_action_button);
			// A theme color that fails to parse is only logged, and the button keeps the colors
			// from the layout; the pressed color is the normal one darkened by 0.2.
			try {
				actionButton.setColorNormal(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor));
				actionButton.setColorPressed(ColorUtils.darken(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor), 0.2));
			}
			catch (Exception e)
			{
				PixelLog.logException(e);
			}

			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sign-in state is checked at tap time: signed-out users go to sign-in, others
					// to the reply screen started through the parent fragment with request code 6,
					// so the result reaches the parent rather than this fragment.
					if (!forumSession.isSignedIn()) {
						Intent i = new Intent(appContext, ForumSignInActivity.class);
						i.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(i);
					} else {
						Intent i = new Intent(appContext, ForumReplyPostActivity.class);
						i.putExtra("ARG_MODULE_ID", moduleId);
						i.putExtra("ARG_FORUM_ID", forumId);
						i.putExtra("ARG_TOPIC_ID", topicId);

						getParentFragment().startActivityForResult(i, 6);
					}
				}
			});

			// Computed only here, so signing in or out later does not change the reply button
			// until the view is created again.
			canReply = (forumSession.isSignedIn() && !forumConfig.isClosed);
			if (canReply)
			{
				actionButton.setVisibility(View.VISIBLE);
				actionButton.show(false);
			}
			else
			{
				actionButton.setVisibility(View.GONE);
				actionButton.hide(false);
			}


			webContainer = view.findViewById(R.id.webview_content_frame);

			// Must come last: setupWebView uses errorView, progressBar and webContainer, which are
			// assigned above.
			setupWebView();
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reads the theme's action bar height in pixels; if the attribute has no value the default -1
	 * is returned, which would shift the refresh offsets by one pixel less than the margins.
	 */
	public int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] textSizeAttr = new int[]{R.attr.actionBarSize};
		int indexOfAttrTextSize = 0;
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, textSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		a.recycle();
		return actionBarSize;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the saved WebView state is restored into the WebView that
		// setupWebView has just built.
		if (savedInstanceState != null) {
			try {
				if (webView != null) {
					webView.restoreState(savedInstanceState);
				}

			} catch (Exception ex) {
				PixelLog.logException(ex);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * The star toggle item is consumed by returning true with no further action; any other item,
	 * or an exception, falls back to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			switch (item.getItemId()) {
				case R.id.feeditem_context_menu_toggle_star:
					return true;
			}
			return super.onContextItemSelected(item);
		} catch (Exception ex) {
			PixelLog.logException(ex);
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the page index written by onSaveInstanceState under the key position.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("position")) {
				page = savedInstanceState.getInt("position", 0);
			}
		}

		// Requires an attached activity and moduleId already set: both the forum session lookup
		// and later lookups depend on it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		forumSession = appContext.forumManager.getForumInfo(moduleId);
		forumConfig = appContext.forumContext.config;

		pageHandler = new Handler();

		// replaceSmileys applies these in list order as plain substring replacements, so an entry
		// also matches inside text produced by an earlier one; variants such as :p and :P map to
		// the same sprite class.
		smileys = new ArrayList<>();
		smileys.add(new Header(":)", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie1\" >"));
		smileys.add(new Header(";)", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie2\" >"));
		smileys.add(new Header(";-)", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie2\" >"));
		smileys.add(new Header(":(", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie3\" >"));
		smileys.add(new Header(":mad:", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie4\" >"));
		smileys.add(new Header(":confused:", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie5\" >"));
		smileys.add(new Header(":cool:", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie6\" >"));
		smileys.add(new Header(":p", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie7\" >"));
		smileys.add(new Header(":P", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie7\" >"));
		smileys.add(new Header(":D", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie8\" >"));
		smileys.add(new Header(":d", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie8\" >"));
		smileys.add(new Header(":eek:", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie9\" >"));
		smileys.add(new Header(":oops:", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie10\" >"));
		smileys.add(new Header("o_O", "<img src=\"file:///android_asset/html/forum/clear.webp\" class=\"mceSmilieSprite mceSmilie12\" >"));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.feeditem_context_menu, menu);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_thread_item, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Stop the refresh indicator after 1 second
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 1000);
		setupWebView();
	}

	@Override
	public void onResume() {
		// Theme is applied and the WebView resumed before the superclass call; the menu is made
		// visible afterwards.
		ThemeUtils.applyTheme(getActivity());
		resumeWebView();
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page index is saved so onCreate can restore it; the WebView saves its own state into
		// the same bundle.
		outState.putInt("position", page);

		if (webView != null) {
			webView.saveState(outState);
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Scrolling up hides the toolbar and player bar (only when hosted in MainActivity) and the
		// reply button; scrolling down shows them again, each only if not already in that state.
		if (scrollState == ScrollState.UP) {
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();

				if (activity.isToolbarShown()) {
					activity.hideToolbar(null);
					appContext.playerManager.hidePlayerBar();
				}
			}
			if (canReply && !actionButton.isHidden()) {
				actionButton.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();

				if (!activity.isToolbarShown()) {
					activity.showToolbar(null);
					appContext.playerManager.showPlayerBar();
				}
			}
			if (canReply && actionButton.isHidden()) {
				actionButton.show(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_FIRST_USER triggers a reload; results for codes 5 and 8
		// from sendMessage arrive here and are passed on without action.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_FIRST_USER) {
				setupWebView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The setters must run before the fragment is created, since onCreate and PageLoadTask read
	 * these values.
	 */
	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Builds a brand-new WebView each call (first view, refresh, activity result), configures it
	 * completely and only then swaps it into the container and starts loading, so cookies and the
	 * bridge are in place before the page loads.
	 */
	public final void setupWebView() {
		webView = new ObservableWebView(getActivity());
		webView.setScrollViewCallbacks(this);

		// Background and error text follow the dark or light theme so the blank WebView does not
		// flash the wrong color before the page renders.
		if (appContext.themeManager.isDarkTheme()) {
			webView.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
			errorView.setTextColor(getResources().getColor(R.color.main_text_dark));
		} else {
			webView.setBackgroundColor(getResources().getColor(R.color.main_background_light));
			errorView.setTextColor(getResources().getColor(R.color.main_text_light));
		}

		// The WebView might not receive focus with the above setting.
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.setVerticalScrollBarEnabled(false);
		// The touch listener never consumes events (returns false); it only turns the vertical
		// scrollbar on at the first touch, since it starts disabled above.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!webView.isVerticalScrollBarEnabled()) {
					// Enable vertical scrollbar for normal scrolling
					// Forum threads will have the scrollbar disabled and set to true on click
					webView.setVerticalScrollBarEnabled(true);
				}

				// Forward touch to webview
				return false;
			}
		});

		// DOM storage is enabled from API 7 (ECLAIR_MR1) up, for scripts in the generated page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setDomStorageEnabled(true);
		}

		webView.setHorizontalScrollBarEnabled(false);
		// Routes every link the page navigates to; see ThreadWebClient.shouldOverrideUrlLoading
		// for the order of the checks.
		webView.setWebViewClient(new ThreadWebClient((AppCompatActivity) getActivity()));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Exposes WebBridge to page script under the name given here; every javascript: link and
		// onclick built in PageLoadTask and buildSocialFooter must use this same name.
		webView.addJavascriptInterface(new WebBridge(getActivity()), "AppYet");

		// Any download the WebView itself starts is handed to the system as an ACTION_VIEW intent
		// for that URL instead of being fetched here.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		// Forms and passwords are not stored, plugins and script-opened windows are off, and zoom
		// and wide viewport are disabled so the page lays out at device width.
		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setUserAgentString(appContext.userAgent);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.OFF);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		// disable zoom and scale
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setGeolocationEnabled(false);

		// cache

		try {
			// The app cache lives in an http folder under the external cache directory, or the
			// internal one when external storage is unavailable (getExternalCacheDir returns
			// null).
			File cacheDir = getActivity().getApplicationContext().getExternalCacheDir();
			if (cacheDir == null) {
				cacheDir = getActivity().getApplicationContext().getCacheDir();
			}
			settings.setAppCachePath(new File(cacheDir, "http").getAbsolutePath());
			// 1024 * 1024 * 1000 is 1,048,576,000 bytes, still below the int limit; if any cache
			// setup step throws, the app cache is turned off instead.
			settings.setAppCacheMaxSize(1024 * 1024 * 1000);
			settings.setAppCacheEnabled(true);
			settings.setAllowFileAccess(true);
		} catch (Exception ex) {
			settings.setAppCacheEnabled(false);
			PixelLog.logException(ex);
		}

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		try {
			// Only runs when the session has cookies; otherwise cookieString and cookieDomain keep
			// their previous values, null on first use.
			if (forumSession.cookies != null && forumSession.cookies.size() > 0) {
				URI uri = new URI(forumSession.url);
				String domain = uri.getHost();
				cookieDomain = domain.startsWith("www.") ? domain.substring(4) : domain;
				cookieString = "";
				// Example: cookies a=1 and b=2 give the string a=1; b=2; with a trailing space, in
				// map iteration order.
				for (Map.Entry<String, String> entry : forumSession.cookies.entrySet()) {
					cookieString = cookieString + entry.getKey() + "=" + entry.getValue() + "; ";
				}

				// CookieSyncManager must be created before getInstance is called at the sync step
				// below.
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// From API 21 third-party cookies must be allowed per WebView, so images on
					// other hosts can still receive cookies.
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}

				// one cookie a call: the rest of one value would be read as the first cookie's attributes
				for (Map.Entry<String, String> entry : forumSession.cookies.entrySet()) {
					cookieManager.setCookie(cookieDomain, entry.getKey() + "=" + entry.getValue());
				}
				// Flushes the cookies set above so the WebView sees them when PageLoadTask's HTML
				// starts loading resources.
				CookieSyncManager.getInstance().sync();
			}

		} catch (Exception ex) {
			PixelLog.logException(ex);
		}


		// The old WebView is only removed from the layout here; the new task receives the new
		// instance, so its result targets the WebView it was started for.
		webContainer.removeAllViews();
		webContainer.addView(webView);
		pageLoader = new PageLoadTask(webView);
		pageLoader.execute();
	}

	// click event and context menu on page
	public class WebBridge {

		public Context context;

		public WebBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns the theme's primary background color string as stored in the theme.
			return appContext.themeManager.getTheme().PrimaryBgColor;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void goToPageFirst() {
			// Zero-delay post onto the main-thread handler; the parent must be a
			// ForumPagerFragment or the cast fails when the runnable runs.
			Runnable openPage = new Runnable() {
				@Override
				public void run() {
					((ForumPagerFragment) getParentFragment()).goToFirstPage();
				}
			};
			pageHandler.postDelayed(openPage, 0);
		}

		@JavascriptInterface
		public void goToPageLast() {
			Runnable openPage = new Runnable() {
				@Override
				public void run() {
					((ForumPagerFragment) getParentFragment()).goToLastPage();
				}
			};
			pageHandler.postDelayed(openPage, 0);
		}

		@JavascriptInterface
		public void goToPageNext() {
			Runnable openPage = new Runnable() {
				@Override
				public void run() {
					((ForumPagerFragment) getParentFragment()).goToNextPage();
				}
			};
			pageHandler.postDelayed(openPage, 0);
		}

		@JavascriptInterface
		public void goToPagePrev() {
			Runnable openPage = new Runnable() {
				@Override
				public void run() {
					((ForumPagerFragment) getParentFragment()).goToPrevPage();
				}
			};
			pageHandler.postDelayed(openPage, 0);
		}

		@JavascriptInterface
		public void showGoToPage() {
			Runnable openPage = new Runnable() {
				@Override
				public void run() {
					((ForumPagerFragment) getParentFragment()).showGoToPageDialog();
				}
			};
			pageHandler.postDelayed(openPage, 0);
		}


		@JavascriptInterface
		public void viewPostLikes(final String postId) {
			// These three delegate straight to the fragment with the post id taken from the page;
			// each target returns quietly when the id is not in posts.
			showLikesDialog(postId);
		}

		@JavascriptInterface
		public void viewPostThanks(final String postId) {
			showThanksDialog(postId);
		}

		@JavascriptInterface
		public void viewAuthorProfile(final String postId) {
			openAuthorProfile(postId);
		}

		@JavascriptInterface
		public void invokeOpenAttachment(final String postId, final String url) {
			// Both arguments come from the attachment onclick built in PageLoadTask: the post id
			// and the attachment URL, which must equal an attachment's url exactly.
			try {

				ForumPost post = findPost(postId);
				if (post == null) {
					return;
				}

				PostAttachment clickedAttachment = null;
				for (PostAttachment a : post.attachments) {
					if (a.url.equals(url)) {
						clickedAttachment = a;
						break;
					}
				}

				if (clickedAttachment != null) {
					// Attachments whose type contains image open in the viewer; anything else,
					// including a null type, is downloaded.
					if (clickedAttachment.type != null && clickedAttachment.type.contains("image")) {

						// Collects every image attachment of the same post; e.g. attachments
						// image, pdf, image with the second image clicked give images of size two
						// and selectedPosition 1.
						ArrayList<String> images = new ArrayList<>();
						int selectedPosition = 0;
						int total = 0;
						for (PostAttachment a : post.attachments) {
							if (a.type != null && a.type.contains("image")) {
								// Uses endsWith, so the last matching image wins if several URLs
								// end with the clicked one.
								if (a.url.endsWith(clickedAttachment.url)) {
									selectedPosition = total;
								}
								total++;
								images.add(a.url);
							}
						}

						if (total > 0) {
							Intent i = new Intent(appContext, ImageViewerActivity.class);
							i.putExtra("SHARE_TITLE", "");
							i.putExtra("SHARE_URL", "");
							i.putExtra("SELECTED_POSITION", selectedPosition);
							i.putStringArrayListExtra("IMAGE_LINKS", images);
							i.putExtra("COOKIE_DOMAIN", cookieDomain);
							i.putExtra("COOKIE_STRING", cookieString);
							appContext.startActivity(i);
						}
					} else {

						String[] PERMISSIONS_STORAGE = {
								Manifest.permission.WRITE_EXTERNAL_STORAGE};

						// download and save
						if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS_STORAGE)) {

							// The file name is the attachment's own name and the destination comes
							// from the download helper; the system notification stays after
							// completion on API 11 and up.
							appContext.downloadHelper.prepareDownloadFolder();
							DownloadManager mManager = (DownloadManager) getActivity().getSystemService(
									Context.DOWNLOAD_SERVICE);
							Uri downloadUri = Uri.parse(url);

							DownloadManager.Request mRequest = new DownloadManager.Request(downloadUri);

							String filename = clickedAttachment.name;

							mRequest.setDestinationUri(appContext.downloadHelper.getDownloadUri(filename));

							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								mRequest.setShowRunningNotification(true);
							}

							// The user preference limits the download to Wi-Fi or allows Wi-Fi
							// plus mobile; roaming is always refused below.
							if (appContext.preferences.isDownloadOnWifiOnly()) {
								mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							} else {
								mRequest.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							}

							// forwarding cookies to the forum's own host, so that its download request can get authenticated
							if (!TextUtils.isEmpty(cookieString) && Uri.parse(forumSession.url).getHost().equalsIgnoreCase(downloadUri.getHost())) {
								mRequest.addRequestHeader("Cookie", cookieString);
							}

							mRequest.setAllowedOverRoaming(false);
							mRequest.setTitle(filename);
							mRequest.setDescription(url);

							// DownloadManager does the transfer in the background; the toast only
							// confirms it was queued.
							mManager.enqueue(mRequest);

							Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename,
									Toast.LENGTH_LONG).show();
						} else {
							EasyPermissions.requestPermissions(getActivity(), null, 123, PERMISSIONS_STORAGE);
						}

					}
				}
			} catch (Exception ex) {
				PixelLog.logException(ex);
			}
		}


		@JavascriptInterface
		public void invokeContextMenu(final String postId) {
			try {
				final ForumPost post = findPost(postId);

				if (post == null) {
					return;
				}

				// labels and actions are parallel lists: the dialog index which selects the action
				// at the same position, so both must always be added together.
				final List<String> labels = new ArrayList<>();
				final List<String> actions = new ArrayList<>();

				// Quote reply needs a signed-in user and an open topic; the dialog handler checks
				// sign-in again when the item is chosen.
				if (!forumConfig.isClosed && forumSession.isSignedIn()) {
					labels.add(getResources().getString(R.string.reply_with_quote));
					actions.add("REPLY_WITH_QUOTE");
				}

				// Editing requires the post's canEdit flag, an open topic, sign-in, and that the
				// post's author id or name equals the signed-in user's.
				if (post.canEdit && !forumConfig.isClosed && forumSession.isSignedIn() && ((post.authorId != null && post.authorId.equals(forumSession.user.userId)) || (post.authorName != null && post.authorName.equals(forumSession.user.userName)))) {
					labels.add(getResources().getString(R.string.edit_post));
					actions.add("EDIT_POST");
				}

				// like this post action
				if (forumSession.isLikeEnabled() && post.canLike && !post.isLiked) {
					labels.add(getResources().getString(R.string.like));
					actions.add("LIKE_POST");
				}


				// unlike post action
				if (forumSession.isLikeEnabled() && post.canLike && post.isLiked) {
					labels.add(getResources().getString(R.string.unlike));
					actions.add("UNLIKE_POST");
				}

				// thank post action
				if (forumSession.isThankEnabled() && post.canThank && !post.isThanked) {
					labels.add(getResources().getString(R.string.thank));
					actions.add("THANK");
				}

				// moderation tools
				if (forumSession.isModerator() && (post.canMove || post.canDelete || post.canApprove || post.canModerate)) {
					labels.add(getResources().getString(R.string.moderate));
					actions.add("MODERATE");
				}

				// Share, copy content, copy URL, view profile and open in browser are added for
				// every post.
				labels.add(getResources().getString(R.string.share));
				actions.add("SHARE");

				if ((forumSession.isSignedIn() && forumSession.isPrivateMessageEnabled()) || (forumSession.isSignedIn() && forumSession.isConversationSupported())) {
					labels.add(getResources().getString(R.string.send_author_a_message));
					actions.add("SEND_AUTHOR_A_MESSAGE");
				}

				labels.add(getResources().getString(R.string.copy_post_content));
				actions.add("COPY_POST_CONTENT");

				labels.add(getResources().getString(R.string.copy_post_url));
				actions.add("COPY_POST_URL");

				labels.add(getResources().getString(R.string.view_author_profile));
				actions.add("VIEW_AUTHOR_PROFILE");

				labels.add(getResources().getString(R.string.open_in_browser));
				actions.add("OPEN_IN_BROWSER");

				if (forumSession.isReportEnabled()) {
					labels.add(getResources().getString(R.string.report));
					actions.add("REPORT_POST");
				}

				// The array is built from labels in insertion order, which keeps row positions
				// aligned with actions.
				String[] items = new String[labels.size()];
				labels.toArray(items);

				new MaterialAlertDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String action = actions.get(which);

						// Each action code dispatches to the fragment method of the same purpose
						// with the post id captured from the page call.
						if (action.equals("REPLY_WITH_QUOTE")) {
							if (!forumSession.isSignedIn()) {
								Intent i = new Intent(appContext, ForumSignInActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								appContext.startActivity(i);
							} else {
								replyWithQuote(postId);
							}
						} else if (action.equals("SHARE")) {
							sharePost(postId);
						} else if (action.equals("EDIT_POST")) {
							if (!forumSession.isSignedIn()) {
								Intent i = new Intent(appContext, ForumSignInActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								appContext.startActivity(i);
							} else {
								editPost(postId);
							}
						} else if (action.equals("REPORT_POST")) {
							reportPost(postId);
						} else if (action.equals("LIKE_POST")) {
							likePost(postId);
						} else if (action.equals("UNLIKE_POST")) {
							unlikePost(postId);
						} else if (action.equals("THANK")) {
							thankPost(postId);
						} else if (action.equals("SEND_AUTHOR_A_MESSAGE")) {
							sendMessage(postId);
						} else if (action.equals("COPY_POST_CONTENT")) {
							copyPostContent(postId);
						} else if (action.equals("COPY_POST_URL")) {
							copyPostUrl(postId);
						} else if (action.equals("VIEW_AUTHOR_PROFILE")) {
							viewAuthorProfile(postId);
						} else if (action.equals("OPEN_IN_BROWSER")) {
							openInBrowser(postId);
						} else if (action.equals("MODERATE")) {
							showPostMenu(postId);
						}
						dialog.dismiss();
					}
				}).show();
			} catch (Exception ex) {
				PixelLog.logException(ex);
			}
		}
	}

	/**
	 * Thanks a post on the server, then updates the local post and its footer on success.
	 */
	public class ThankTask extends BackgroundTask<Void, Void, Void> {

		public String postId;
		public ForumApi.ApiResult result;

		public ThankTask(String postId) {
			this.postId = postId;
		}

		@Override
		public void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Void doInBackground(Void... params) {
			result = appContext.forumManager.thankPost(moduleId, postId);
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void aVoid) {
			// The fragment may have been detached while the request ran; returning early skips
			// both the UI update and hiding the progress bar.
			if (!isAdded()) {
				return;
			}

			if (result.success) {
				ForumPost thankedPost = findPost(postId);
				// canThank is cleared so the context menu stops offering Thank, and the count
				// rises by one before the footer is rebuilt.
				thankedPost.canThank = false;
				thankedPost.isThanked = true;
				thankedPost.thankCount++;
				updatePostUi(thankedPost.id);
			} else {
				// The server's message is shown when it has text; otherwise the standard error
				// string is used.
				String msg = getString(R.string.standard_error_message);
				if (result != null && result.message != null && result.message.length() > 0) {
					msg = result.message;
				}
				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			}

			progressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * Removes the user's like on the server and mirrors it locally.
	 */
	public class UnlikeTask extends BackgroundTask<Void, Void, Void> {

		public String postId;
		public ForumApi.ApiResult result;

		public UnlikeTask(String postId) {
			this.postId = postId;
		}

		@Override
		public void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Void doInBackground(Void... params) {
			result = appContext.forumManager.unlikePost(moduleId, postId);
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void aVoid) {
			if (!isAdded()) {
				return;
			}

			if (result.success) {
				ForumPost p = findPost(postId);
				// isLiked false and count down by one; canLike is untouched, so the context menu
				// offers Like again.
				p.isLiked = false;
				p.likeCount--;
				updatePostUi(p.id);
			} else {
				String msg = getString(R.string.standard_error_message);
				if (result != null && result.message != null && result.message.length() > 0) {
					msg = result.message;
				}
				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			}

			progressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * Likes a post on the server and mirrors it locally.
	 */
	public class LikeTask extends BackgroundTask<Void, Void, Void> {

		public String postId;
		public ForumApi.ApiResult result;

		public LikeTask(String postId) {
			this.postId = postId;
		}

		@Override
		public void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Void doInBackground(Void... params) {
			result = appContext.forumManager.likePost(moduleId, postId);
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void aVoid) {
			if (!isAdded()) {
				return;
			}

			if (result.success) {
				ForumPost p = findPost(postId);
				// isLiked true and count up by one, so buildSocialFooter draws the red icon and
				// the context menu now offers Unlike.
				p.isLiked = true;
				p.likeCount++;
				updatePostUi(p.id);
			} else {
				String msg = getString(R.string.standard_error_message);
				if (result != null && result.message != null && result.message.length() > 0) {
					msg = result.message;
				}
				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a report with the reason text; unlike the other tasks it shows no progress bar.
	 */
	public class ReportTask extends BackgroundTask<Void, Void, Void> {

		public String postId;
		public String reason;
		public ForumApi.ApiResult result;

		public ReportTask(String postId, String reason) {
			this.postId = postId;
			this.reason = reason;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(Void... params) {
			result = appContext.forumManager.reportPost(moduleId, postId, reason);
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void aVoid) {
			if (!isAdded()) {
				return;
			}

			if (result.success) {
				// Success only produces a confirmation toast; nothing in the page changes.
				Toast.makeText(appContext, getString(R.string.report_success_msg), Toast.LENGTH_LONG).show();
			} else {
				String msg = getString(R.string.standard_error_message);
				if (result != null && result.message != null && result.message.length() > 0) {
					msg = result.message;
				}
				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			}
		}
	}


	// builds the html of the current thread page in the background
	public class PageLoadTask extends BackgroundTask<Void, Void, Boolean> {

		/**
		 * The WebView this load was created for, so a load finishing after a refresh still writes
		 * into the instance it started with.
		 */
		public WebView webView;
		public String pageHtml;

		public PageLoadTask(WebView webView) {
			this.webView = webView;
		}

		@Override
		public void onPreExecute() {
			// The error view is hidden at the start of each load and shown again by onPostExecute
			// on failure or when there are no posts.
			progressBar.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// The Forum record is fetched once and kept; its settings override the image, RTL
				// and link-opening defaults for every later load.
				if (forum == null) {
					forum = appContext.dataManager.getForum(moduleId);
				}

				if (forum != null) {
					showImages = forum.getIsViewImageOnTouch();
					rtlLayout = forum.getIsTextRTL();
					openLinkInBrowser = forum.getIsOpenLinkExtBrowser();
				}

				// The topic comes from the shared forum context config rather than this fragment's
				// topicId field; page and pageSize select the slice, and the result replaces posts
				// for all other methods.
				posts = appContext.forumManager.getPosts(moduleId, appContext.forumContext.config.topicId, page, pageSize);


				// building html page
				String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\"\"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\"><html"
						+ (rtlLayout ? " dir=\"rtl\"" : "") + "><head><title></title>";

				// The viewport meta tag is only added from API 16 (JELLY_BEAN) up.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\" />";
				}

				// Stylesheets, the page script and every bundled image are referenced from the
				// app's assets through file URLs.
				html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/fonts.css\"></link>";

				// color styles
				if (appContext.themeManager.isDarkTheme()) {
					// The stylesheet is picked from the theme (dark or light) and the app's RTL
					// setting, giving four possible files.
					if (appContext.isRtl()) {
						html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/forum/forum_dark_rtl.css\"></link>";
					} else {
						html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/forum/forum_dark.css\"></link>";
					}
				} else {
					if (appContext.isRtl()) {
						html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/forum/forum_light_rtl.css\"></link>";
					} else {
						html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/forum/forum_light.css\"></link>";
					}
				}

				// font size styles
				switch (appContext.preferences.getFontSize()) {
					// Font size preference 0 to 4 picks extra small to extra large, with a tablet
					// variant when R.bool.is_tablet is set; any other value adds no size
					// stylesheet.
					case 4:
						if (getResources()
								.getBoolean(R.bool.is_tablet)) {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_tablet_extra_large.css\"></link>";
						} else {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_extra_large.css\"></link>";
						}
						break;
					case 3:
						if (getResources().getBoolean(R.bool.is_tablet)) {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_tablet_large.css\"></link>";
						} else {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_large.css\"></link>";
						}
						break;
					case 2:
						if (getResources().getBoolean(R.bool.is_tablet)) {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_tablet_medium.css\"></link>";
						} else {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_medium.css\"></link>";
						}
						break;
					case 1:
						if (getResources().getBoolean(R.bool.is_tablet)) {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_tablet_small.css\"></link>";
						} else {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_small.css\"></link>";
						}
						break;
					case 0:
						if (getResources().getBoolean(R.bool.is_tablet)) {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_tablet_extra_small.css\"></link>";
						} else {
							html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/article_extra_small.css\"></link>";
						}
						break;
				}

				// Loaded in the head, before any post markup; updatePostUi later calls this
				// script's updateUI function.
				html += "<script type=\"text/javascript\" src=\"file:///android_asset/html/forum/forum.js\"></script>";

				// adding extra html header if any is defined
				if (forumSession.settings != null) {
					// A forum-defined header fragment is inserted verbatim after the app's own
					// stylesheets and script, unless it is blank.
					if (forumSession.settings.ExtraHTMLHeader != null && !forumSession.settings.ExtraHTMLHeader.trim().equals("")) {
						html += forumSession.settings.ExtraHTMLHeader;
					}
				}

				html += "</head><body>";

				// The user-facing page number is one-based while page is zero-based.
				int currentPage = page + 1;
				// Ceiling of postCount / pageSize: 25 posts at 10 per page gives (24 / 10) + 1 =
				// 3; with 0 posts Java's truncating division gives (-1 / 10) + 1 = 1.
				int maxPage = (((appContext.forumContext.config.postCount - 1) / pageSize) + 1);

				// adding pagination
				if (appContext.themeManager.isDarkTheme()) {
					// Graying is only a CSS class: the first and previous links stay clickable on
					// page 1, and the bridge and parent fragment decide what to do.
					if (currentPage == 1) {
						html += "<div class=\"pagination dark\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page_gray dark\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page_gray dark\">&lt;</a>";
					} else {
						html += "<div class=\"pagination dark\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page dark\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page dark\">&lt;</a>";
					}

					// The middle link shows current/max, e.g. 2/3, and is grayed when the thread
					// has a single page.
					if (maxPage <= 1) {
						html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page_gray dark\">";
					} else {
						html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page dark\">";
					}
					html += currentPage + "/" + maxPage + "</a>";

					// Next and last are grayed on the final page; the same rules produce the
					// identical bar again after the posts.
					if (currentPage == maxPage) {
						html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page_gray dark\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page_gray dark\">&gt;&gt;</a></div>";
					} else {
						html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page dark\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page dark\">&gt;&gt;</a></div>";
					}
				} else {

					if (currentPage == 1) {
						html += "<div class=\"pagination\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page_gray\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page_gray\">&lt;</a>";
					} else {
						html += "<div class=\"pagination\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page\">&lt;</a>";
					}

					if (maxPage <= 1) {
						html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page_gray\">";
					} else {
						html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page\">";
					}
					html += currentPage + "/" + maxPage + "</a>";

					if (currentPage == maxPage) {
						html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page_gray\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page_gray\">&gt;&gt;</a></div>";
					} else {
						html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page\">&gt;&gt;</a></div>";
					}
				}


				html += "<div class=\"posts\">";

				// An empty or null post list skips the body and the bottom bar entirely and leads
				// to the error view.
				if (posts != null && posts.size() > 0) {

					int index = 0;

					for (ForumPost post : posts) {

						// Deleted posts are left out and do not advance index, so post numbers
						// count only the posts shown.
						if (post.isDeleted) {
							// ignoring deleted post
							continue;
						}

						index++;


						// use rtl layout
						String direction = (appContext.isRtl() ? " dir=\"rtl\"" : " dir=\"ltr\"");

						// formatted datetime text
						String datetimeText = null;

						// A post from today shows only its time, older posts only their date, both
						// in the device's time zone; a null time shows neither.
						if (post.postTime != null) {
							if (DateTimeUtils.isSameDay(post.postTime, new Date())) {
								datetimeText = DateTimeUtils.formatTime(appContext, post.postTime, TimeZone.getDefault());
							} else {
								datetimeText = DateTimeUtils.formatDate(appContext, post.postTime, TimeZone.getDefault());
							}
						}

						// The wrapper id is ui_ plus the post id, the same id updatePostUi passes
						// to the page, so footer updates find this element.
						String socialFooter = "<div class=\"social_frame\" id=\"" + TextUtils.htmlEncode(buildUiId(post.id)) + "\">";
						socialFooter += buildSocialFooter(post);
						socialFooter += "</div>";


						// An empty or missing avatar URL falls back to a bundled default image
						// matching the theme.
						String avatar = post.avatarUrl;
						if (avatar == null || avatar.length() <= 0) {
							avatar = appContext.themeManager.isDarkTheme() ? "file:///android_asset/html/forum/default_avatar_dark.webp" : "file:///android_asset/html/forum/default_avatar_light.webp";
						}

						// the post id inside the quoted JS strings of the page's attributes
						String postId = TextUtils.htmlEncode(jsString(post.id));

						String onlineLight = post.isOnline ? "<span class=\"online\" ></span>" : "";

						String attachmentHtml = "";
						if (post.attachments != null && post.attachments.size() > 0) {
							attachmentHtml = "<div class=\"attachments\">";
							attachmentHtml += "<div class=\"attachment_legend\">" + getString(R.string.attached_files) + "</div>";
							for (PostAttachment attachment : post.attachments) {
								// Each attachment has its own try: an exception, e.g. from a null
								// name, is logged and the loop continues, keeping any markup
								// already appended for that attachment.
								try {
									// The URL is escaped for a JS string first and HTML-encoded
									// second, because the HTML parser decodes the attribute before
									// the script runs; a quote in the URL thus reaches the script
									// as an escaped quote.
									attachmentHtml += "<div class=\"attachment\" onclick=\"javascript:AppYet.invokeOpenAttachment('" + postId + "','" + TextUtils.htmlEncode(jsString(attachment.url)) + "');\">";
									attachmentHtml += "<div class=\"attachment_txt\">" + TextUtils.htmlEncode(attachment.name.trim());

									// Sizes above 1048576 bytes show in MB, above 1024 in KB,
									// otherwise in bytes, with at most one decimal: 1536000 gives
									// 1.5 MB, 2048 gives 2 KB and 500 gives 500 bytes; a size of 0
									// shows none.
									if (attachment.size > 0) {
										String attSize;
										DecimalFormat twoDForm = new DecimalFormat("#.#");
										//Mbytes
										if (attachment.size > 1024 * 1024) {
											attSize = String.format("%s", twoDForm
													.format((attachment.size) / (1024.0 * 1024.0))) + " " + getString(
													R.string.megabyte_short);
										} else if (attachment.size > 1024) {
											attSize = String.format("%s", twoDForm.format((attachment.size) / 1024.0))
													+ " "
													+ getString(R.string.kilobyte_short); //KBytes
										} else {
											attSize = String.format("%s", twoDForm.format((attachment.size))) + " " + getString(
													R.string.bytes);
										}

										attachmentHtml += " (" + attSize + ") ";
									}

									attachmentHtml += "</div>";

									attachmentHtml += "</div>";
								} catch (Exception ex) {
									PixelLog.logException(ex);
								}
							}

							attachmentHtml += "</div>";
						}

						// The overflow icon file depends on both theme and RTL direction, giving
						// four variants.
						String moreIconMain = appContext.themeManager.isDarkTheme() ? (appContext.isRtl() ? "file:///android_asset/html/forum/ic_menu_overflow_dark_rtl.webp" : "file:///android_asset/html/forum/ic_menu_overflow_dark.webp")
								: (appContext.isRtl() ? "file:///android_asset/html/forum/ic_menu_overflow_light_rtl.webp" : "file:///android_asset/html/forum/ic_menu_overflow_light.webp");


						html += "<section class=\"card\"><div class=\"post\">";
						// Post head: avatar tap opens the author's profile, the overflow icon
						// opens the context menu, then author name, online marker and the post
						// number; on page 2 with 10 per page the third shown post is #23.
						html += "<div class=\"posthead\"" + direction + "><img src=\"" + TextUtils.htmlEncode(avatar) + "\" class=\"postavatar\" onclick=\"javascript:AppYet.viewAuthorProfile('" + postId + "');\" >"
								+ "<img src=\"" + moreIconMain + "\" class=\"postmenucontext\" onclick=\"javascript:AppYet.invokeContextMenu('" + postId + "'); \">"
								+ "<div class=\"postauthor\">" + TextUtils.htmlEncode(String.valueOf(post.authorName)) + "</div>"
								+ onlineLight
								+ "<div class=\"postindex\">&nbsp;/&nbsp;#" + ((page * pageSize) + index) + "</div>";

						if (datetimeText != null) {
							html += "<div class=\"postdate\">&nbsp;/&nbsp;" + datetimeText + "</div>";
						}

						String bodyidName = "postbody";
						if (post.isDeleted) {
							bodyidName = "postbody txt_deleted";
						}

						// With images enabled each img is wrapped in a marker link so a tap
						// reaches ThreadWebClient; post HTML otherwise goes in as delivered, after
						// smiley replacement.
						if (showImages) {
							html += "</div><div class=\"" + bodyidName + "\">" + replaceSmileys(wrapImagesAsLinks(post.content, imageMarker));
						} else {
							html += "</div><div class=\"" + bodyidName + "\">" + replaceSmileys(post.content);
						}

						if (!TextUtils.isEmpty(attachmentHtml)) {
							html += attachmentHtml;
						}

						if (!TextUtils.isEmpty(socialFooter)) {
							html += socialFooter;
						}

						// Closes the post body, adds an empty footer div, then closes the post and
						// card, followed by a clearing div between cards.
						html += "</div><div class=\"postfooter\">";
						html += "</div>";

						html += "</div></section>" +
								"<div style=\"clear:both\"></div>";
					}


					// Bottom pagination bar, built by the same rules as the top one; it appears
					// only when there are posts.
					if (appContext.themeManager.isDarkTheme()) {
						if (currentPage == 1) {
							html += "<div class=\"pagination dark\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page_gray dark\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page_gray dark\">&lt;</a>";
						} else {
							html += "<div class=\"pagination dark\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page dark\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page dark\">&lt;</a>";
						}

						if (maxPage <= 1) {
							html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page_gray dark\">";
						} else {
							html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page dark\">";
						}
						html += currentPage + "/" + maxPage + "</a>";

						if (currentPage == maxPage) {
							html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page_gray dark\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page_gray dark\">&gt;&gt;</a></div>";
						} else {
							html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page dark\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page dark\">&gt;&gt;</a></div>";
						}
					} else {
						if (currentPage == 1) {
							html += "<div class=\"pagination\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page_gray\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page_gray\">&lt;</a>";

						} else {
							html += "<div class=\"pagination\" dir=\"ltr\"><a href=\"javascript:AppYet.goToPageFirst();\" class=\"page\">&lt;&lt;</a><a href=\"javascript:AppYet.goToPagePrev();\" class=\"page\">&lt;</a>";
						}

						if (maxPage <= 1) {
							html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page_gray\">";
						} else {
							html += "<a href=\"javascript:AppYet.showGoToPage();\" class=\"page\">";
						}
						html += currentPage + "/" + maxPage + "</a>";

						if (currentPage == maxPage) {
							html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page_gray\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page_gray\">&gt;&gt;</a></div>";
						} else {
							html += "<a href=\"javascript:AppYet.goToPageNext();\" class=\"page\">&gt;</a><a href=\"javascript:AppYet.goToPageLast();\" class=\"page\">&gt;&gt;</a></div>";
						}
					}

				} else {
					// no posts: nothing to show
					pageHtml = null;
					// null (not false) marks an empty page: onPostExecute treats anything but true
					// as a failure and shows the error view.
					return null;
				}

				html += "</div>";
				html += "</body></html>";
				// Published only after the document is complete, so onPostExecute never loads a
				// partial page from this path.
				pageHtml = html;
			} catch (Exception ex) {
				PixelLog.logException(ex);
				// Any exception while fetching or building shows the error view instead of a page.
				return false;
			}

			return true;
		}


		@Override
		public void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			if (!isAdded()) {
				return;
			}

			// Only a true result loads HTML; false and null both hide the WebView and show the
			// error text.
			if (result != null && result) {
				try {
					if (webView == null) {
						return;
					}

					if (pageHtml == null) {
						errorView.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
					} else {
						errorView.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						// The base URL makes relative links in posts resolve under baseUrl, which
						// ThreadWebClient recognises and rewrites to the forum's own address.
						webView.loadDataWithBaseURL(baseUrl, pageHtml, "text/html", "UTF-8", "");
					}

				} catch (Exception ex) {
					PixelLog.logException(ex);
					errorView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			} else {
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

			// After each load, successful or not, the thread's read position is moved to its last
			// post, postCount - 1.
			if (appContext.forumContext.config.postCount - 1 != appContext.forumContext.config.readPosition) {
				appContext.forumContext.config.readPosition = appContext.forumContext.config.postCount - 1;
			}
		}
	}

	// whether any activity can handle the url
	public boolean canOpenUrl(Context context, String url) {
		// True when at least one installed activity resolves an ACTION_VIEW intent for the URL;
		// used to decide whether a watch link can go to an app.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PackageManager packageManager = context.getPackageManager();
		return packageManager.resolveActivity(sendIntent, 0) != null;
	}

	/**
	 * Keeps all navigation inside the app's own handling: almost every URL is consumed and
	 * dispatched to an intent, the player, the image viewer or a download.
	 */
	public class ThreadWebClient extends WebViewClient {
		public ApplicationContext appContext;
		public AppCompatActivity activity;

		public ThreadWebClient(AppCompatActivity activity) {
			super();
			this.activity = activity;
			appContext = (ApplicationContext) activity.getApplicationContext();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress bar shown by PageLoadTask is hidden here, once the WebView has finished
			// rendering the generated page.
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors are reported with the WebView's own description text as a toast.
			Toast.makeText(appContext, description, Toast.LENGTH_LONG).show();
		}


		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			try {
				if (url == null) {
					return super.shouldInterceptRequest(view, url);
				}

				return super.shouldInterceptRequest(view, url);
			} catch (Exception ex) {
				return super.shouldInterceptRequest(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks run in a fixed order and the first match returns true (handled); about: links
			// return false so the WebView loads them itself, and anything unmatched reaches the
			// openUrl fallback at the end.
			try {
				// market url
				if (url != null && url.startsWith("market://")) {
					// Store links go straight to the system as ACTION_VIEW.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(marketIntent);
					return true;
				}

				// video link
				try {
					// open video link
					if (url.startsWith("appyet.video:")) {
						// The scheme prefix is removed with replace, which removes every
						// occurrence, and the rest is played by the app's player; play errors are
						// logged but the link still counts as handled.
						String realUrl = url.replace("appyet.video:", "");
						try {
							appContext.playerManager.play(Uri.parse(realUrl));
						} catch (Exception e) {
							PixelLog.logException(e);
						}
						return true;
					}
				} catch (Exception ex) {
					PixelLog.logException(ex);
				}

				// audio link
				try {
					if (url.startsWith("appyet.audio:")) {
						String realUrl = url.replace("appyet.audio:", "");
						try {
							appContext.playerManager.play(Uri.parse(realUrl));
						} catch (Exception e) {
							PixelLog.logException(e);
						}
						return true;
					}
				} catch (Exception ex) {
					PixelLog.logException(ex);
				}


				// image url
				try {
					// Marker links resolve against baseUrl into baseUrl, a slash, the marker and
					// then the image URL; the lowercased base is checked too because the resolved
					// URL may come back with a lowercased host.
					if (url.startsWith(baseUrl + "/" + imageMarker) || url.startsWith(
							baseUrl.toLowerCase() + "/" + imageMarker)) {
						new ImageOpenTask(url).execute();
						return true;
					}
				} catch (Exception ex) {
					PixelLog.logException(ex);
				}

				// appyet base host link: a relative link of a post, on the forum's address
				try {
					// A relative link in a post resolves under baseUrl; the part after baseUrl is
					// resolved against the forum's URL, so a post's link to /a/b opens /a/b on the
					// forum's host.
					if (url.startsWith("http://appyet_base")) {
						appContext.openUrl(URI.create(forumSession.url).resolve(url.substring(baseUrl.length())).toString());
						return true;
					}
				} catch (Exception ex) {
					PixelLog.logException(ex);
				}

				// WTAI make-call links
				if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
					Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
					appContext.startActivity(callIntent);
					return true;
				}

				// Only http and file URLs enter this branch; https links skip it and fall through
				// to the tel, about and mailto checks and then the openUrl fallback.
				if (url.startsWith("http://") || url.startsWith("file://")) {
					// The MIME type is guessed from the URL: video and audio go to the player,
					// images to ACTION_VIEW.
					String type = MimeUtils.getMimeType(url);
					if (type != null && (type.contains("video") || type.contains("audio") || type.contains("image"))) {

						// play video or audio or view image link
						try {
							if (type.toLowerCase().contains("video")) {
								appContext.playerManager.play(Uri.parse(url));
							} else if (type.toLowerCase().contains("audio")) {
								appContext.playerManager.play(Uri.parse(url));
							} else {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								appContext.startActivity(i);
							}
						} catch (Exception ex) {
							PixelLog.logException(ex);
						}
						return true;
					}

					// An application MIME type means a file download, queued with DownloadManager
					// when storage permission is held; the link is consumed either way, even when
					// permission is only being requested.
					if (type != null && type.contains("application") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						// File download
						String[] PERMISSIONS_STORAGE = {
								Manifest.permission.WRITE_EXTERNAL_STORAGE};

						// download and save
						if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS_STORAGE)) {
							appContext.downloadHelper.prepareDownloadFolder();
							DownloadManager mManager = (DownloadManager) getActivity().getSystemService(
									Context.DOWNLOAD_SERVICE);
							Uri downloadUri = Uri.parse(url);

							DownloadManager.Request mRequest = new DownloadManager.Request(downloadUri);

							// Unlike attachment downloads, the file name is derived from the URL
							// and MIME type, and no Cookie header is added.
							String filename = appContext.downloadHelper.buildFileName(null, url, type);

							mRequest.setDestinationUri(appContext.downloadHelper.getDownloadUri(filename));

							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								mRequest.setShowRunningNotification(true);
							}

							if (appContext.preferences.isDownloadOnWifiOnly()) {
								mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							} else {
								mRequest.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							}

							mRequest.setAllowedOverRoaming(false);
							mRequest.setTitle(filename);
							mRequest.setDescription(url);
							mRequest.setMimeType(type);

							mManager.enqueue(mRequest);

							Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename,
									Toast.LENGTH_LONG).show();
						} else {
							// Do not have permissions, request them now
							EasyPermissions.requestPermissions(getActivity(), null, 123, PERMISSIONS_STORAGE);
						}
						return true;
					}

					// Watch links open in an installed app when canOpenUrl finds one; otherwise
					// they continue to the browser choice below.
					if (url != null && (url.startsWith("http://www.youtube.com/watch") || url.startsWith(
							"https://www.youtube.com/watch"))) {
						if (canOpenUrl(activity, url)) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;
						}
					}

					// openLinkInBrowser comes from the forum settings: true hands the URL to the
					// app's openUrl, false opens it in the in-app web browser activity.
					if (openLinkInBrowser) {
						appContext.openUrl(url);
					} else {
						Intent i = new Intent(getActivity(), WebBrowserActivity.class);
						i.putExtra("URL", url);
						getActivity().startActivity(i);
					}

					return true;
				}

				try {
					// Phone links open the dialer with the number filled in rather than calling
					// directly.
					if (url.startsWith("tel:")) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(callIntent);
						return true;
					}
				} catch (Exception ex) {
					PixelLog.logException(ex);
					return false;
				}

				// false lets the WebView load about: pages itself.
				if (url.startsWith("about:")) {
					return false;
				}

				// mailto link
				if (url.startsWith("mailto:")) {
					// mailto links open a compose screen through ACTION_SENDTO.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(i);
					return true;
				}
			} catch (Exception ex) {
				PixelLog.logException(ex);
			}

			// Reached for any URL not handled above or after an exception in the checks; if
			// openUrl also fails, false lets the WebView try to load it.
			try {
				appContext.openUrl(url);
				return true;
			} catch (Exception ex) {
				PixelLog.logException(ex);
			}
			return false;
		}
	}


	// opens the tapped image, together with all images of the page, in the image viewer
	public class ImageOpenTask extends BackgroundTask<Void, Void, Void> {

		/**
		 * The full marker URL as seen by ThreadWebClient, not yet stripped.
		 */
		public String imageUrl;

		public ImageOpenTask(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				String imageRealUrl = imageUrl.substring(imageUrl.indexOf("///") + 3);

				if (!imageRealUrl.startsWith("http://") && !imageRealUrl.startsWith("https://") && imageRealUrl.startsWith("//")) {
					imageRealUrl = "http:" + imageRealUrl;
				}

				// A root-relative src such as /img/a.png is prefixed with the forum's base URL; if
				// UrlUtils returns null it stays relative.
				if (imageRealUrl.startsWith("/") && !imageRealUrl.startsWith("//")) {
					String newPrefix = UrlUtils.getBaseUrl(forumSession.url);
					if (newPrefix != null) {
						imageRealUrl = newPrefix + imageRealUrl;
					}
				}


				ArrayList<String> images = new ArrayList<>();
				int count = 0;
				int selectedPosition = 0;
				// Gathers image links from every post on the page, skipping repeats, so the viewer
				// can swipe through all of them starting at the tapped one.
				for (ForumPost p : posts) {
					List<String> extractedlinks = ImageUrlExtractor.extract(p.content);
					for (String extract : extractedlinks) {
						// selectedPosition takes count before this link is added, which is the new
						// link's own index when it is not a repeat; a later match overrides an
						// earlier one.
						if (imageRealUrl.endsWith(extract)) {
							selectedPosition = count;
						}

						boolean found = false;
						for (String url : images) {
							if (url.equals(extract)) {
								found = true;
								break;
							}
						}

						if (!found) {
							count++;
							images.add(extract);
						}
					}
				}


				// The viewer gets the session cookies so images on the forum that require sign-in
				// can still load; with no links found nothing opens.
				if (count > 0) {
					Intent i = new Intent(appContext, ImageViewerActivity.class);
					i.putExtra("SHARE_TITLE", "");
					i.putExtra("SHARE_URL", "");
					i.putExtra("SELECTED_POSITION", selectedPosition);
					i.putStringArrayListExtra("IMAGE_LINKS", images);
					i.putExtra("COOKIE_DOMAIN", cookieDomain);
					i.putExtra("COOKIE_STRING", cookieString);
					appContext.startActivity(i);
				}
			} catch (Exception ex) {
				PixelLog.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!isAdded()) {
				return;
			}
			// The progress bar shown in onPreExecute is hidden only when the fragment is still
			// attached.
			progressBar.setVisibility(View.GONE);
		}
	}

	// wraps every <img> in a link that the web client intercepts to open the image viewer
	public String wrapImagesAsLinks(String htmlString, String imageMarker) {
		// A null or failing input is logged and returned unchanged, so the post renders without
		// tap-to-open images.
		try {
			// Matches whole img tags and captures the src value in single or double quotes; an img
			// without a quoted src is left alone.
			Pattern pImage = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
			Matcher m = pImage.matcher(htmlString);

			StringBuffer result = new StringBuffer();
			while (m.find()) {
				String imgHtml = m.group(0);
				String imageUrl = m.group(1);
				// quoteReplacement keeps $ and backslashes in URLs literal for appendReplacement;
				// e.g. an img with src a.png becomes a link to the marker, ///a.png, around the
				// unchanged img tag, followed by a line break.
				m.appendReplacement(result, Matcher.quoteReplacement("<a href=\"" + imageMarker + "///" + imageUrl + "\">" + imgHtml  + "</a><br>"));
			}
			m.appendTail(result);

			return result.toString();
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
		return htmlString;
	}

	// build html for smileys
	public String replaceSmileys(String result) {
		// Works on the whole post HTML, including tags and attributes; on an exception, such as
		// null content, the text processed so far is returned.
		try {
			for (Header h : smileys) {
				result = result.replace(h.name, h.value);
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}

		return result;
	}

	/**
	 * WebView.onResume is public from API 11 (HONEYCOMB); older versions reach it by reflection,
	 * and a failure there only prints a stack trace.
	 */
	public final void resumeWebView() {
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			} else {
				try {
					Class.forName("android.webkit.WebView")
							.getMethod("onResume", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Mirror of resumeWebView; onViewCreated calls it before destroying the previous WebView so
	 * that it stops work first.
	 */
	public final void pauseWebView() {
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			} else {
				try {
					Class.forName("android.webkit.WebView")
							.getMethod("onPause", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Moderation menu for one post, opened from the MODERATE context action; built with the same
	 * parallel labels and actions lists as the context menu.
	 */
	public final void showPostMenu(final String postId) {
		final ForumPost post = findPost(postId);
		if (post == null) {
			return;
		}

		final List<String> labels = new ArrayList<>();
		final List<String> actions = new ArrayList<>();

		boolean hidden = post.isDeleted;

		// Only deletion is offered, and only with canDelete; the label reads undelete for a post
		// already marked deleted, but both map to DELETE and confirmDeletePost decides the
		// direction.
		if (post.canDelete) {
			if (hidden) {
				labels.add(getResources().getString(R.string.undelete));
				actions.add("DELETE");
			} else {
				labels.add(getResources().getString(R.string.delete));
				actions.add("DELETE");
			}
		}

		String[] items = new String[labels.size()];
		labels.toArray(items);

		new MaterialAlertDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String action = actions.get(which);

				if (action.equals("APPROVE")) {
					approvePost(postId);
				} else if (action.equals("DELETE")) {
					confirmDeletePost(postId);
				} else if (action.equals("EDIT_TITLE")) {
					editTitle(postId);
				} else if (action.equals("EDIT_POST")) {
					modifyPost(postId);
				} else if (action.equals("MOVE")) {
					moveTopic(postId);
				}
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Deletes or restores a post on the server, then reloads the page through the parent fragment.
	 */
	public class DeletePostTask extends BackgroundTask<Void, Void, Void> {

		public ForumPost post;
		public ForumApi.ApiResult result;

		public DeletePostTask(ForumPost post) {
			this.post = post;
		}

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		public Void doInBackground(Void... params) {

			// A post already marked deleted is sent with 2 and any other with 1; onPostExecute
			// reports these as undelete and delete.
			if (post.isDeleted) {
				result = appContext.forumManager.deletePost(moduleId, post.id, 2, null);
			} else {
				result = appContext.forumManager.deletePost(moduleId, post.id, 1, null);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void aVoid) {

			try {
				if (!isAdded()) {
					return;
				}

				hideProgress();

				// Only an explicit failure shows an error: a null result is treated like success
				// and flips the local flag.
				if (result != null && !result.success) {
					String msg = getString(R.string.standard_error_message);

					if (result != null && result.message != null && result.message.length() > 0) {
						msg = result.message;
					}

					Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
				} else {

					// The flag is flipped after the server call and the parent reloads, so the
					// page is rebuilt from the server's data.
					if (post.isDeleted) {
						Toast.makeText(appContext, getString(R.string.undelete_post_success_msg), Toast.LENGTH_LONG).show();
						post.isDeleted = false;
					} else {
						Toast.makeText(appContext, getString(R.string.delete_post_success_msg), Toast.LENGTH_LONG).show();
						post.isDeleted = true;
					}
					// The topic is modified and we reload the forum
					((ForumPagerFragment)getParentFragment()).reloadPage();
				}
			} catch (Exception ex) {
				PixelLog.logException(ex);
				Toast.makeText(appContext, R.string.standard_error_message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Changes the topic title on the server; success only sets the shared modified flag and shows
	 * a toast.
	 */
	public class EditTitleTask extends BackgroundTask<Void, Void, Void> {

		public String postId;
		public String title;
		public ForumApi.ApiResult result;

		public EditTitleTask(String postId, String title) {
			this.postId = postId;
			this.title = title;
		}

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		public Void doInBackground(Void... params) {

			result = appContext.forumManager.editTitle(moduleId, postId, title);
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

		@Override
		public void onPostExecute(Void aVoid) {

			if (!isAdded()) {
				return;
			}

			hideProgress();

			if (result != null && !result.success) {
				String msg = getString(R.string.standard_error_message);

				if (result != null && result.message != null && result.message.length() > 0) {
					msg = result.message;
				}

				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(appContext, getString(R.string.edit), Toast.LENGTH_LONG).show();
				appContext.forumContext.config.isModified = true; // Force the UI to reload and display the change;
			}
		}
	}

	public final void approvePost(final String postId) {

	}

	/**
	 * Asks for confirmation with undelete or delete wording according to the post's current flag;
	 * the same listener serves both buttons and receives the post.
	 */
	public final void confirmDeletePost(final String postId) {
		try {
			final ForumPost post = findPost(postId);

			DialogInterface.OnClickListener dialogClickListener = new DeletePostConfirmListener(this, post);

			if (post.isDeleted) {
				new MaterialAlertDialogBuilder(getActivity()).setTitle(R.string.undelete_post)
						.setMessage(R.string.undelete_post_confirm)
						.setPositiveButton(getString(R.string.ok), dialogClickListener)
						.setNegativeButton(getString(R.string.cancel), dialogClickListener)
						.show();
			} else {
				new MaterialAlertDialogBuilder(getActivity()).setTitle(R.string.delete_post)
						.setMessage(R.string.delete_post_confirm)
						.setPositiveButton(getString(R.string.ok), dialogClickListener)
						.setNegativeButton(getString(R.string.cancel), dialogClickListener)
						.show();
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	public final void modifyPost(final String postId) {

	}

	/**
	 * The title dialog is posted to the main looper because the call can come from the page's
	 * bridge thread.
	 */
	public final void editTitle(final String postId) {
		try {
			final ForumPost post = findPost(postId);

			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new ForumEditTitleDialog(this, postId, post));

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	public final void moveTopic(final String topicId) {

	}

	/**
	 * Opens the reply screen with the quoted post id through the parent fragment with request code
	 * 6; a post not on the loaded page does nothing.
	 */
	public final void replyWithQuote(String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			Intent i = new Intent(appContext, ForumReplyPostActivity.class);
			i.putExtra("ARG_MODULE_ID", moduleId);
			i.putExtra("ARG_FORUM_ID", forumId);
			i.putExtra("ARG_TOPIC_ID", topicId);
			i.putExtra("ARG_POST_ID", postId);
			getParentFragment().startActivityForResult(i, 6);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Same reply screen as a quote reply, switched to editing by ARG_IS_EDIT_MODE.
	 */
	public final void editPost(String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			Intent i = new Intent(appContext, ForumReplyPostActivity.class);
			i.putExtra("ARG_MODULE_ID", moduleId);
			i.putExtra("ARG_FORUM_ID", forumId);
			i.putExtra("ARG_TOPIC_ID", topicId);
			i.putExtra("ARG_POST_ID", postId);
			i.putExtra("ARG_IS_EDIT_MODE", true);

			getParentFragment().startActivityForResult(i, 6);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Like editTitle, the report dialog is posted to the main looper so it is created on the UI
	 * thread.
	 */
	public final void reportPost(String postId) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new ForumReportDialog(this, postId));

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * The task is created and started on the main thread even when the call arrives from the
	 * page's script bridge; likePost, unlikePost and thankPost all follow this pattern.
	 */
	public final void likePost(final String postId) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new LikeTask(postId).execute();
				}
			});
		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	public final void unlikePost(final String postId) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new UnlikeTask(postId).execute();
				}
			});
		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}

	}

	public final void thankPost(final String postId) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new ThankTask(postId).execute();
				}
			});

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Signed-out users are sent to sign-in; signed-in users start a conversation when the forum
	 * supports it (request code 8), otherwise a message (request code 5), addressed by author
	 * name.
	 */
	public final void sendMessage(String postId) {
		final ForumPost post = findPost(postId);

		if (post == null) {
			return;
		}

		if (!forumSession.isSignedIn()) {
			Intent i = new Intent(appContext, ForumSignInActivity.class);
			i.putExtra("ARG_MODULE_ID", moduleId);
			appContext.startActivity(i);
		} else {
			if (!forumSession.isSignedIn()) {
				Intent i = new Intent(appContext, ForumSignInActivity.class);
				i.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(i);
			} else {
				if (forumSession.isConversationSupported()) {
					// private message
					Intent i = new Intent(appContext, ForumNewConversationActivity.class);
					i.putExtra("ARG_MODULE_ID", moduleId);
					i.putExtra("ARG_USER_NAME", post.authorName);
					startActivityForResult(i, 8);
				} else {
					// public message
					Intent i = new Intent(appContext, ForumNewMessageActivity.class);
					i.putExtra("ARG_MODULE_ID", moduleId);
					i.putExtra("ARG_USER_NAME", post.authorName);
					startActivityForResult(i, 5);
				}
			}
		}
	}

	/**
	 * Html.fromHtml strips the post's markup so plain text goes to the clipboard.
	 */
	public final void copyPostContent(String postId) {
		try {
			final ForumPost post = findPost(postId);
			if (post == null) {
				return;
			}

			ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(Html.fromHtml(post.content));
			Toast.makeText(appContext, getString(R.string.copied_clipboard_success), Toast.LENGTH_LONG).show();

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * The post URL is built from the session plus the topic and forum ids and names in the shared
	 * config, then opened by any app handling ACTION_VIEW.
	 */
	public final void openInBrowser(String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			String url = ForumApi.buildPostUrl(forumSession, postId, forumConfig.topicId, forumConfig.title, forumConfig.forumId, forumConfig.forumName);

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Same URL as openInBrowser, copied as plain text.
	 */
	public final void copyPostUrl(String postId) {
		try {
			final ForumPost post = findPost(postId);
			if (post == null) {
				return;
			}

			String url = ForumApi.buildPostUrl(forumSession, postId, forumConfig.topicId, forumConfig.title, forumConfig.forumId, forumConfig.forumName);
			ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url);
			Toast.makeText(appContext, getString(R.string.copied_clipboard_success), Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Shares the topic title, the post URL and the post text without markup, separated by blank
	 * lines, through the system chooser.
	 */
	public final void sharePost(String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			String url = ForumApi.buildPostUrl(forumSession, postId, forumConfig.topicId, forumConfig.title, forumConfig.forumId, forumConfig.forumName);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, forumConfig.title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, forumConfig.title + "\n\n" + url + "\n\n" + Html.fromHtml(post.content));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Exceptions, such as a progress bar not yet assigned, are only logged so the calling task
	 * continues.
	 */
	public final void showProgress() {
		try {
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	public final void hideProgress() {
		try {
			progressBar.setVisibility(View.GONE);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	/**
	 * Linear search over the loaded page; posts with a null id are skipped and no match returns
	 * null. posts must already be loaded, or the loop throws.
	 */
	public final ForumPost findPost(String postId) {
		for (ForumPost t : posts) {
			if (t.id != null && t.id.equals(postId)) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Opens the author's profile with both name and id taken from the post.
	 */
	public final void openAuthorProfile(String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			Intent i = new Intent(appContext, ForumProfileActivity.class);
			i.putExtra("ARG_MODULE_ID", moduleId);
			i.putExtra("ARG_USER_NAME", post.authorName);
			i.putExtra("ARG_USER_ID", post.authorId);
			startActivity(i);

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Lists the users who liked the post; tapping one opens their profile. No dialog is shown when
	 * the post is unknown or has no likers.
	 */
	public final void showLikesDialog(final String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			if (post.likes == null || post.likes.size() == 0) {
				return;
			}

			final List<String> labels = new ArrayList<>();
			final List<String> actions = new ArrayList<>();

			// labels holds user names and actions user ids at the same index, so the tapped row
			// gives both.
			for (PostLiker tl : post.likes) {
				labels.add(tl.userName);
				actions.add(tl.userId);
			}

			String[] items = new String[labels.size()];
			labels.toArray(items);

			// The title is the like-count format string filled with likeCount, which can differ
			// from the number of listed users.
			new MaterialAlertDialogBuilder(getActivity())
					.setTitle(String.format(getString(R.string.social_like_footer), post.likeCount))
					.setCancelable(true)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String userId = actions.get(which);
								String userName = labels.get(which);

								Intent i = new Intent(appContext, ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", userName);
								i.putExtra("ARG_USER_ID", userId);
								startActivity(i);
							} catch (Exception ex) {
								PixelLog.logException(ex);
							} catch (Error e) {
								PixelLog.logError(e);
							}
						}
					}).show();

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Same flow as showLikesDialog for thanks, titled with thankCount.
	 */
	public final void showThanksDialog(final String postId) {
		try {
			final ForumPost post = findPost(postId);

			if (post == null) {
				return;
			}

			if (post.thanks == null || post.thanks.size() == 0) {
				return;
			}

			final List<String> labels = new ArrayList<>();
			final List<String> actions = new ArrayList<>();

			for (PostThanker tl : post.thanks) {
				labels.add(tl.userName);
				actions.add(tl.userId);
			}

			String[] items = new String[labels.size()];
			labels.toArray(items);

			new MaterialAlertDialogBuilder(getActivity())
					.setTitle(String.format(getString(R.string.social_thank_footer), post.thankCount))
					.setCancelable(true)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								String userId = actions.get(which);
								String userName = labels.get(which);

								Intent i = new Intent(appContext, ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", userName);
								i.putExtra("ARG_USER_ID", userId);
								startActivity(i);
							} catch (Exception ex) {
								PixelLog.logException(ex);
							} catch (Error e) {
								PixelLog.logError(e);
							}
						}
					})
					.show();


		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error e) {
			PixelLog.logError(e);
		}
	}

	/**
	 * Returns the inner footer markup: a like line and/or a thank line, each shown only when its
	 * count is above zero, with a red icon when the user has liked or thanked and gray otherwise;
	 * empty when both counts are zero.
	 */
	public final String buildSocialFooter(ForumPost post) {
		String uiId = buildUiId(post.id);
		// The onclick argument sits between &quot; entities, which the HTML parser turns into
		// double quotes, so jsString's escaping of double quotes is what keeps it one JS string.
		String postId = TextUtils.htmlEncode(jsString(post.id));

		String likeButtonHtml = "";
		String thanksButtonHtml = "";

		if (post.likeCount > 0) {
			if (post.isLiked) {
				likeButtonHtml =
						"<div class=\"social_line\"" + " onclick=\"javascript:AppYet.viewPostLikes(&quot;" + postId + "&quot;);\">" +
								"<img src=\"file:///android_asset/html/forum/ic_like_red.webp\" class=\"social_img\">" +
								"<div class=\"social_txt\">" +
								String.format(getString(R.string.social_like_footer), post.likeCount) +
								"</div>" +
								"</div>";
			} else {
				likeButtonHtml =
						"<div class=\"social_line\"" + " onclick=\"javascript:AppYet.viewPostLikes(&quot;" + postId + "&quot;);\">" +
								"<img src=\"file:///android_asset/html/forum/ic_like_gray.webp\" class=\"social_img\">" +
								"<div class=\"social_txt\">" +
								String.format(getString(R.string.social_like_footer), post.likeCount) +
								"</div>" +
								"</div>";
			}
		}

		if (post.thankCount > 0) {
			if (post.isThanked) {
				thanksButtonHtml =
						"<div class=\"social_line\"" + " onclick=\"javascript:AppYet.viewPostThanks(&quot;" + postId + "&quot;);\">" +
								"<img src=\"file:///android_asset/html/forum/ic_like_red.webp\" class=\"social_img\">" +
								"<div class=\"social_txt\">" +
								String.format(getString(R.string.social_thank_footer), post.thankCount) +
								"</div>" +
								"</div>";
			} else {
				thanksButtonHtml =
						"<div class=\"social_line\"" + " onclick=\"javascript:AppYet.viewPostThanks(&quot;" + postId + "&quot;);\">" +
								"<img src=\"file:///android_asset/html/forum/ic_like_gray.webp\" class=\"social_img\">" +
								"<div class=\"social_txt\">" +
								String.format(getString(R.string.social_thank_footer), post.thankCount) +
								"</div>" +
								"</div>";
			}
		}

		String innerSocialFooter = "";

		// The three branches amount to wrapping whichever lines exist in one social_body div, like
		// line first.
		if (!(TextUtils.isEmpty(likeButtonHtml)) || !(TextUtils.isEmpty(thanksButtonHtml))) {

			if (!TextUtils.isEmpty(likeButtonHtml) && !TextUtils.isEmpty(thanksButtonHtml)) {
				innerSocialFooter =
						"<div class=\"social_body\">" + likeButtonHtml + thanksButtonHtml + "</div>";

			} else if (!TextUtils.isEmpty(likeButtonHtml) && TextUtils.isEmpty(thanksButtonHtml)) {
				innerSocialFooter =
						"<div class=\"social_body\">" + likeButtonHtml +
								"</div>";

			} else if (TextUtils.isEmpty(likeButtonHtml) && !TextUtils.isEmpty(thanksButtonHtml)) {
				innerSocialFooter =
						"<div class=\"social_body\">" + thanksButtonHtml +
								"</div>";
			}
		}

		return innerSocialFooter;
	}

	/**
	 * Example: post id 42 gives ui_42; PageLoadTask and updatePostUi must both build ids through
	 * this method to match.
	 */
	public final String buildUiId(String postId) {
		return "ui_" + postId;
	}

	// server text for a quoted JS string: backslashes and quotes escaped
	public static String jsString(String text) {
		// Backslashes are doubled first so the escapes added for quotes are not doubled again; a'b
		// becomes a\'b, and a null text becomes the string null.
		return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/**
	 * Rebuilds one post's footer and hands it with its element id to the page's updateUI function
	 * instead of reloading the whole page; the post must be on the loaded page.
	 */
	public final void updatePostUi(final String postId) {
		final ForumPost post = findPost(postId);

		if (webView != null) {
			// The loadUrl call is posted to the WebView so it runs on the UI thread even when this
			// is reached from a background callback.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(
							"javascript:updateUI('" + jsString(buildUiId(postId)) + "', '" + jsString(buildSocialFooter(post)) + "')");
				}
			});
		}
	}


}
