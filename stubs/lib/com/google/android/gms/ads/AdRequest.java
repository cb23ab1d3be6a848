package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Plain stand-in for a Google Mobile Ads request: the stand-in network answers every request alike.
 */
public class AdRequest {

    public AdRequest(Builder builder) {
    }

    public static class Builder {

        /**
         * Extras are dropped in this stub; the real request passes them to that adapter's network.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
