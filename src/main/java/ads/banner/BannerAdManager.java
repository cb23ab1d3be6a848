/*
 * Picks which ad network to try for a banner slot from the app's ad metadata, then loads banners
 * one provider at a time until one succeeds. show builds a queue of AdConfig entries: the resolved
 * user-or-vendor choice, then a vendor entry, then an AppYet image banner. loadNextAd polls that
 * queue and dispatches to the AdMob, Facebook or AppYet loader, and each loader's failure callback
 * calls loadNextAd again with the same queue. Loaded network views are kept in entries for up to
 * 30 minutes, and findCachedAd reuses one in rotation, driven by loadAttempts. The hidden flag
 * makes late load callbacks leave the slot alone.
 */
package ads.banner;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.michaelflisar.gdprdialog.GDPR;

import app.net.model.AdInfo;
import app.net.model.AdConfig;
import app.util.DimensionUtils;
import app.util.PixelLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BannerAdManager {
    /**
     * Called after a banner is shown by any of the three loaders; null means no one is told.
     */
    public AdLoadListener listener;
    /**
     * Cache of attached AdMob and Facebook views with the time each was added; AppYet image
     * banners never enter it.
     */
    public List<AdInfo> entries;
    /**
     * Negative disables caching, zero keeps only the newest view, and a positive value is the
     * rotation span used by findCachedAd.
     */
    public int maxAds;
    /**
     * Incremented in the finally block of the AdMob and Facebook loaders, so it grows on every
     * call, even on a cache hit or when offline; findCachedAd uses it to pick the next cached
     * view.
     */
    public int loadAttempts = 0;
    public int impressionCount = 0;
    /**
     * Set by hideContainer and cleared by show; load callbacks check it so an ad that arrives
     * after hiding is not attached.
     */
    public boolean hidden;
    public ApplicationContext context;

    // ------------------- CONSTRUCTOR -------------------
    public BannerAdManager(String logTag, ApplicationContext context, int maxAds) {
        this.context = context;
        this.maxAds = maxAds;
        entries = new ArrayList<>();
    }

    /** Creates the root container holding the ad layout and its labels. */
    public static View createContainer(ApplicationContext context) {
        // Builds a vertical root holding a top label view, a centered RelativeLayout that is the
        // ad slot, and a bottom label view; the slot is what callers pass as the placeholder, so
        // setLabelsVisibility can find the labels through its parent.
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams rootParams =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        rootParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.setLayoutParams(rootParams);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setId(R.id.ad_root);

        RelativeLayout adLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.setLayoutParams(layoutParams);
        adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        adLayout.setId(R.id.ad_view_layout);

        // Both label views are 16dp tall and start GONE, so they take no space until an ad is
        // shown.
        View labelTop = new View(context);
        labelTop.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(context, 16.0F)
            )
        );
        labelTop.setId(R.id.ad_label);
        labelTop.setVisibility(View.GONE);

        View labelBottom = new View(context);
        labelBottom.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(context, 16.0F)
            )
        );
        labelBottom.setId(R.id.ad_view_bottom);
        labelBottom.setVisibility(View.GONE);

        root.addView(labelTop);
        root.addView(adLayout);
        root.addView(labelBottom);

        return root;
    }
    /**
     * Returns null when there is no metadata, when it is marked invalid, or when any step throws.
     * Otherwise enabled follows IsShowAd and adType is the user type or the vendor type, depending
     * on userAd.
     */
    public AdConfig resolveAdConfig() {
        AdConfig output = new AdConfig();

        try {
            if (context.metadataAd != null) {
                // -----------------------------
                // CASE 1: invalid metadata
                // -----------------------------
                if (!context.metadataAd.IsValid) {
                    return null;
                }

                // -----------------------------
                // CASE 2: user allocation logic
                // -----------------------------
                if (context.metadataAd.IsShowAd) {
                    output.enabled = true;

                    // A null or non-positive allocation means the user's own ad is never picked.
                    if (context.metadataAd.UserAdAllocation != null && context.metadataAd.UserAdAllocation > 0) {
                        if (context.metadataAd.UserAdAllocation >= 100) {
                            output.userAd = false; // force vendor when allocation >= 100
                        } else {
                            // Draws a number from 0 to 99 and compares it with the allocation;
                            // with an allocation of 30, draws 0 to 29 pick the user ad, so it is
                            // picked about 30 percent of the time.
                            output.userAd =
                                    new Random(new Date().getTime())
                                            .nextInt(100)
                                            < context.metadataAd.UserAdAllocation;
                        }
                    } else {
                        output.userAd = false;
                    }
                } else {
                    // -----------------------------
                    // CASE 3: no ads enabled
                    // -----------------------------
                    output.enabled = false;
                    output.userAd = false; // false = not set
                    output.adType = null;
                }

                // -----------------------------
                // CASE 4: userAd=true but user ad type or id invalid
                // -----------------------------
                if (output.enabled && output.userAd) {
                    // If UserAdType is null, equals throws here, and the catch below returns null
                    // for the whole config.
                    if (context.metadataAd.UserAdType.equals("AdmobAd")) {
                        if (TextUtils.isEmpty(context.metadataAd.UserAdmobIdBanner)) {
                            output.userAd = false;
                        }
                    } else if (context.metadataAd.UserAdType.equals("FacebookAd")) {
                        if (TextUtils.isEmpty(context.metadataAd.UserFacebookAdId)) {
                            output.userAd = false;
                        }
                    }

                    // Any user type other than the two supported ones falls back to the vendor
                    // type.
                    if (!context.metadataAd.UserAdType.equals("AdmobAd") &&
                            !context.metadataAd.UserAdType.equals("FacebookAd")) {
                        output.userAd = false;
                    }
                }

                // -----------------------------
                // CASE 5: final adType resolution
                // -----------------------------
                if (output.userAd) {
                    output.adType = context.metadataAd.UserAdType;
                } else {
                    output.adType = context.metadataAd.VendorAdType;
                }

            } else {
                return null;
            }

        } catch (Exception ex) {
            // Failures are logged and then treated the same as having no metadata.
            PixelLog.logException(ex);
            return null;
        }

        return output;
    }
    /**
     * Besides hiding the slot, this sets hidden, so AdMob and Facebook loads still in flight skip
     * attaching until show runs again.
     */
    public void hideContainer(ViewGroup container) {
        hidden = true;
        container.setVisibility(View.GONE);
    }


    /**
     * Records the view in the cache and then fades it into the container; the provider argument
     * does not change the result.
     */
    public final void attachAdView(View adView, ViewGroup container, AdInfo.AdProvider provider) {
        // if maxAds >= 0 we keep a queue of loaded adViews
        if (maxAds >= 0) {
            boolean found = false;
            // With a positive maxAds the same view is never listed twice; with zero the list is
            // emptied first, so only this view remains.
            if (maxAds != 0) {
                // skip views already in the cache
                for (AdInfo e : entries) {
                    if (e.view == adView) {
                        found = true;
                        break;
                    }
                }
            } else {
                entries.clear();
            }

            // A new entry is timestamped now, which starts its 30-minute life in findCachedAd.
            if (!found) {
                AdInfo ai = new AdInfo();
                ai.view = adView;
                ai.date = new Date();
                entries.add(ai);
            }
        }

        // Attaches only views with no parent; a view already placed by findCachedAd stays where it
        // is, but the impression is still counted.
        if (container != null && adView.getParent() == null) { // checks if the adview was already attached somewhere
            // shows the ad labels
            setLabelsVisibility(container, View.VISIBLE);
            // assigns the ad
            container.setVisibility(View.VISIBLE);
            // Drops the slot's first child, the previous ad view, so the new view replaces it
            // rather than stacking below it.
            container.removeView(container.getChildAt(0));
            ViewGroup currentParent = (ViewGroup) adView.getParent();
            if (currentParent != null) {
                currentParent.removeView(adView);
            }
            container.addView(adView);
            // Starting at alpha 0 and animating to 1 over 500 ms gives the fade-in;
            // setListener(null) clears any listener left from an earlier animation on the view.
            adView.setAlpha(0f);
            adView.setVisibility(View.VISIBLE);
            adView.animate().alpha(1f).setDuration(500).setListener(null);
        }
        // Counts every call, including those where nothing was attached.
        impressionCount++;
    }

    /**
     * Only cached network views are affected; INVISIBLE keeps their space in the layout, unlike
     * hideContainer.
     */
    public void hideAd() {
        for (AdInfo e: entries) {
            e.view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades in each cached view that is not visible; views that are already visible are left as
     * they are, with no animation.
     */
    public void showAd() {
        for (AdInfo e : entries) {
            View view = e.view;
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(500).setListener(null);
            }
        }
    }

    /**
     * Sets the labels visibility.
     *
     */
    public final void setLabelsVisibility(ViewGroup adLayout, int visibility) {
        // The labels are siblings of the slot inside the root from createContainer, so they are
        // looked up through the slot's parent; a slot with no parent leaves everything unchanged.
        ViewGroup mainParentLayout = (ViewGroup) adLayout.getParent();
        if (mainParentLayout != null) {
            View adLabel = mainParentLayout.findViewById(R.id.ad_label);
            if (adLabel != null) {
                adLabel.setVisibility(visibility);
            }
            View adViewBottom = mainParentLayout.findViewById(R.id.ad_view_bottom);
            if (adViewBottom != null) {
                adViewBottom.setVisibility(visibility);
            }
        }
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the head of the queue and starts its loader; an empty queue ends the chain without any
     * callback.
     */
    public void loadNextAd(LinkedList<AdConfig> list, ViewGroup placeholder, BannerSize type) {
        if (list == null || list.size() == 0) {
            return;
        }
        // poll removes the entry, so each failure callback that calls back here moves to the next
        // provider, and no provider is tried twice.
        AdConfig item = list.poll();
        if (item == null) {
            return;
        }
        // A disabled entry ends the whole chain; entries after it are not tried.
        if (!item.enabled) {
            return;
        }
        // An entry with no type is treated as AdMob.
        if (TextUtils.isEmpty(item.adType)) {
            item.adType = "AdmobAd";
        }
        if (item.adType.equals("FacebookAd")) {
            // The Facebook id has no fallback: if the chosen user or vendor id is empty, the chain
            // stops here.
            String adUnitId = item.userAd ? context.metadataAd.UserFacebookAdId : context.metadataAd.VendorFacebookAdId;
            if (TextUtils.isEmpty(adUnitId)) {
                return;
            }
            loadFacebookBanner(placeholder, adUnitId, type, list);
        }
        else if (item.adType.equals("AdmobAd")) {
            String adUnitId;
            // For AdMob the other side's id is used when the preferred one is empty; for example,
            // userAd with an empty user id but a vendor id set loads the vendor id.
            if (item.userAd) {
                adUnitId = context.metadataAd.UserAdmobIdBanner;
                if (TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(context.metadataAd.VendorAdmobIdBanner)) {
                    adUnitId = context.metadataAd.VendorAdmobIdBanner;
                }
            } else {
                adUnitId = context.metadataAd.VendorAdmobIdBanner;
                if (TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(context.metadataAd.UserAdmobIdBanner)) {
                    adUnitId = context.metadataAd.UserAdmobIdBanner;
                }
            }

            if (TextUtils.isEmpty(adUnitId)) {
                return;
            }
            loadAdmobBanner(placeholder, adUnitId, type, list);
        } else {
            // Every type other than the two networks, including AppYetAd, ends up here and uses
            // the vendor image and click URIs.
            String adUrl = context.metadataAd.VendorAppYetAdBannerUri;
            String clickUrl = context.metadataAd.VendorAppYetAdClickUri;
            if (TextUtils.isEmpty(adUrl)) {
                return;
            }
            loadAppYetBanner(placeholder, adUrl, clickUrl, type, list);
        }
    }

    /**
     * Reuses a cached view if findCachedAd returns one; otherwise it builds an AdMob AdView sized
     * for the slot and starts the request, and a failure moves on to the next queued provider.
     */
    public void loadAdmobBanner(final ViewGroup _placeholder, String unitId, BannerSize type, LinkedList<AdConfig> list) {
        final AdView banner;
        try {
            // findCachedAd has already moved the cached view into the placeholder, so nothing more
            // is needed.
            if (findCachedAd(_placeholder) != null) {
                return;
            }
            // Offline ends the chain without trying the other providers.
            if (!context.isOnline())
                return;



            // RECTANGLE maps to MEDIUM_RECTANGLE and LARGE_BANNER to LARGE_BANNER. BANNER is
            // always BANNER, and SMART becomes SMART_BANNER only on large and xlarge screens,
            // otherwise BANNER.
            if (type == BannerSize.RECTANGLE) {
                banner = new AdView(context);
                banner.setAdUnitId(unitId);
                banner.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (type == BannerSize.LARGE_BANNER) {
                banner = new AdView(context);
                banner.setAdUnitId(unitId);
                banner.setAdSize(AdSize.LARGE_BANNER);
            } else if (type == BannerSize.BANNER) {
                if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    banner = new AdView(context);
                    banner.setAdUnitId(unitId);
                    banner.setAdSize(AdSize.BANNER);
                } else if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    banner = new AdView(context);
                    banner.setAdUnitId(unitId);
                    banner.setAdSize(AdSize.BANNER);
                } else {
                    banner = new AdView(context);
                    banner.setAdUnitId(unitId);
                    banner.setAdSize(AdSize.BANNER);
                }
            } else {
                if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    banner = new AdView(context);
                    banner.setAdUnitId(unitId);
                    banner.setAdSize(AdSize.SMART_BANNER);
                } else if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    banner = new AdView(context);
                    banner.setAdUnitId(unitId);
                    banner.setAdSize(AdSize.SMART_BANNER);
                } else {
                    banner = new AdView(context);
                    banner.setAdUnitId(unitId);
                    banner.setAdSize(AdSize.BANNER);
                }
            }

            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            banner.setAdListener(new AdListener() {
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    try {
                        // A load that finishes after hideContainer is dropped, so it is not cached
                        // and the listener is not told.
                        if (hidden) {
                            return;
                        }

                        attachAdView(banner, _placeholder, AdInfo.AdProvider.Admob);
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    } catch (Exception ex) {
                        PixelLog.logException(ex);
                    }

                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Hides the labels and hands the same queue back to loadNextAd to try the next
                    // provider.
                    super.onAdFailedToLoad(errorCode);
                    setLabelsVisibility(_placeholder, View.GONE);
                    loadNextAd(list, _placeholder, type);
                }
            });


            // Request for Ads
            if (context.metadata.MetadataSetting.IsGDPREnabled && !GDPR.getInstance().canCollectPersonalInformation()) {
                    // When GDPR handling is on and consent for personal data is missing, the
                    // request carries the AdMob npa=1 extra, which asks for non-personalized ads.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    banner.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build());

            } else {
                banner.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        } finally {
            // Runs on every exit, including the early returns above, so the cache rotation index
            // in findCachedAd moves on each attempt.
            loadAttempts++;
        }
    }

    /**
     * Loads the appyet banner.
     */
    public View loadAppYetBanner(final ViewGroup _placeholder, String adUrl, final String clickUrl, final BannerSize type, final LinkedList<AdConfig> list) {

        // Labels stay hidden until the image has actually loaded.
        setLabelsVisibility(_placeholder, View.GONE);

        GenericDraweeHierarchyBuilder genericDraweeBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        genericDraweeBuilder.setFadeDuration(0);
        genericDraweeBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);

        GenericDraweeHierarchy image = genericDraweeBuilder.build();
        final SimpleDraweeView imageView = new SimpleDraweeView(context, image);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // attaches the view
        _placeholder.removeAllViews();
        // Clearing the slot first means the image view replaces any earlier ad instead of sitting
        // next to it.
        _placeholder.addView(imageView);

        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // A null image info is ignored, so the slot stays as it was and the listener is
                // not told.
                if (imageInfo == null)
                    return;

                if (hidden) {
                    return;
                }

                // BANNER and SMART get a fixed 320x50 dp box, and every other size gets 320x100
                // dp, whatever the image's own size.
                if (type == BannerSize.BANNER || type == BannerSize.SMART) {
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(context, 320.0F), DimensionUtils.dpToPx(context, 50.0F));
                    imageView.setLayoutParams(layoutParam);
                } else {
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(context, 320.0F), DimensionUtils.dpToPx(context, 100.0F));
                    imageView.setLayoutParams(layoutParam);
                }

                // show the ad labels
                setLabelsVisibility(_placeholder, View.VISIBLE);

                // fade the placeholder in
                _placeholder.setVisibility(View.VISIBLE);
                // Here the whole placeholder fades in over 500 ms, not just the image view.
                _placeholder.setAlpha(0);
                _placeholder.animate().alpha(1).setDuration(500);

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Image load failure continues the chain just like the network loaders do; when
                // this is the last queue entry, nothing more is tried.
                setLabelsVisibility(_placeholder, View.GONE);

                // attempt to load another ad
                loadNextAd(list, _placeholder, type);
            }
        };

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setControllerListener(controllerListener);
        controllerBuilder.setAutoPlayAnimations(true);

        // The banner URI passes through preferences.resolveUrl before parsing, so relative or
        // templated values are expanded there.
        imageView.setController(controllerBuilder.setUri(Uri.parse(context.preferences.resolveUrl(adUrl))).build());


        // Tapping opens the click URI with ACTION_VIEW; if no activity can handle it, or the start
        // fails, the error is only logged.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Open the click URL
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(clickUrl));
                    context.startActivity(intent);
                } catch (Exception e) {
                    PixelLog.logException(e);
                }
            }
        });

        // loadNextAd ignores this return value.
        return imageView;
    }

    /**
     * Shortcut for the standard BANNER size.
     */
    public void loadBanner(ViewGroup adLayout) {
        show(adLayout, BannerSize.BANNER);
    }

    /**
     * Loads the ads based on the settings.
     */
    public void show(ViewGroup _placeholder, BannerSize type) {

        // Clears hidden before anything else, so callbacks from this load may attach again.
        hidden = false; // we take out the cover
        if (context.metadataAd == null) {
            return;
        }

        AdConfig banner = resolveAdConfig();
        // With testAds, the resolved choice is replaced by an AppYet entry, and fixed values are
        // written into the shared metadataAd, which later lookups in loadNextAd and the fallback
        // checks below then read.
        if (context.testAds) {
            banner = new AdConfig();
            banner.adType = "AppYetAd";
            banner.userAd = true;
            banner.enabled = true;
            context.metadataAd.VendorAdType = "AppYetAd";
            context.metadataAd.VendorAppYetAdBannerUri = "http://www.adhost.example/banner_.jpg";
            context.metadataAd.VendorAppYetAdClickUri = "http://www.adhost.example";
            context.metadataAd.UserAdmobIdBanner = "YOUR_ADMOB_BANNER_ID";
            context.metadataAd.VendorAdmobIdBanner = "YOUR_ADMOB_BANNER_ID";
            context.metadataAd.UserFacebookAdId = "YOUR_FACEBOOK_PLACEMENT_ID";
            context.metadataAd.VendorFacebookAdId = "YOUR_FACEBOOK_PLACEMENT_ID";
        }

        // we create the ad load routines list (we attempt to load more than one ad provider in sequence)
        LinkedList<AdConfig> list = new LinkedList<>();
        // A null config from resolveAdConfig adds nothing here, but the vendor and AppYet
        // fallbacks below can still be queued.
        if (banner != null) {
            list.add(banner);
        }

        try {
            // adds the vendor setting to the list
            if (banner == null || (banner.userAd && banner.enabled)) {
                if (context.metadataAd != null && !TextUtils.isEmpty(context.metadataAd.VendorAdType)) {
                    AdConfig next = new AdConfig();
                    next.userAd = false;
                    next.adType = context.metadataAd.VendorAdType;
                    next.enabled = true;
                    list.add(next);
                }
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }

        // AppYet is appended last when there is no config, or when the config is enabled and the
        // vendor type is empty or not already AppYetAd, and then only if both AppYet URIs are set.
        // Each block has its own catch, so one failure does not stop the next one.
        try {
            // adds appyet banner as last option
            if (banner == null || banner.enabled &&
                    (TextUtils.isEmpty(context.metadataAd.VendorAdType)
                            || context.metadataAd.VendorAdType != null && !context.metadataAd.VendorAdType.equals("AppYetAd"))) {
                if (!TextUtils.isEmpty(context.metadataAd.VendorAppYetAdBannerUri) && !TextUtils.isEmpty(context.metadataAd.VendorAppYetAdClickUri)) {
                    AdConfig load = new AdConfig();
                    load.userAd = false;
                    load.adType = "AppYetAd";
                    load.enabled = true;
                    list.add(load);
                }
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }

        try {
            // Starts the chain; later steps run from the loaders' failure callbacks, not from
            // here.
            loadNextAd(list, _placeholder, type);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * First drops cache entries older than 30 minutes. It then picks one entry by loadAttempts,
     * moves its view into the placeholder with labels shown, and returns it; it returns null when
     * there is nothing to reuse.
     */
    public final View findCachedAd(ViewGroup _placeholder) {
        // Remove expired ads from cache
        Date now = new Date();
        Iterator<AdInfo> it = entries.iterator();
        while (it.hasNext()) {
            AdInfo e = it.next();
            // 1000 * 60 * 30 is 1,800,000 ms; anything added before that window is removed,
            // whatever the placeholder.
            if (now.getTime() > (e.date.getTime() + 1000 * 60 * 30)) { // 30 minutes
                it.remove();
            }
        }

        // With a null placeholder only the expiry runs, and the result is null. When no cached
        // view is used, the placeholder's labels are hidden.
        if (_placeholder != null) {
            if (maxAds > 0) {
                // The rotation span is the larger of the cache size and maxAds. For example, with
                // maxAds 3, two cached views and loadAttempts 4, the index is 1 and the second
                // view is reused; with loadAttempts 5 the index is 2, past the list, so a fresh
                // load happens.
                int count = (entries.size() > maxAds) ? entries.size() : maxAds;
                int index = loadAttempts % count;
                if (index < entries.size() && entries.get(index) != null) {
                    View adView = entries.get(index).view;
                    // A cached view can only have one parent, so it is detached from its old slot,
                    // whose labels are hidden, before being added here.
                    ViewGroup currentParent = (ViewGroup) adView.getParent();
                    if (currentParent != null) {
                        currentParent.removeView(adView);
                        setLabelsVisibility(currentParent, View.GONE);
                    }

                    _placeholder.removeAllViews();
                    _placeholder.addView(adView);
                    setLabelsVisibility(_placeholder, View.VISIBLE);
                    return adView;
                }
            }
            // hide the labels when no cached ad is shown
            setLabelsVisibility(_placeholder, View.GONE);
        }

        return null;
    }

    /**
     * Loads the facebook ad.
     */
    public void loadFacebookBanner(final ViewGroup _placeholder, String unitId, BannerSize type, LinkedList<AdConfig> list) {
        // Same flow as the AdMob loader: reuse the cache, require a connection, build a sized
        // view, start the request, and move on to the next provider on error.
        final com.facebook.ads.AdView banner;
        try {

            // first we check for ads in the cache list. If we have valid ads let's reuse it
            View cachedAd = findCachedAd(_placeholder);
            if (cachedAd != null) {
                // the ad was found in the cache and it's valid
                return;
            }

            if (!context.isOnline())
                return;

            // Audience Network is initialized once on first use; later calls skip it because
            // isInitialized is then true.
            AdSettings.setDebugBuild(false);
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .initialize();
            }


            // RECTANGLE gets height 250, and LARGE_BANNER gets height 90. BANNER and SMART get 90
            // on large and xlarge screens and 50 otherwise; the view is built with the
            // placeholder's own context.
            if (type == BannerSize.RECTANGLE) {
                banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
            } else if (type == BannerSize.LARGE_BANNER) {
                banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            } else if (type == BannerSize.BANNER) {
                if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                } else if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                } else {
                    banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                }
            } else {
                if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                } else if (context.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                } else {
                    banner = new com.facebook.ads.AdView(_placeholder.getContext(), unitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                }
            }

            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Set an ad listener
            com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {


                @Override
                public void onError(Ad ad, AdError adError) {
                    // Hides the labels and lets the next queued provider try.
                    setLabelsVisibility(_placeholder, View.GONE);

                    // attempt to load another ad
                    loadNextAd(list, _placeholder, type);
                }

                @Override
                public void onAdLoaded(final Ad ad) {

                    // A load that arrives after hideContainer is dropped without being cached or
                    // reported.
                    if (hidden) {
                        return;
                    }

                    try {
                        attachAdView(banner, _placeholder, AdInfo.AdProvider.Facebook);
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    } catch (Exception ex) {
                        PixelLog.logException(ex);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // Load a new banner ad
            banner.loadAd(banner.buildLoadAdConfig().withAdListener(adListener).build());
        } catch (Exception ex) {
            PixelLog.logException(ex);
        } finally {
            // As in the AdMob loader, this runs on every exit, including a cache hit or being
            // offline.
            loadAttempts++;
        }
    }

    /**
     * SMART is the fallback case in both network loaders: any size that is not matched explicitly
     * is handled like SMART.
     */
    public enum BannerSize {
        SMART,
        BANNER,
        LARGE_BANNER,
        RECTANGLE
    }

    public void release() {

    }

    /**
     * Single-method callback, called once a banner has been placed and, for AppYet, once its
     * fade-in starts.
     */
    public interface AdLoadListener {
        void onAdLoaded();
    }
}
