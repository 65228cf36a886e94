package com.dalvivia.elvavan.model;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the classes that have none of their own.
 */
public class App extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
