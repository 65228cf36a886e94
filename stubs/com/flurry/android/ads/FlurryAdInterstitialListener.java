// Stand-in for Flurry's interstitial listener.
package com.flurry.android.ads;

public interface FlurryAdInterstitialListener {
    void onFetched(FlurryAdInterstitial ad);

    void onError(FlurryAdInterstitial ad, int errorCode);

    void onDisplay(FlurryAdInterstitial ad);

    void onClicked(FlurryAdInterstitial ad);

    void onClose(FlurryAdInterstitial ad);
}
