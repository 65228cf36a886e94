// Stand-in for the MRAID sourcekit's interstitial: the HTML is kept and reported loaded at once;
// a show puts it in a plain view of the given activity.
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

public class MRAIDInterstitial {
    private final String html;
    private final MRAIDInterstitialListener listener;

    public MRAIDInterstitial(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
                             int width, int height, MRAIDInterstitialListener listener,
                             MRAIDNativeFeatureListener nativeFeatureListener) {
        this.html = data;
        this.listener = listener;
        listener.mraidInterstitialLoaded(this);
    }

    public void show(Activity activity) {
        TextView view = new TextView(activity);
        view.setText(html);
        activity.setContentView(view);
        listener.mraidInterstitialShow(this);
    }
}
