// Stand-in for Appodeal's AdStatusReporter: logs what the adapters report.
package com.appodeal.ads;

import android.util.Log;

public final class AdStatusReporter {
    private static final String TAG = "AdStatusReporter";

    private AdStatusReporter() {
    }

    public static void onLoaded(int requestIndex, int adIndex, AdNetworkInfo network) {
        Log.i(TAG, "loaded " + network.getName() + " " + requestIndex + "/" + adIndex);
    }

    public static void onLoadFailed(int requestIndex, int adIndex, AdNetworkInfo network) {
        Log.i(TAG, "load failed " + network.getName() + " " + requestIndex + "/" + adIndex);
    }

    public static void onShown(int requestIndex, AdNetworkInfo network) {
        Log.i(TAG, "shown " + network.getName() + " " + requestIndex);
    }

    public static void onShowFailed(boolean fullscreen) {
        Log.i(TAG, "show failed");
    }

    public static void onClicked(int requestIndex, AdNetworkInfo network) {
        Log.i(TAG, "clicked " + network.getName() + " " + requestIndex);
    }

    public static void onClosed(int requestIndex, AdNetworkInfo network) {
        Log.i(TAG, "closed " + network.getName() + " " + requestIndex);
    }
}
