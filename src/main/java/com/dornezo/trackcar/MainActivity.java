package com.dornezo.trackcar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dornezo.trackcar.ui.fragment.AAADeviceListFragment;
import com.dornezo.trackcar.ui.fragment.AAAHomeFragment;
import com.dornezo.trackcar.ui.fragment.AAAMonitorFragment;
import com.dornezo.trackcar.ui.fragment.AAAMonitorGoogleFragment;
import com.dornezo.trackcar.ui.fragment.AAATrackingFragment;
import com.dornezo.trackcar.ui.fragment.AAATrackingGoogleFragment;

import java.util.Locale;

/**
 * The three tabs, Home, Monitor and Devices, under a plain bottom bar. The tabs are added once and
 * shown or hidden, so that each stays alive and hears device switches; a page opened from a tab
 * goes over them, and back closes it.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_monitor, R.id.tab_devices};
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];

    /** Gaode (AMap) maps where the device's language is Chinese, Google maps elsewhere. */
    public static boolean useAMap(Context context) {
        return Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static Fragment newTrackingPage(Context context) {
        return useAMap(context) ? new AAATrackingFragment() : new AAATrackingGoogleFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = manager.findFragmentByTag("tab" + i);
            if (tabs[i] == null) {
                tabs[i] = i == 0 ? new AAAHomeFragment() : i == 1 ? (useAMap(this) ? new AAAMonitorFragment() : new AAAMonitorGoogleFragment()) : new AAADeviceListFragment();
                transaction.add(R.id.tab_container, tabs[i], "tab" + i);
            }
            findViewById(TAB_IDS[i]).setOnClickListener(this);
        }
        transaction.commit();
        showTab(0);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (view.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commit();
    }

    public void openPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().add(R.id.page_container, page).addToBackStack(null).commit();
    }

    /** The screens ask for location through this activity with code 10003; its answer is theirs. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10003) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
