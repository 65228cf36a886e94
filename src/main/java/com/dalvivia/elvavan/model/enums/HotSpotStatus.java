/*
 * Ties each hotspot status to an integer code and to drawable and string resources. getValue gives
 * the code and fromInteger turns it back, so fromInteger(s.getValue()) returns s for every
 * constant. Any unknown code, such as 0 or 4, becomes UNKNOWN_PASSWORD. The resource methods pick
 * green, yellow or red artwork for OPEN, KNOWN_PASSWORD and UNKNOWN_PASSWORD.
 */
package com.dalvivia.elvavan.model.enums;

import android.content.Context;

import com.elvavan.R;

import java.io.Serializable;

public enum HotSpotStatus implements IEnumValue, Serializable {

    OPEN(1),
    KNOWN_PASSWORD(2),
    UNKNOWN_PASSWORD(3);

    private int _status;

    HotSpotStatus(int status) {
        _status = status;
    }

    public static HotSpotStatus fromInteger(int status) {
        switch (status) {
            case 1:
                return OPEN;

            case 2:
                return KNOWN_PASSWORD;

            default:
                return UNKNOWN_PASSWORD;
        }
    }

    @Override
    public int getValue() {
        return _status;
    }

    /**
     * Returns one of four signal drawables for levels 0 to 3. The outer cases have no break, so an
     * out-of-range level falls through. OPEN with level 5 breaks out of the green switch, drops
     * into the yellow and red switches, which also break, and reaches default, so it returns -1,
     * as every status does for such a level.
     */
    public int resIdForSignalLevel(final int level) {
        switch (this) {
            case OPEN:
                switch (level) {
                    case 0:
                        return R.drawable.ic_signal_green_level_1;
                    case 1:
                        return R.drawable.ic_signal_green_level_2;
                    case 2:
                        return R.drawable.ic_signal_green_level_3;
                    case 3:
                        return R.drawable.ic_signal_green_level_4;
                    default:
                        break;
                }
            case KNOWN_PASSWORD:
                switch (level) {
                    case 0:
                        return R.drawable.ic_signal_yellow_level_1;
                    case 1:
                        return R.drawable.ic_signal_yellow_level_2;
                    case 2:
                        return R.drawable.ic_signal_yellow_level_3;
                    case 3:
                        return R.drawable.ic_signal_yellow_level_4;
                    default:
                        break;
                }
            case UNKNOWN_PASSWORD:
                switch (level) {
                    case 0:
                        return R.drawable.ic_signal_red_level_1;
                    case 1:
                        return R.drawable.ic_signal_red_level_2;
                    case 2:
                        return R.drawable.ic_signal_red_level_3;
                    case 3:
                        return R.drawable.ic_signal_red_level_4;
                    default:
                        break;
                }
            default:
                return -1;
        }
    }

    /**
     * Reads the localized label from the given Context; the three branches cover every constant.
     */
    public String title(final Context ctx) {
        if (this == HotSpotStatus.OPEN) {
            return ctx.getString(R.string.open_hotspot);
        } else if (this == HotSpotStatus.KNOWN_PASSWORD) {
            return ctx.getString(R.string.known_password_hotspot);
        } else if (this == HotSpotStatus.UNKNOWN_PASSWORD) {
            return ctx.getString(R.string.unknown_password_hotspot);
        }

        return null;
    }

    /**
     * UNKNOWN_PASSWORD takes the default branch and gets the red pin.
     */
    public int resId() {
        switch (this) {
            case KNOWN_PASSWORD:
                return R.drawable.ic_pin_yellow;

            case OPEN:
                return R.drawable.ic_pin_green;

            default:
                return R.drawable.ic_pin_red;
        }
    }
}
