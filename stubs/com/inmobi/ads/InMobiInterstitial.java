// Stand-in for InMobi's interstitial: a load reports it loaded, a show reports it displayed.
package com.inmobi.ads;

import android.content.Context;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, String reason);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener listener;
    private Map<String, String> extras;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Succeeds at once, within this call; InMobi loads over the network and may report
     * onAdLoadFailed.
     */
    public void load() {
        ready = true;
        listener.onAdLoadSucceeded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        listener.onAdDisplayed(this);
    }
}
