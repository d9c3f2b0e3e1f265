/*
 * Drives MainActivity under Robolectric through the Home, Monitor and Devices tabs and then the
 * tracking page, printing what each screen shows instead of asserting. After each click,
 * Fixture.settle runs before the screen is read. The fixture is closed by try-with-resources even
 * if a step throws.
 */
package com.dornezo.trackcar;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -B test -Dtest=AppStart`, with -Dlocale=zh for the Gaode (AMap) screens. Robolectric
 * is the host: the tracking server stand-in serves today's sample data, the phone has a position,
 * and MainActivity runs; this prints what each tab and the tracking page show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Qualifiers are set before the activity is built, so the given locale applies to
        // everything it inflates. Without the property, the default configuration stays.
        if (System.getProperty("locale") != null) {
            org.robolectric.RuntimeEnvironment.setQualifiers(System.getProperty("locale"));
        }
        try (Fixture fixture = new Fixture()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fixture.settle();
            print("Home", Fixture.tab(activity, 0));
            activity.findViewById(R.id.tab_monitor).performClick();
            Fixture.settle();
            print("Monitor", Fixture.tab(activity, 1));
            activity.findViewById(R.id.tab_devices).performClick();
            Fixture.settle();
            print("Devices", Fixture.tab(activity, 2));
            // Home is shown again before its first item is tapped. The page that tap opens is read
            // from page_container, not from a tab.
            activity.findViewById(R.id.tab_home).performClick();
            Fixture.settle();
            Fixture.tab(activity, 0).getView().findViewById(R.id.first).performClick();
            Fixture.settle();
            print("Tracking page", activity.getSupportFragmentManager().findFragmentById(R.id.page_container));
        }
    }

    private static void print(String name, Fragment fragment) {
        System.out.println("== " + name + " (" + fragment.getClass().getSimpleName() + ")");
        // A null result means the fragment has no map, and the map line is skipped. Otherwise
        // index 0 counts markers and index 1 counts polylines.
        int[] counts = Fixture.mapCounts(fragment);
        if (counts != null) {
            System.out.println("  map: " + counts[0] + " markers, " + counts[1] + " polylines");
        }
        dump(fragment.getView());
    }

    private static void dump(View view) {
        // A view that is not visible is skipped along with all its children, so hidden texts never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts print, one per line, with inner line breaks shown as " | ". For
        // example, "A\nB" prints as "  A | B".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        // Children are walked depth-first in layout order, so the output follows the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
