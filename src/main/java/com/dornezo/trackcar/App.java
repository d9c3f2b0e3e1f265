/*
 * On process start, initialises DBFlow and then hands CarGpsRequestUtils the server URL read from
 * the string resources.
 */
package com.dornezo.trackcar;

import android.app.Application;

import com.dornezo.trackcar.utils.CarGpsRequestUtils;
import com.raizlabs.android.dbflow.config.FlowManager;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this);
        CarGpsRequestUtils.setServerUrl(getString(R.string.server_url));
    }
}
