// Stand-in for Appodeal's AdNetworkAdapter, the base of its network plug-ins.
package com.appodeal.ads;

import android.app.Activity;

import org.json.JSONException;

public abstract class AdNetworkAdapter {
    private boolean enabled = true;

    public abstract void load(Activity activity, int requestIndex, int adIndex) throws JSONException;

    public abstract void show(Activity activity, int requestIndex);

    public boolean isFullscreen() {
        return false;
    }

    public boolean isVideo() {
        return false;
    }

    public VideoActivity getVideoActivity() {
        return null;
    }

    public void showInVideoActivity(VideoActivity videoActivity, int requestIndex) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
