/*
 * Reports usage to Google Analytics through a shared tracker and to Flurry through its static
 * agent. Screen and event sends do nothing until initGoogleTracker sets the tracker; events then
 * go to both services.
 */
package com.dalvivia.elvavan.model.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {
    private static Tracker tracker;

    public static void initGoogleTracker(Context context){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.getTracker("UA-00000000-0");
    }

    public static void initFlurryAgent(Context context) {
        FlurryAgent.init(context, "FLURRY_API_KEY");
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogEvents(true);
    }

    public static void stopFlurryAgent(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void sendScreen(String screenName) {
        if(tracker != null) {
            // "&cd" is the Google Analytics screen-name field; set on the tracker, it tags the
            // view hit sent below.
            final String SCREEN_NAME = "&cd";
            tracker.set(SCREEN_NAME, screenName);

            tracker.send(MapBuilder.createAppView().build());
        }
    }

    public static void sendEvent(String category, String action, String label) {
        if(tracker != null) {
            tracker.send(MapBuilder.createEvent(category, action, label, null).build());
            // Flurry receives only action and label, joined by a tab; the category goes to Google
            // alone.
            FlurryAgent.logEvent(action + "\t" + label);
        }
    }
}
