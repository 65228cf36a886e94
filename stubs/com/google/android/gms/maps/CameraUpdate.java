// Stand-in for Google Maps' CameraUpdate: turns the current camera into the new one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(CameraPosition current);
}
