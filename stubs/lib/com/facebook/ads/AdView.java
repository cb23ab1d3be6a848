package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the Audience Network banner view (the ad service is not rebuilt): a request is answered on the
 * main thread, with a banner when the stand-in network has fill, else with a "no fill" error.
 */
public class AdView extends FrameLayout implements Ad {

    // The stand-in network has no ads to serve unless a test gives it some
    public static boolean hasFill;

    public final AdSize adSize;

    /**
     * placementId is ignored in this stub; Audience Network requests ads for that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(final AdViewLoadConfig config) {
        final boolean fill = hasFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    config.listener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                addView(banner);
                config.listener.onAdLoaded(AdView.this);
                config.listener.onLoggingImpression(AdView.this);
            }
        });
    }

    public static class AdViewLoadConfigBuilder {

        public AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {

        public final AdListener listener;

        public AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
