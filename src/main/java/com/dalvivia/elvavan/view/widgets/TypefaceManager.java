/*
 * Caches Roboto typefaces loaded from the app's assets, keyed by the integer that the typefaced
 * widgets read from their XML attribute. obtainTypeface checks the static cache first and calls
 * createTypeface only on a miss. Later requests for the same value therefore reuse the first
 * Typeface instance instead of reading the asset again.
 */
package com.dalvivia.elvavan.view.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class TypefaceManager {
    private static final int ROBOTO_REGULAR = 0;
    private static final int ROBOTO_LIGHT = 1;
    private static final int ROBOTO_BOLD = 2;
    private static final int ROBOTO_THIN = 3;
    private static final SparseArray<Typeface> _typefaces = new SparseArray<>();

    public static Typeface obtainTypeface(final Context context, final int typefaceValue) throws IllegalArgumentException {
        // See if we have a typeface in the cache already
        Typeface typeface = _typefaces.get(typefaceValue);
        if (typeface == null) {
            // Not in the cache, create a new one
            typeface = createTypeface(context, typefaceValue);
            // And add it to the cache...
            _typefaces.put(typefaceValue, typeface);
        }
        return typeface;
    }

    private static Typeface createTypeface(final Context context, final int typefaceValue)
            throws IllegalArgumentException {
        Typeface typeface;
        // Values 0 to 3 map to the four font files. Any other value throws before anything is
        // cached, so a bad value fails on every call.
        switch (typefaceValue) {
            case ROBOTO_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;
            case ROBOTO_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case ROBOTO_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                break;
            case ROBOTO_THIN:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }
        return typeface;
    }
}
