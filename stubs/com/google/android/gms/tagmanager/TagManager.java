// Stand-in for Tag Manager. There is no network container here, so the default container, a raw
// resource holding a JSON object of key and value, is what loads.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TagManager {
    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        Container container = null;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            container = new Container(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            Log.e("TagManager", "default container " + containerId + " unreadable", e);
        }
        return new PendingResult<>(new ContainerHolder(container));
    }
}
