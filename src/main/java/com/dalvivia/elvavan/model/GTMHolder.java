/*
 * Caches Google Tag Manager values that control banner placement and ad SDK keys. setup keeps a
 * loaded ContainerHolder and copies the seven values into a private preferences file. The getters
 * read from the live container while it exists and otherwise fall back to those stored copies, so
 * values saved on an earlier run still apply before a container loads.
 */
package com.dalvivia.elvavan.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

public class GTMHolder {

    public static final String GTM_KEY = "GTM-XXXXXXX";
    public static final String SHOW_MAP_VIEW_BANNER_TOP = "SHOW_MAP_VIEW_BANNER_TOP";
    public static final String SHOW_MAP_VIEW_BANNER_BOTTOM = "SHOW_MAP_VIEW_BANNER_BOTTOM";
    public static final String SHOW_POINT_VIEW_BANNER_TOP = "SHOW_POINT_VIEW_BANNER_TOP";
    public static final String SHOW_POINT_VIEW_BANNER_BOTTOM = "SHOW_POINT_VIEW_BANNER_BOTTOM";
    public static final String APPODEAL_APP_KEY = "APPODEAL_APP_KEY";
    public static final String ADMOB_MAP_VIEW_KEY = "ADMOB_MAP_VIEW_KEY";
    public static final String ADMOB_POINT_VIEW_KEY = "ADMOB_POINT_VIEW_KEY";

    /**
     * Created eagerly when the class loads, so App.getAppContext must already return a context by
     * then.
     */
    private static GTMHolder ourInstance = new GTMHolder();
    private ContainerHolder containerHolder;
    private SharedPreferences sharedPreferences;

    private GTMHolder() {
        this.sharedPreferences = App.getAppContext().getSharedPreferences("gtm_values", Context.MODE_PRIVATE);
    }

    public static GTMHolder getInstance() {
        return ourInstance;
    }

    private boolean containerExists() {
        return (containerHolder != null && containerHolder.getContainer() != null);
    }

    /**
     * The holder is stored even when it is null or has no container; containerExists then returns
     * false and reads come from the cache, which stays untouched.
     */
    public void setup(ContainerHolder holder) {
        containerHolder = holder;
        if (containerHolder == null) {
            return;
        }
        Container container;
        if ((container = containerHolder.getContainer()) == null) {
            return;
        }
        sharedPreferences.edit()
                .putBoolean(SHOW_MAP_VIEW_BANNER_TOP, container.getBoolean(SHOW_MAP_VIEW_BANNER_TOP))
                .putBoolean(SHOW_MAP_VIEW_BANNER_BOTTOM, container.getBoolean(SHOW_MAP_VIEW_BANNER_BOTTOM))
                .putBoolean(SHOW_POINT_VIEW_BANNER_TOP, container.getBoolean(SHOW_POINT_VIEW_BANNER_TOP))
                .putBoolean(SHOW_POINT_VIEW_BANNER_BOTTOM, container.getBoolean(SHOW_POINT_VIEW_BANNER_BOTTOM))
                .putString(APPODEAL_APP_KEY, container.getString(APPODEAL_APP_KEY))
                .putString(ADMOB_MAP_VIEW_KEY, container.getString(ADMOB_MAP_VIEW_KEY))
                .putString(ADMOB_POINT_VIEW_KEY, container.getString(ADMOB_POINT_VIEW_KEY))
                .apply();
    }

    public String getStringForKey(String key) {
        if (containerExists()) {
            return containerHolder.getContainer().getString(key);
        } else {
            // Before any container has been cached, a missing key reads as "" here and as false
            // below, so AdManager then finds no banner position.
            return sharedPreferences.getString(key, "");
        }
    }

    public boolean getBooleanForKey(String key) {
        if (containerExists()) {
            return containerHolder.getContainer().getBoolean(key);
        } else {
            return sharedPreferences.getBoolean(key, false);
        }
    }
}
