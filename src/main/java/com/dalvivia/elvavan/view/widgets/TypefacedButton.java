/*
 * A Button that applies a cached Roboto typeface chosen by an integer XML attribute. It uses
 * regular (0) when the attribute or the whole attribute set is absent.
 */
package com.dalvivia.elvavan.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.elvavan.R;

public class TypefacedButton extends Button {
    public TypefacedButton(final Context context) {
        super(context);
        onInitTypeface(context, null, 0);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        onInitTypeface(context, attrs, 0);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        onInitTypeface(context, attrs, defStyle);
    }

    private void onInitTypeface(final Context context, final AttributeSet attrs, final int defStyle) {
        // The layout editor preview skips asset loading and keeps the default font.
        if (isInEditMode()) {
            return;
        }

        int typefaceValue = 0;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedButton, defStyle, 0);
            // Index 0 is the first attribute of the TypefacedButton styleable. An unknown value
            // makes obtainTypeface throw IllegalArgumentException out of the constructor.
            typefaceValue = a.getInt(0, 0);
            a.recycle();
        }

        setTypeface(TypefaceManager.obtainTypeface(context, typefaceValue));
    }
}
