package com.dornezo.trackcar.utils;

import android.graphics.Bitmap;

/**
 * Bitmap shaping for map icons.
 */
public class TransformImageAppearance {
    /** Scales the bitmap so that its longer side is size pixels. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
