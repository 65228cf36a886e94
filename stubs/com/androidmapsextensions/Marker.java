// Stand-in for android-maps-extensions' Marker: a small clickable view showing its icon. Clustering
// is off in the app, so no marker is a cluster.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

public class Marker extends ImageView {
    private final MarkerOptions options;

    Marker(Context context, MarkerOptions options) {
        super(context);
        this.options = options;
        if (options.icon.resourceId != 0) {
            setImageResource(options.icon.resourceId);
        } else {
            setBackgroundColor(Color.BLUE);
        }
        setClickable(true);
    }

    public boolean isCluster() {
        return false;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Object getData() {
        return options.data;
    }
}
