package com.facebook.ads;

import android.content.Context;

/** Ad-network stand-in: the native ads manager. No ad network is here: it loads and serves no ad. */
public class NativeAdsManager {
    public NativeAdsManager(Context context, String placementId, int count) {
    }

    /** Hears of loaded ads and of errors. */
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    /**
     * The listener is dropped, so neither callback ever fires, unlike the real manager.
     */
    public void setListener(Listener listener) {
    }

    /** Loads ads with these cache flags. */
    public void loadAds(NativeAd.MediaCacheFlag cacheFlags) {
    }

    /** The next loaded ad: there is none. */
    public NativeAd nextNativeAd() {
        return null;
    }
}
