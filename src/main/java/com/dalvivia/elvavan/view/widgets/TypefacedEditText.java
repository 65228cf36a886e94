/*
 * An EditText that sets its font from TypefaceManager when constructed. It reads the choice from
 * its XML attribute and falls back to value 0, the regular face, when there are no attributes.
 */
package com.dalvivia.elvavan.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elvavan.R;

public class TypefacedEditText extends EditText {
    public TypefacedEditText(final Context context) {
        super(context);
        onInitTypeface(context, null, 0);
    }

    public TypefacedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        onInitTypeface(context, attrs, 0);
    }

    public TypefacedEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        onInitTypeface(context, attrs, defStyle);
    }

    private void onInitTypeface(final Context context, final AttributeSet attrs, final int defStyle) {
        // In the layout editor preview, no asset is loaded and the platform default font stays.
        if (isInEditMode()) {
            return;
        }

        int typefaceValue = 0;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedEditText, defStyle, 0);
            typefaceValue = a.getInt(0, 0);
            // The array is recycled before the typeface lookup, so it is returned even if that
            // lookup throws for an unknown value.
            a.recycle();
        }

        setTypeface(TypefaceManager.obtainTypeface(context, typefaceValue));
    }
}
