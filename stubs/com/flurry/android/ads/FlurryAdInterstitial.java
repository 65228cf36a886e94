// Stand-in for Flurry's interstitial: a fetch reports it fetched, a display reports it shown.
package com.flurry.android.ads;

import android.content.Context;

public class FlurryAdInterstitial {
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private FlurryAdTargeting targeting;
    private boolean ready;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    /**
     * Succeeds at once, within this call; Flurry fetches over the network.
     */
    public void fetchAd() {
        ready = true;
        listener.onFetched(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void displayAd() {
        ready = false;
        listener.onDisplay(this);
    }
}
