/*
 * Answers whether a context's current configuration is landscape; portrait and undefined
 * orientations both give false.
 */
package com.alletec.doris.custom.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers for the player's views.
 */
public final class ScreenUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private ScreenUtils() {
    }
}
