// Stand-in for Appodeal's AdNetworkInfo: a network's name, activities and adapter.
package com.appodeal.ads;

public class AdNetworkInfo {
    private final String name;
    private final String[] activityClasses;
    private final AdNetworkAdapter adapter;

    public AdNetworkInfo(String name, String[] activityClasses, AdNetworkAdapter adapter) {
        this.name = name;
        this.activityClasses = activityClasses;
        this.adapter = adapter;
    }

    public String getName() {
        return name;
    }

    public AdNetworkAdapter getAdapter() {
        return adapter;
    }
}
