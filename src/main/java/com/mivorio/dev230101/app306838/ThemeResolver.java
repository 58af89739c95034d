/*
 * Reads attribute values from a context's theme, here the background colour.
 */
package com.mivorio.dev230101.app306838;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from a context's theme.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /**
     * The window background colour of the context's theme.
     */
    public static int getWindowColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true follows references to the final value. If the theme lacks the attribute,
        // data keeps the new TypedValue's 0.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }
}
