/*
 * Wraps a view's context in a theme overlay taken from its XML attributes. An overlay style is
 * read from STYLE_ATTRS, and the base context is returned unchanged if there is none or the
 * context already uses it. Otherwise a ContextThemeWrapper is created, each non-zero style from
 * the caller's attributes is applied in order, and android:theme or its fallback is applied last.
 * wrapWithTheme does the same with no extra style attributes.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlays {
    public static final int[] THEME_ATTRS = {
        android.R.attr.theme,
        2130904579
    };

    public static final int[] STYLE_ATTRS = {
        2130904098
    };

    public static Context wrapWithTheme(Context baseContext, AttributeSet attrs, int themeStyleRes, int themeResId) {
        return wrapWithThemeAndStyles(baseContext, attrs, themeStyleRes, themeResId, new int[0]);
    }

    public static Context wrapWithThemeAndStyles(Context baseContext, AttributeSet attrs, int themeStyleRes, int themeResId, int[] styleAttrs) {
        TypedArray appearance = baseContext.obtainStyledAttributes(attrs, STYLE_ATTRS, themeStyleRes, themeResId);
        // The id is copied out before recycle, since a recycled TypedArray must not be read again.
        int[] styleArray = {appearance.getResourceId(0, 0)};
        appearance.recycle();
        int styleResId = styleArray[0];

        // Keep the context when no overlay is set or it already uses this one
        if ((baseContext instanceof ContextThemeWrapper &&
             ((ContextThemeWrapper) baseContext).getThemeResId() == styleResId) || 
            styleResId == 0) {
            // This early return also skips the style and theme attributes below, so they take
            // effect only when a new wrapper is made.
            return baseContext;
        }

        ContextThemeWrapper themedContext = new ContextThemeWrapper(baseContext, styleResId);

        // Ids are collected and the array recycled before any style is applied. A zero id means
        // unset and is skipped, so {A, 0, B} applies A then B.
        int[] styleResIds = new int[styleAttrs.length];
        if (styleAttrs.length > 0) {
            TypedArray styleTypedArray = baseContext.obtainStyledAttributes(
                    attrs, styleAttrs, themeStyleRes, themeResId);
            for (int i = 0; i < styleAttrs.length; i++) {
                styleResIds[i] = styleTypedArray.getResourceId(i, 0);
            }
            styleTypedArray.recycle();
        }

        for (int i = 0; i < styleResIds.length; i++) {
            if (styleResIds[i] != 0) {
                themedContext.getTheme().applyStyle(styleResIds[i], true);
            }
        }

        // Apply android:theme, or the second attribute when it is unset
        TypedArray themeArray = baseContext.obtainStyledAttributes(attrs, THEME_ATTRS);
        // Read with no default style arguments, so only attrs and the context theme supply these
        // values. Applied last with force, this theme overrides matching values from the styles
        // above.
        int themeRes = themeArray.getResourceId(0, 0);
        int fallbackThemeRes = themeArray.getResourceId(1, 0);
        themeArray.recycle();
        if (themeRes == 0) {
            themeRes = fallbackThemeRes;
        }
        if (themeRes != 0) {
            themedContext.getTheme().applyStyle(themeRes, true);
        }

        return themedContext;
    }
}
