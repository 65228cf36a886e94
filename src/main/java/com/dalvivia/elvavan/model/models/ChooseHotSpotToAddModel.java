/*
 * Inherits all behaviour from NearestHotSpotsModel and adds only a constructor that passes the
 * context on.
 */
package com.dalvivia.elvavan.model.models;

import android.content.Context;

final public class ChooseHotSpotToAddModel extends NearestHotSpotsModel {

    public ChooseHotSpotToAddModel(Context context) {
        super(context);
    }

}
