/*
 * Checks the Home tab against the login the fixture saved, whose current device is CAR. The first
 * test only launches and reads the tab state. The second reads the device labels, then switches
 * the current device by rewriting the saved user and posting an event. It ends by opening the
 * tracking page from Home and closing it again. Views are read through the text helper, which
 * other test classes also use.
 */
package com.dornezo.trackcar;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.trackcar.bean.PostMessage;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.dornezo.trackcar.ui.fragment.AAAHomeFragment;
import com.dornezo.trackcar.ui.fragment.AAATrackingGoogleFragment;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start opens on Home, and Home shows and follows the current device. */
public class HomeTest extends AppTestCase {
    @Test
    public void startOpensOnHomeWithTheCurrentDevice() {
        MainActivity activity = fixture.launch();
        Fragment home = Fixture.tab(activity, 0);
        assertTrue(home instanceof AAAHomeFragment);
        // Tab 0 is visible while tabs 1 and 2, found by their tags, stay hidden.
        assertTrue(home.isVisible() && Fixture.tab(activity, 1).isHidden() && Fixture.tab(activity, 2).isHidden());
        assertTrue(activity.findViewById(R.id.tab_home).isSelected());
        assertEquals("Car A", text(home, R.id.tv_nickname));
    }

    @Test
    public void homeShowsTheDeviceFollowsASwitchAndOpensTracking() {
        MainActivity activity = fixture.launch();
        Fragment home = Fixture.tab(activity, 0);
        assertEquals("IMEI: " + Fixture.CAR, text(home, R.id.tv_imei));
        // Every log the fixture writes reports onlineStatus true, so the status line begins with
        // Online.
        assertTrue(text(home, R.id.tv_information).startsWith("Online"));
        assertNotNull(((ImageView) home.getView().findViewById(R.id.iv_headPortrait)).getDrawable());

        AAAUserModel user = SQLite.select().from(AAAUserModel.class).querySingle();
        user.setDeviceImei(Fixture.CAR2);
        user.save();
        // No looper idle follows the post, so Home's nickname must already have changed by the
        // time post returns.
        EventBus.getDefault().post(new PostMessage(101));
        // A device without a name shows its IMEI.
        assertEquals(Fixture.CAR2, text(home, R.id.tv_nickname));

        // The second entry is hidden for this device; the first entry opens the tracking page into
        // page_container.
        assertEquals(View.GONE, home.getView().findViewById(R.id.second).getVisibility());
        home.getView().findViewById(R.id.first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof AAATrackingGoogleFragment);
        // The title's back arrow closes the page.
        ((ViewGroup) ((ViewGroup) page.getView()).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the back arrow is pressed, the container holds no fragment at all.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.page_container));
    }

    /**
     * Casts the found view to TextView, so an id of another view type fails with a
     * ClassCastException.
     */
    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
