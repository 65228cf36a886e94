/*
 * Turns a geocoder result into one display line made of the first address's lines.
 */
package com.dalvivia.elvavan.model.utils;

import android.location.Address;

import java.util.List;

public final class GeocoderExtensions {
    private GeocoderExtensions() { }

    /**
     * The first address's lines joined with ", "; "" for a null list or no address.
     */
    public static String getAddress(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }

        Address address = addresses.get(0);
        StringBuilder sb = new StringBuilder();
        // The bound is inclusive because getMaxAddressLineIndex returns the last index, which is
        // -1 when there are no lines; in that case the loop is skipped and the result is "". A
        // maximum index of 1 gives "line0, line1".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            // The separator goes only between lines, so the result never starts or ends with ", ".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }
}
