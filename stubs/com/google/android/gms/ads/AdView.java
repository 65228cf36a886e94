// Stand-in for Google Mobile Ads' AdView: a plain banner view that names its ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        setTextColor(Color.WHITE);
        setText("AdMob");
    }

    /**
     * Kept but never called here; a real AdView reports its loads to it.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        setText("AdMob " + adUnitId);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
