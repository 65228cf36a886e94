// Stand-in for Tag Manager's Container: the key and value pairs of a JSON object.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }
}
