/*
 * Sets the line height from a text appearance style whenever setTextAppearance runs, if
 * DrawableUtils.resolveBoolean allows it for a theme attribute. firstDimensionPixelSize reads the
 * height from the first of several style indices that yields a size, following theme attribute
 * references.
 */
package textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import adapter.TagChipView;

import app.sdk.DrawableUtils;

import styles.Styleables;

public final class TextViewWithLineHeight extends TagChipView {

    public TextViewWithLineHeight(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public static int firstDimensionPixelSize(Context context, TypedArray typedArray, int... indices) {
        int size = -1;
        // Tries the indices in order and stops at the first non-negative size. With 2 and 4, a
        // missing value at 2 gives -1, so index 4 is read; if neither has a value, -1 is returned.
        for (int position = 0; position < indices.length && size < 0; position++) {
            int index = indices[position];
            TypedValue typedValue = new TypedValue();
            if (!typedArray.getValue(index, typedValue) || typedValue.type != 2) {
                size = typedArray.getDimensionPixelSize(index, -1);
            } else {
                // the value refers to a theme attribute, so resolve it through the theme
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
                size = dimensionPixelSize;
            }
        }
        return size;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (DrawableUtils.resolveBoolean(context, 2130904534, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, Styleables.TEXT_APPEARANCE);
            int firstDimensionPixelSize = firstDimensionPixelSize(getContext(), obtainStyledAttributes, 2, 4);
            obtainStyledAttributes.recycle();
            // A negative size means neither index gave one, so the current line height stays.
            if (firstDimensionPixelSize >= 0) {
                setLineHeight(firstDimensionPixelSize);
            }
        }
    }
}
