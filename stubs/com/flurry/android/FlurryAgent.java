// Stand-in for Flurry's FlurryAgent: logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Each method only writes to the log, while Flurry's real agent runs sessions and sends events to
 * Flurry.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "captureUncaughtExceptions " + capture);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "logEnabled " + enabled);
    }

    public static void setLogEvents(boolean logEvents) {
        Log.i(TAG, "logEvents " + logEvents);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "startSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "endSession " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }
}
