// Stand-in for Appodeal's VideoActivity: the screen in which a network shows its ad.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Bundle;

public class VideoActivity extends Activity {
    static AdNetworkInfo network;
    static int requestIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (network != null && network.getAdapter() != null) {
            network.getAdapter().showInVideoActivity(this, requestIndex);
        }
    }
}
