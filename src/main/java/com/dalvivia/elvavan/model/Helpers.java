/*
 * Static utilities used across the app: reading and writing the common preferences file, reading a
 * stream into a string, MD5 hashing to lowercase hex, detecting landscape orientation, and
 * checking Google Play services. The spRead and spWrite overloads get their context from
 * App.getAppContext. When the key or the context is null, the writes do nothing and the reads
 * return false or "".
 */
package com.dalvivia.elvavan.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.elvavan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class Helpers {

    public static SharedPreferences getCommonSharedPref(Context context) {
        return context.getSharedPreferences(ApplicationConstants.COMMON_SP, Context.MODE_PRIVATE);
    }

    /**
     * Line breaks are dropped because lines are joined directly, so "a\nb" becomes "ab". On an
     * IOException the text read so far is returned.
     */
    public static String getStringFromInputStream(InputStream is) {
        if (is == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String line = null;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public static String getMd5String(String message) {
        try {
            StringBuilder hexString = new StringBuilder();
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null message throws inside the try and yields null, as does a missing MD5
            // algorithm. The bytes use the platform default charset.
            final byte[] digest = messageDigest.digest(message.getBytes());
            // Each byte is masked to 0..255 and written as two hex digits, with a leading zero
            // below 16 (0x0A becomes "0a"), so the 16-byte digest gives 32 characters.
            for (byte aDigest : digest) {
                int value = (0xFF & aDigest);
                if (value < 16) {
                    hexString.append("0");
                    hexString.append(Integer.toHexString(value));
                } else {
                    hexString.append(Integer.toHexString(value));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static void spWrite(String spMarker, boolean value) {
        Context context = App.getAppContext();
        if (spMarker != null && context != null) {
            SharedPreferences.Editor editor = getCommonSharedPref(context).edit();
            editor.putBoolean(spMarker, value);
            editor.apply();
        }
    }

    /**
     * A null value is stored as "".
     */
    public static void spWrite(String spMarker, String value) {
        Context context = App.getAppContext();
        if (value == null) {
            value = "";
        }
        if (spMarker != null && context != null) {
            SharedPreferences.Editor editor = getCommonSharedPref(context).edit();
            editor.putString(spMarker, value);
            editor.apply();
        }
    }

    public static boolean spRead(String spMarker) {
        boolean to_return = false;
        Context context = App.getAppContext();
        if (spMarker != null && context != null) {
            SharedPreferences spref = getCommonSharedPref(context);
            to_return = spref.getBoolean(spMarker, false);
        }
        return to_return;
    }

    /**
     * When the key or the context is null, the result is "" and not defaultValue; a null default
     * is also replaced by "".
     */
    public static String spRead(String spMarker, String defaultValue) {
        String to_return = "";
        Context context = App.getAppContext();
        if (defaultValue == null) {
            defaultValue = "";
        }
        if (spMarker != null && context != null) {
            SharedPreferences spref = getCommonSharedPref(context);
            to_return = spref.getString(spMarker, defaultValue);
        }
        return to_return;
    }

    /**
     * Uses the application's configuration, not that of any one activity.
     */
    public static boolean isLandscapeOrientation() {
        return App.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Only SERVICE_MISSING and SERVICE_VERSION_UPDATE_REQUIRED return true; any other result
     * returns false. When true, a toast is shown, the store page for Google Play services is
     * opened, and the activity finishes even if no app can open the link.
     */
    public static boolean isGPlayServicesNeeded(final Activity activity) {
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean googlePlayNeeded = true;
        switch (available) {
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(activity, activity.getString(R.string.install_google_play_services), Toast.LENGTH_LONG).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(activity, activity.getString(R.string.update_google_play_services), Toast.LENGTH_LONG).show();
                break;
            default:
                googlePlayNeeded = false;
                break;
        }

        if (googlePlayNeeded) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.google.android.gms"));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
            } finally {
                activity.finish();
            }
        }

        return googlePlayNeeded;
    }
}
