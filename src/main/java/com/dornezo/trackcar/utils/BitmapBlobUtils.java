/*
 * Makes a bitmap from a view by passing it unchanged to the monitor fragment's static converter.
 */
package com.dornezo.trackcar.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.dornezo.trackcar.ui.fragment.AAAMonitorFragment;

/**
 * Renders marker views into bitmaps.
 */
public class BitmapBlobUtils {
    public static Bitmap convertViewToBitmap(View view) {
        return AAAMonitorFragment.convertViewToBitmap(view);
    }
}
