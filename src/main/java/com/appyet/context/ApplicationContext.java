package com.appyet.context;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.appyet.activity.WebBrowserActivity;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.manager.Analytics;
import com.appyet.manager.DataManager;
import com.appyet.manager.DownloadHelper;
import com.appyet.manager.DrawerController;
import com.appyet.manager.ModuleManager;
import com.appyet.manager.PlayerManager;
import com.appyet.manager.Preferences;
import com.appyet.manager.SyncManager;
import com.appyet.manager.ThemeManager;
import com.appyet.manager.UrlHelper;
import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataAd;
import com.appyet.metadata.MetadataModule;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import ads.banner.BannerAdManager;
import ads.banner.ForumApi;
import app.feed.model.FeedTypes;
import app.util.PixelLog;

/**
 * The application: loads the app's metadata and holds the services every screen uses.
 */
public class ApplicationContext extends Application {

    /**
     * All of these are set once in onCreate, and screens reach them through the application.
     */
    public Metadata metadata;
    public Preferences preferences;
    public ThemeManager themeManager;
    public DataManager dataManager;
    public ModuleManager moduleManager;
    public Analytics analytics;
    public ForumApi forumManager;
    public ForumContext forumContext;
    public UrlHelper urlHelper;

    // User agent of the app's web views
    public String userAgent;
    public PlayerManager playerManager;
    public DownloadHelper downloadHelper;

    // The feed item the player plays (null: none) and the player's state (1 = playing)
    public Long playingFeedItemId;
    public int playbackState;
    public SyncManager syncManager;
    public DrawerController drawer;

    // The banner ads: the main screen's, and those of the article lists (list and magazine layouts, featured or not)
    public BannerAdManager adManager;
    public BannerAdManager listBannerAd;
    public BannerAdManager magazineBannerAd;
    public BannerAdManager featuredListBannerAd;
    public BannerAdManager featuredMagazineBannerAd;

    // The ad settings of the metadata (null = no ads)
    public MetadataAd metadataAd;

    // Screen size class (Configuration.SCREENLAYOUT_SIZE_*)
    public int screenSize;

    // Test ads: the house banner with placeholder ids
    public boolean testAds;

    // The main screen's header: 2 = short (48 dp), else 56 dp
    public int headerMode;

    // An activity of the app is resumed
    public boolean isForeground;

    // A fragment's onResume must not ask MainActivity to refresh
    public boolean skipResumeUpdate;

    /**
     * The order matters. Fresco is initialized before any image view can be drawn. The metadata is
     * loaded before DataManager imports it. Preferences exist before getIconUrls resolves URLs.
     * ExoDownLoadManger gets its context here, before its downloads are first opened.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Images are held in Java memory and decoded by the platform (no native code of Fresco's is needed)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true).experiment().setNativeCodeDisabled(true).build());
        metadata = loadMetadata();
        preferences = new Preferences(this);
        themeManager = new ThemeManager(this);
        dataManager = new DataManager(this);
        // This runs on every start. Modules already stored under the same Guid are skipped, so the
        // user's changes to them stay.
        dataManager.importMetadata(metadata);
        moduleManager = new ModuleManager(this);
        analytics = new Analytics();
        forumManager = new ForumApi(this);
        forumContext = new ForumContext();
        urlHelper = new UrlHelper();
        userAgent = WebSettings.getDefaultUserAgent(this);
        playerManager = new PlayerManager(this);
        downloadHelper = new DownloadHelper(this);
        ExoDownLoadManger.getSingle().init(this);
        syncManager = new SyncManager(this);
        drawer = new DrawerController();
        metadataAd = metadata.MetadataAd;
        // Keeps only the size bits of screenLayout, e.g. SCREENLAYOUT_SIZE_LARGE (3) on a large
        // screen.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Each banner gets its name and a number; the main screen's uses 1 and the article lists'
        // use 3.
        adManager = new BannerAdManager("Main", this, 1);
        listBannerAd = new BannerAdManager("List", this, 3);
        magazineBannerAd = new BannerAdManager("Magazine", this, 3);
        featuredListBannerAd = new BannerAdManager("FeaturedList", this, 3);
        featuredMagazineBannerAd = new BannerAdManager("FeaturedMagazine", this, 3);
    }

    /**
     * Ads of the ad networks are requested only when the device is online.
     */
    public boolean isOnline() {
        // getActiveNetworkInfo is null with no network. Connected means a link is up, not that a
        // server can be reached.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Reads assets/metadata.json as UTF-8. A missing or unreadable file is logged and gives an
     * empty Metadata, so this method does not throw.
     */
    public Metadata loadMetadata() {
        try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Metadata.class);
        } catch (Exception ex) {
            PixelLog.logException(ex);
            return new Metadata();
        }
    }

    /**
     * The locale of the app's language, the device's when the metadata sets none.
     */
    public Locale getLocale() {
        // A null or empty language falls back to the device locale; otherwise it is a language tag
        // such as "ar" or "pt-BR".
        String language = metadata.MetadataSetting.Language;
        return TextUtils.isEmpty(language) ? Locale.getDefault() : Locale.forLanguageTag(language);
    }

    public boolean isRtl() {
        // True for right-to-left languages, e.g. a locale of "ar" or "he".
        return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The artwork shown for a local media file or folder when it has none of its own.
     */
    public String getMediaUrl(String name) {
        return "res:///" + R.drawable.media_placeholder;
    }

    /**
     * The app has modules shown as tabs.
     */
    public boolean hasTabs() {
        // False when the metadata lists no modules.
        for (MetadataModule module : metadata.MetadataModules) {
            if (module.IsTab) {
                return true;
            }
        }
        return false;
    }

    /**
     * The images to try in turn for a module's or feed's icon: the feed's icon, then the module's icon in the app.
     */
    public ArrayList<String> getIconUrls(Module module, Feed feed, FeedTypes.IconStyle style) {
        ArrayList<String> urls = new ArrayList<>();
        // A feed with no fav icon, or an empty one, adds nothing here.
        if (feed != null && !TextUtils.isEmpty(feed.getFavIcon())) {
            urls.add(preferences.resolveUrl(feed.getFavIcon()));
        }
        // Bundled icons are WebP files: "news.png" becomes "news.webp". A module with no icon, or
        // no module, gets "feed.webp".
        String icon = module == null || module.getIcon() == null ? "feed.webp" : module.getIcon().replace(".png", ".webp");
        // This entry is always added last, so the list is never empty.
        urls.add("asset:///launcher/" + icon);
        return urls;
    }

    /**
     * Opens a link in the app's browser.
     */
    public void openUrl(String url) {
        // The address goes in the "URL" extra.
        startActivity(new Intent(this, WebBrowserActivity.class).putExtra("URL", url));
    }

    /**
     * Activities are started from the application context, outside any task.
     */
    @Override
    public void startActivity(Intent intent) {
        // An application context has no task of its own, so starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK can throw. The flag is added to the caller's intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
