package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the Google Mobile Ads banner view (the ad service is not rebuilt): a request is answered on the
 * main thread, with a banner when the stand-in network has fill, else with "no fill" (error 3).
 */
public class AdView extends FrameLayout {

    // The stand-in network has no ads to serve unless a test gives it some
    public static boolean hasFill;

    public AdSize adSize;
    public AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ad unit ID is ignored in this stub; Google Mobile Ads needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = hasFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    adListener.onAdFailedToLoad(3);
                    return;
                }
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                addView(banner);
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }
}
