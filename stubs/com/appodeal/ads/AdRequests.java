// Stand-in for Appodeal's AdRequests: the ad units of the current requests, each with its
// network settings.
package com.appodeal.ads;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AdRequests {
    public static final List<AdUnit> adUnits = new ArrayList<>();

    private AdRequests() {
    }

    public static final class AdUnit {
        public final JSONObject settings;

        public AdUnit(JSONObject settings) {
            this.settings = settings;
        }
    }
}
