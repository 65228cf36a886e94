// Stand-in for the Appodeal SDK's static entry points. Its banner loads when initialised with a
// non-empty app key and otherwise reports a failed load; results come on the main thread.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Appodeal {
    private static final String TAG = "Appodeal";
    private static BannerCallbacks bannerCallbacks;
    private static TextView bannerView;
    private static final UserSettings userSettings = new UserSettings();

    private Appodeal() {
    }

    /**
     * Only logs the flag; the real SDK switches its banners to fit the screen width.
     */
    public static void setSmartBanners(boolean smartBanners) {
        Log.i(TAG, "smartBanners " + smartBanners);
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        final boolean loaded = appKey != null && !appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerCallbacks == null) {
                return;
            }
            if (loaded) {
                bannerCallbacks.onBannerLoaded(50, false);
                bannerCallbacks.onBannerShown();
            } else {
                bannerCallbacks.onBannerFailedToLoad();
            }
        });
    }

    public static View getBannerView(Activity activity) {
        bannerView = new TextView(activity);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        bannerView.setTextColor(Color.WHITE);
        bannerView.setText("Appodeal");
        return bannerView;
    }

    public static void show(Activity activity, int adTypes) {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(Activity activity, int adTypes) {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    public static void logException(Exception e) {
        Log.e(TAG, "adapter exception", e);
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    /**
     * A fixed string here; the real SDK gives its version name.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
