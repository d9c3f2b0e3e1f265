package com.dornezo.trackcar.utils;

import android.content.Context;

import com.dornezo.trackcar.R;

import java.util.Locale;

/**
 * Texts of speed, heading and distance for the map screens.
 */
public class AAAStringUtils {

    /** Speed in km/h with one decimal; no speed reads as 0. */
    public static String getSpeed(Double speed) {
        return String.format(Locale.ENGLISH, "%.1f km/h", speed == null ? 0d : speed);
    }

    /**
     * The compass direction nearest to a heading in degrees clockwise from north, from the
     * directions array (north first, eight of them); no heading gives an empty text.
     */
    public static String directionDescription(Context context, Double heading) {
        if (heading == null) {
            return "";
        }
        String[] directions = context.getResources().getStringArray(R.array.directions);
        long sector = Math.round(heading / (360.0 / directions.length));
        return directions[(int) Math.floorMod(sector, (long) directions.length)];
    }

    /** Metres below 1 km, else km with two decimals. */
    public static String getMapDistance(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        return String.format(Locale.ENGLISH, "%.2f km", metres / 1000.0);
    }
}
