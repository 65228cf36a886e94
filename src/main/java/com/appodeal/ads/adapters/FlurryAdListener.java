/*
 * Forwards the callbacks of one Flurry interstitial to the static AdStatusReporter methods,
 * tagging each report with the indices and network info fixed at construction. Load results carry
 * the ad index as well; show, click and close reports carry only the request index and the
 * network.
 */
package com.appodeal.ads.adapters;

import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdStatusReporter;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

/**
 * Passes what Flurry tells about one interstitial on to AdStatusReporter.
 */
public class FlurryAdListener implements FlurryAdInterstitialListener {
    private final AdNetworkInfo adNetwork;
    private final int requestIndex;
    private final int adIndex;

    /**
     * The three values are stored once here and sent unchanged with every report this listener
     * makes.
     */
    public FlurryAdListener(AdNetworkInfo adNetwork, int requestIndex, int adIndex) {
        this.adNetwork = adNetwork;
        this.requestIndex = requestIndex;
        this.adIndex = adIndex;
    }

    @Override
    public void onFetched(FlurryAdInterstitial ad) {
        AdStatusReporter.onLoaded(requestIndex, adIndex, adNetwork);
    }

    @Override
    public void onError(FlurryAdInterstitial ad, int errorCode) {
        // The Flurry error code is dropped, so every error reaches AdStatusReporter as a plain
        // load failure.
        AdStatusReporter.onLoadFailed(requestIndex, adIndex, adNetwork);
    }

    @Override
    public void onDisplay(FlurryAdInterstitial ad) {
        AdStatusReporter.onShown(requestIndex, adNetwork);
    }

    @Override
    public void onClicked(FlurryAdInterstitial ad) {
        AdStatusReporter.onClicked(requestIndex, adNetwork);
    }

    @Override
    public void onClose(FlurryAdInterstitial ad) {
        AdStatusReporter.onClosed(requestIndex, adNetwork);
    }
}
