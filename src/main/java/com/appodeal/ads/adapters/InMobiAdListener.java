/*
 * Forwards the callbacks of one InMobi interstitial to the static AdStatusReporter methods,
 * tagging each report with the indices and network info fixed at construction. Load results carry
 * the ad index too; display, interaction and dismissal reports carry only the request index and
 * the network.
 */
package com.appodeal.ads.adapters;

import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdStatusReporter;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

/**
 * Passes what InMobi tells about one interstitial on to AdStatusReporter.
 */
public class InMobiAdListener implements InMobiInterstitial.InterstitialAdListener {
    private final AdNetworkInfo adNetwork;
    private final int requestIndex;
    private final int adIndex;

    public InMobiAdListener(AdNetworkInfo adNetwork, int requestIndex, int adIndex) {
        this.adNetwork = adNetwork;
        this.requestIndex = requestIndex;
        this.adIndex = adIndex;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad) {
        AdStatusReporter.onLoaded(requestIndex, adIndex, adNetwork);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, String reason) {
        // The reason string is dropped, so every failure reaches AdStatusReporter as a plain load
        // failure.
        AdStatusReporter.onLoadFailed(requestIndex, adIndex, adNetwork);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad) {
        AdStatusReporter.onShown(requestIndex, adNetwork);
    }

    @Override
    public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
        // The params map is ignored; any interaction is reported as a click.
        AdStatusReporter.onClicked(requestIndex, adNetwork);
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        AdStatusReporter.onClosed(requestIndex, adNetwork);
    }
}
