// Stand-in for Appodeal's AdUtils.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public final class AdUtils {
    private AdUtils() {
    }

    public static boolean isAvailable(String[] permissions) {
        return true;
    }

    public static Location getLocation(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public static void openVideoActivity(Activity activity, AdNetworkInfo network, int requestIndex) {
        VideoActivity.network = network;
        VideoActivity.requestIndex = requestIndex;
        activity.startActivity(new Intent(activity, VideoActivity.class));
    }
}
