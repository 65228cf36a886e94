/*
 * Wraps Flurry's full-screen interstitial as an ad network adapter. getInstance builds one shared
 * AdNetworkInfo; load reads the keys from the request's ad unit settings, starts a Flurry session
 * and fetches an ad; show displays it later. load must run before show, because show reads the
 * interstitial and the activity reference that load stores. The listener built in load carries the
 * request and ad indices.
 */
package com.appodeal.ads.adapters;

import android.app.Activity;
import android.os.Build;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdRequests;
import com.appodeal.ads.AdStatusReporter;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.networks.TargetingUtils;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdInterstitial;

import java.lang.ref.WeakReference;

public class FlurryInterstitialAdapter extends AdNetworkAdapter {
    private static AdNetworkInfo sAdNetwork;
    /**
     * Held weakly so a loaded ad does not keep the loading activity alive; show treats a cleared
     * reference as an unavailable activity.
     */
    WeakReference<Activity> activityRef;
    private FlurryAdInterstitial interstitial;

    private static String[] getActivityClasses() {
        return new String[]{
                "com.flurry.android.FlurryFullscreenTakeoverActivity"
        };
    }

    /**
     * Builds the network info once, and later calls return the cached instance and ignore their
     * arguments. Without the permissions the info is still created, but with a null adapter.
     */
    public static AdNetworkInfo getInstance(String name, String[] permissions) {
        if (sAdNetwork == null) {
            FlurryInterstitialAdapter adapter = null;
            if (AdUtils.isAvailable(permissions)) adapter = new FlurryInterstitialAdapter();
            sAdNetwork = new AdNetworkInfo(name, getActivityClasses(), adapter);
        }
        return sAdNetwork;
    }

    @Override
    public void show(Activity activity, int requestIndex) {
        try {
            Activity current = activityRef.get();
            // isDestroyed exists only from API 18, so below that only a cleared reference counts
            // as unavailable; && binds tighter than ||.
            boolean activityUnavailable = current == null || Build.VERSION.SDK_INT >= 18 && current.isDestroyed();

            // show uses the activity from load rather than its parameter. Calling show before load
            // leaves the interstitial null, and that exception is caught and reported as a failed
            // show.
            if (interstitial.isReady() && !activityUnavailable) {
                interstitial.displayAd();
            } else {
                AdStatusReporter.onShowFailed(true);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
            AdStatusReporter.onShowFailed(true);
        }
    }

    @Override
    public void load(Activity activity, int requestIndex, int adIndex) {
        try {
            String adKey = AdRequests.adUnits.get(requestIndex).settings.getString("app_key");
            String placementKey = AdRequests.adUnits.get(requestIndex).settings.getString("placement_key");

            // The SDK is initialised and a session is started with the loading activity before the
            // ad object is created.
            FlurryAgent.init(activity, adKey);
            FlurryAgent.onStartSession(activity);
            activityRef = new WeakReference<>(activity);

            interstitial = new FlurryAdInterstitial(activity, placementKey);
            interstitial.setListener(new FlurryAdListener(sAdNetwork, requestIndex, adIndex));

            interstitial.setTargeting(TargetingUtils.createTargeting(activity));
            interstitial.fetchAd();
        } catch (Throwable thrown) {
            // Checked and unchecked throwables alike reach the caller unwrapped, even though load
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
