/*
 * Serves an MRAID HTML interstitial whose markup and size come from the request's ad unit
 * settings. load builds the MRAID interstitial; show does not display it directly but opens the
 * video activity. That activity then calls showInVideoActivity, which renders the ad inside it and
 * reports the show. getVideoActivity returns the activity stored by that call.
 */
package com.appodeal.ads.adapters;

import android.app.Activity;

import com.appodeal.ads.VideoActivity;
import com.appodeal.ads.AdRequests;
import com.appodeal.ads.AdStatusReporter;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdNetworkAdapter;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class MraidInterstitialAdapter extends AdNetworkAdapter {
    private static AdNetworkInfo sAdNetwork;

    private MRAIDInterstitial mraidInterstitial;
    private VideoActivity videoActivity;

    private static String[] getActivityClasses() {
        // Returns an empty array, so this adapter lists no activity classes of its own.
        return new String[0];
    }

    public static AdNetworkInfo getInstance(String name, String[] permissions) {
        if (sAdNetwork == null) {
            MraidInterstitialAdapter adapter = null;
            if (AdUtils.isAvailable(permissions)) adapter = new MraidInterstitialAdapter();
            sAdNetwork = new AdNetworkInfo(name, getActivityClasses(), adapter);
        }
        return sAdNetwork;
    }

    @Override
    public VideoActivity getVideoActivity() {
        return videoActivity;
    }

    @Override
    public void show(Activity activity, int requestIndex) {
        AdUtils.openVideoActivity(activity, sAdNetwork, requestIndex);
    }

    @Override
    public void load(Activity activity, int requestIndex, int adIndex) throws JSONException {
        String html = AdRequests.adUnits.get(requestIndex).settings.getString("html");
        // Width and height arrive as strings, so Integer.parseInt throws NumberFormatException on
        // a non-numeric value, which reaches the caller.
        int width = Integer.parseInt(AdRequests.adUnits.get(requestIndex).settings.getString("width"));
        int height = Integer.parseInt(AdRequests.adUnits.get(requestIndex).settings.getString("height"));

        MraidAdListener listener = new MraidAdListener(sAdNetwork, requestIndex, adIndex);
        // One listener fills both callback parameters of the constructor.
        mraidInterstitial = new MRAIDInterstitial(activity, null, html, null, width, height, listener, listener);
    }

    @Override
    public void showInVideoActivity(VideoActivity videoActivity, int requestIndex) {
        // The activity is stored before the null check, so getVideoActivity returns it even when
        // there was no ad to show.
        this.videoActivity = videoActivity;
        // If load never ran, nothing is shown and no status is reported.
        if(mraidInterstitial != null) {
            mraidInterstitial.show(videoActivity);
            AdStatusReporter.onShown(requestIndex, sAdNetwork);
        }
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
