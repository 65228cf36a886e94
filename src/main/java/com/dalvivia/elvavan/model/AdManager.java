/*
 * Places one banner ad into either a top or a bottom layout container, based on remote flags.
 * initializeAd reads the flags for the given screen type through GTMHolder, hides the container it
 * does not use and records the one it keeps, then starts Appodeal. If Appodeal reports a failed
 * load, the callback detaches Appodeal and builds an AdMob AdView for the stored screen type
 * instead. Both paths pass their view to addAdBlock, which swaps it into the recorded container on
 * the UI thread. The activity, container and type are shared state set by initializeAd, so it must
 * run before either ad path.
 */
package com.dalvivia.elvavan.model;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elvavan.R;
import com.dalvivia.elvavan.model.utils.HttpUtils;

/**
 * Serves as the listener for both ad SDKs, BannerCallbacks for Appodeal and AdListener for AdMob;
 * onBannerFailedToLoad is the only callback with its own behaviour.
 */
public class AdManager extends AdListener implements BannerCallbacks {

    /**
     * NOWHERE means either no flag enables a banner or there is no connection; initializeAd then
     * leaves adContainer as it was.
     */
    private enum ADPosition {
        TOP, BOTTOM, NOWHERE
    }

    public enum ADType {
        MAP_VIEW, POINT_VIEW
    }

    private Activity activity;
    /**
     * Created lazily on first use and shared across screens, which is why wasInterrupted compares
     * against the last activity given to initializeAd.
     */
    private static AdManager mInstance = null;
    private RelativeLayout adContainer;
    /**
     * Screen type from the last initializeAd call, kept so that the AdMob fallback can pick the
     * matching ad unit key.
     */
    private ADType tmpAdType;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * The callbacks are registered before initialize so that a load failure reaches this object,
     * and the banner view is placed in the container before show is called.
     */
    private void startAppodeal() {
        Appodeal.setSmartBanners(true);
        Appodeal.setBannerCallbacks(this);
        Appodeal.initialize(activity, getAppodealAppKey(), 64);
        addAdBlock(Appodeal.getBannerView(activity));
        Appodeal.show(activity, 64);
    }

    private void startAdMob(ADType adType) {

        // The AdView is built with the application context rather than the activity.
        AdView adView = new AdView(App.getAppContext());

        adView.setAdListener(this);
        adView.setAdUnitId(getAdMobKey(adType));
        adView.setAdSize(AdSize.SMART_BANNER);
        addAdBlock(adView);
    }

    private void addAdBlock(final View block) {
        // The width fills the container and the height comes from a dimension resource.
        block.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.ad_block_height)
        ));
        block.setClickable(false);
        if (activity != null) {
            // The swap is posted to the UI thread, and removeAllViews keeps at most one banner, so
            // the AdMob fallback view replaces the Appodeal view.
            activity.runOnUiThread(() -> {
                if (adContainer != null) {
                    adContainer.setClickable(false);
                    adContainer.removeAllViews();
                    adContainer.addView(block);
                }
            });
        }
    }

    public AdManager initializeAd(Activity activity, ADType type, RelativeLayout topAdView, RelativeLayout bottomAdView) {
        this.activity = activity;
        this.tmpAdType = type;
        if (showBanner(type)) {
            ADPosition pos = bannerPosition(type);
            // For example, MAP_VIEW with the top flag on and a connection gives TOP: the bottom
            // container is hidden and the top one gets the banner. When offline, neither container
            // changes, but startAppodeal still runs.
            if (!HttpUtils.isInternetConnectionAvailable(activity)) {
                pos = ADPosition.NOWHERE;
            }
            if (pos == ADPosition.TOP) {
                if (topAdView != null && bottomAdView != null) {
                    topAdView.setVisibility(View.VISIBLE);
                    bottomAdView.setVisibility(View.GONE);
                    adContainer = topAdView;
                }
            } else if (pos == ADPosition.BOTTOM) {
                if (topAdView != null && bottomAdView != null) {
                    bottomAdView.setVisibility(View.VISIBLE);
                    topAdView.setVisibility(View.GONE);
                    adContainer = bottomAdView;
                }
            }
            startAppodeal();
        } else if (topAdView != null && bottomAdView != null) {
            topAdView.setVisibility(View.GONE);
            bottomAdView.setVisibility(View.GONE);
        }
        return this;
    }

    private boolean showBanner(ADType type) {
        // A point view in landscape never shows a banner; otherwise a banner shows when either
        // position flag for the type is on.
        return !(Helpers.isLandscapeOrientation() && type == ADType.POINT_VIEW) && bannerPosition(type) != ADPosition.NOWHERE;
    }

    /**
     * When both flags are set, the top flag is checked first, so TOP wins.
     */
    private ADPosition bannerPosition(ADType type) {
        if (type == ADType.MAP_VIEW) {
            if (GTMHolder.getInstance().getBooleanForKey(GTMHolder.SHOW_MAP_VIEW_BANNER_TOP)) {
                return ADPosition.TOP;
            } else if (GTMHolder.getInstance().getBooleanForKey(GTMHolder.SHOW_MAP_VIEW_BANNER_BOTTOM)) {
                return ADPosition.BOTTOM;
            }
        } else if (type == ADType.POINT_VIEW) {
            if (GTMHolder.getInstance().getBooleanForKey(GTMHolder.SHOW_POINT_VIEW_BANNER_TOP)) {
                return ADPosition.TOP;
            } else if (GTMHolder.getInstance().getBooleanForKey(GTMHolder.SHOW_POINT_VIEW_BANNER_BOTTOM)) {
                return ADPosition.BOTTOM;
            }
        }
        return ADPosition.NOWHERE;
    }

    private String getAppodealAppKey() {
        return GTMHolder.getInstance().getStringForKey(GTMHolder.APPODEAL_APP_KEY);
    }

    /**
     * POINT_VIEW has its own key; any other type, including null, uses the map view key.
     */
    private String getAdMobKey(ADType type) {
        return GTMHolder.getInstance().getStringForKey(type == ADType.POINT_VIEW ? GTMHolder.ADMOB_POINT_VIEW_KEY : GTMHolder.ADMOB_MAP_VIEW_KEY);
    }

    @Override
    public void onBannerLoaded(int height, boolean isPrecache) {

    }

    /**
     * Hides the Appodeal banner and clears its callbacks so that no further Appodeal events arrive
     * here, then loads AdMob for the same screen type.
     */
    @Override
    public void onBannerFailedToLoad() {
        Log.e("AdManager", "onBannerFailedToLoad. start admob");
        Appodeal.hide(activity, 65);
        Appodeal.setBannerCallbacks(null);
        startAdMob(tmpAdType);
    }

    @Override
    public void onBannerShown() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    /**
     * Returns true when initializeAd was last called with a different activity, or has not been
     * called yet. This lets a screen tell that the shared instance now serves another screen.
     */
    public boolean wasInterrupted(Activity testActivity) {
        return activity != testActivity;
    }
}
