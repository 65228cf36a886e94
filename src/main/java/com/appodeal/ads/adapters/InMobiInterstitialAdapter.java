/*
 * Wraps InMobi interstitials as an ad network adapter. load checks the API level, reads the
 * account and placement ids from the request's ad unit settings, initialises the SDK, builds the
 * interstitial with a listener carrying the request and ad indices, sets user targeting and
 * extras, and then starts the load. show plays the ad once it is ready. The interstitial and the
 * enabled flag are static, so all instances share them and each load replaces the previous
 * interstitial.
 */
package com.appodeal.ads.adapters;

import android.app.Activity;
import android.location.Location;
import android.os.Build;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;
import com.appodeal.ads.AdRequests;
import com.appodeal.ads.AdStatusReporter;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdNetworkAdapter;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class InMobiInterstitialAdapter extends AdNetworkAdapter {
    private static AdNetworkInfo sAdNetwork;
    private static InMobiInterstitial interstitial;
    private static boolean enabled;

    private static String[] getActivityClasses() {
        return new String[]{
                "com.inmobi.rendering.InMobiAdActivity"
        };
    }

    /**
     * The info is created only once per process; when the permissions are missing, the cached info
     * holds a null adapter.
     */
    public static AdNetworkInfo getInstance(String name, String[] permissions) {
        if (sAdNetwork == null) {
            InMobiInterstitialAdapter adapter = null;
            if (AdUtils.isAvailable(permissions)) adapter = new InMobiInterstitialAdapter();
            sAdNetwork = new AdNetworkInfo(name, getActivityClasses(), adapter);
        }
        return sAdNetwork;
    }

    @Override
    public void show(Activity activity, int requestIndex) {
        // An ad that was never loaded or is not ready yet is reported as a failed show.
        if (interstitial != null && interstitial.isReady()) interstitial.show();
        else AdStatusReporter.onShowFailed(true);
    }

    @Override
    public void load(Activity activity, int requestIndex, int adIndex) throws JSONException {
        // Below API 14 no ad is requested: the failure is reported and load returns.
        if (Build.VERSION.SDK_INT < 14) {
            AdStatusReporter.onLoadFailed(requestIndex, adIndex, sAdNetwork);
            return;
        }
        String accountId = AdRequests.adUnits.get(requestIndex).settings.getString("acc_id");
        String placementId = AdRequests.adUnits.get(requestIndex).settings.getString("placement_id");


        InMobiSdk.init(activity, accountId);
        // Long.parseLong throws NumberFormatException for a non-numeric placement id, and since
        // this call is outside the try below, that exception reaches the caller.
        interstitial = new InMobiInterstitial(activity, Long.parseLong(placementId), new InMobiAdListener(sAdNetwork, requestIndex, adIndex));

        // Targeting is best effort: any exception is logged and the ad still loads, but the
        // setters after the failing one are skipped.
        try {
            Location location = AdUtils.getLocation(activity);
            if (location != null) InMobiSdk.setLocation(location);

            UserSettings settings = Appodeal.getUserSettings(activity);
            if (settings.getAge() != null) InMobiSdk.setAge(settings.getAge());
            if (settings.getInterests() != null) InMobiSdk.setInterests(settings.getInterests());
            // Only the two known genders are passed on; any other value leaves the SDK gender
            // unset.
            if (settings.getGender() == UserSettings.Gender.FEMALE) {
                InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
            } else if (settings.getGender() == UserSettings.Gender.MALE) {
                InMobiSdk.setGender(InMobiSdk.Gender.MALE);
            }
            // Occupation is mapped onto education, so WORK, for example, sends
            // POST_GRADUATE_OR_ABOVE; any other value sets nothing.
            UserSettings.Occupation occupation = settings.getOccupation();
            if (occupation == UserSettings.Occupation.SCHOOL) {
                InMobiSdk.setEducation(InMobiSdk.Education.HIGH_SCHOOL_OR_LESS);
            } else if (occupation == UserSettings.Occupation.UNIVERSITY) {
                InMobiSdk.setEducation(InMobiSdk.Education.COLLEGE_OR_GRADUATE);
            } else if (occupation == UserSettings.Occupation.WORK) {
                InMobiSdk.setEducation(InMobiSdk.Education.POST_GRADUATE_OR_ABOVE);
            }
            // The extras tag the request with the mediation name and the Appodeal version.
            Map<String, String> map = new HashMap<>();
            map.put("tp", "c_appodeal");
            map.put("tp-ver", Appodeal.getVersion());
            interstitial.setExtras(map);
        } catch (Exception e) {
            Appodeal.logException(e);
        }

        // This runs even if targeting failed, because the interstitial was built before the try.
        interstitial.load();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Writes a static field, so the flag applies to every instance at once.
        InMobiInterstitialAdapter.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
