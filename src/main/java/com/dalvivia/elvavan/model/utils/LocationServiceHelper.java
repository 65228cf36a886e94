package com.dalvivia.elvavan.model.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.elvavan.R;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.Helpers;

public class LocationServiceHelper {
    /**
     * Returns TRUE if Location services are enabled - FALSE otherwise.
     * @param context Context object.
     * @return Result.
     */
    public static boolean isLocationServicesAvailable(Context context) {
        boolean isAvailable = false;

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location gives false.
        if(locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * This method shows alert "Location services are not enabled"
     * with 2 buttons: Yes and No.
     * If "No" - alert is closed.
     * If "Yes" - "Location settings" window is shown.
     */
    public static void showGPSAlert(final Activity activity) {
        showGPSAlert(activity, R.string.alert_message_gps_disabled, null);
    }

    /**
     * This method shows an alert with the given message
     * and 2 buttons: Yes and No.
     * If "No" - alert is closed and the given listener is notified.
     * If "Yes" - "Location settings" window is shown.
     */
    public static void showGPSAlert(final Activity activity, int messageId,
                                    DialogInterface.OnClickListener onNoClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the back key cannot close the dialog without either button being
        // pressed.
        builder.setMessage(activity.getString(messageId)).setCancelable(false).
                setPositiveButton(activity.getString(R.string.yes),
                        (dialog, id) -> {
                            // Yes only opens the system location settings; the No listener is not
                            // notified on this path.
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }).
                setNegativeButton(activity.getString(R.string.no),
                        (dialog, id) -> {
                            dialog.cancel();

                            if(onNoClickListener != null) {
                                onNoClickListener.onClick(dialog, id);
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the last Location into Shared Preferences
     */
    public static void writeLocation(Location location) {
        // Stored as "lat;lon" using Double's text form, e.g. "50.45;30.52"; readLocation splits on
        // ';'.
        String latLon = location.getLatitude() + ";" + location.getLongitude();
        Helpers.spWrite(ApplicationConstants.SP_LAST_LOCATION, latLon);
    }

    /**
     * Retrieves the last saved location
     * @return Location info
     */
    public static Location readLocation() {
        Location location = null;

        // No saved value, a missing part or an unparsable number all yield null; parse errors are
        // only logged.
        try {
            final String latLon = Helpers.spRead(ApplicationConstants.SP_LAST_LOCATION, "");
            if (!latLon.isEmpty()) {
                String[] c = latLon.split(";");
                double lat = Double.parseDouble(c[0]);
                double lon = Double.parseDouble(c[1]);
                // The provider is always GPS, and only latitude and longitude are restored, not
                // accuracy or time.
                location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lon);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return location;
    }
}
