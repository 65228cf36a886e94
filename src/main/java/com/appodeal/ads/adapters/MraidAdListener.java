/*
 * Forwards the load, hide and open-browser callbacks of one MRAID interstitial to AdStatusReporter
 * as load, close and click reports. One object serves as both listener types, so the click and
 * close reports share the request index and network given at construction.
 */
package com.appodeal.ads.adapters;

import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdStatusReporter;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;
import org.nexage.sourcekit.mraid.MRAIDInterstitialListener;
import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;

/**
 * Both MRAID listeners of one interstitial. MraidInterstitialAdapter reports the show itself, so
 * only loads, clicks and closes are passed on to AdStatusReporter here.
 */
public class MraidAdListener implements MRAIDInterstitialListener, MRAIDNativeFeatureListener {
    private final AdNetworkInfo adNetwork;
    private final int requestIndex;
    private final int adIndex;

    public MraidAdListener(AdNetworkInfo adNetwork, int requestIndex, int adIndex) {
        this.adNetwork = adNetwork;
        this.requestIndex = requestIndex;
        this.adIndex = adIndex;
    }

    @Override
    public void mraidInterstitialLoaded(MRAIDInterstitial interstitial) {
        AdStatusReporter.onLoaded(requestIndex, adIndex, adNetwork);
    }

    /**
     * The body is empty, so no show report is sent from this listener.
     */
    @Override
    public void mraidInterstitialShow(MRAIDInterstitial interstitial) {
    }

    @Override
    public void mraidInterstitialHide(MRAIDInterstitial interstitial) {
        AdStatusReporter.onClosed(requestIndex, adNetwork);
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The URL is not passed on; every open-browser request counts as one click.
        AdStatusReporter.onClicked(requestIndex, adNetwork);
    }
}
