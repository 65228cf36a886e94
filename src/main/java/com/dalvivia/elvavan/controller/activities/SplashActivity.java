/*
 * Shows a splash screen while it sets up the Google tracker and an ad and loads a Tag Manager
 * container. When the container result arrives, it hands it to GTMHolder and, after one second,
 * opens the tutorial or the main screen.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.elvavan.R;
import com.dalvivia.elvavan.model.AdManager;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.GTMHolder;
import com.dalvivia.elvavan.model.Helpers;
import com.dalvivia.elvavan.model.utils.Analytics;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    /**
     * Duration of wait in millis.
     */
    private static final int SPLASH_DISPLAY_LENGTH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        Analytics.initGoogleTracker(getApplicationContext());

        AdManager.getInstance().initializeAd(this, AdManager.ADType.MAP_VIEW, null, null);

        TagManager tagManager = TagManager.getInstance(SplashActivity.this);

        // R.raw.gtm_def_container is the bundled default. The callback waits at most 2 seconds,
        // and moveForward runs only from it, so navigation depends on the callback being called.
        tagManager.loadContainerPreferNonDefault(GTMHolder.GTM_KEY,
                R.raw.gtm_def_container).setResultCallback(
                new ResultCallback<ContainerHolder>() {
                    @Override
                    public void onResult(ContainerHolder containerHolder) {
                        GTMHolder.getInstance().setup(containerHolder);

                        moveForward();
                    }
                }, 2, TimeUnit.SECONDS);
    }

    private void moveForward() {
        // After SPLASH_DISPLAY_LENGTH_MILLIS (1000 ms), opens the tutorial until
        // IS_TUTORIAL_COMPLETED is stored as true, and the main screen after that.
        new Handler().postDelayed( () -> {
            // A splash the user has already left opens nothing.
            if (isFinishing()) {
                return;
            }
            if (!Helpers.spRead(ApplicationConstants.IS_TUTORIAL_COMPLETED)) {
                startActivity(new Intent(SplashActivity.this, TutorialActivity.class));
            } else {
                Log.e("DEBUG", "starting");
                Intent mainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainActivityIntent);
            }

            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return to it.
            finish();
        }, SPLASH_DISPLAY_LENGTH_MILLIS);
    }
}
