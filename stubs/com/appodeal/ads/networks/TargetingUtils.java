// Stand-in for Appodeal's TargetingUtils: Flurry targeting from the user's settings.
package com.appodeal.ads.networks;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.flurry.android.ads.FlurryAdTargeting;

public final class TargetingUtils {
    private TargetingUtils() {
    }

    public static FlurryAdTargeting createTargeting(Activity activity) {
        FlurryAdTargeting targeting = new FlurryAdTargeting();
        Integer age = Appodeal.getUserSettings(activity).getAge();
        if (age != null) {
            targeting.setAge(age);
        }
        return targeting;
    }
}
