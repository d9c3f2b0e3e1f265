/*
 * Stores the user row that BaseFragment reads with querySingle; switching devices rewrites
 * deviceImei and saves it, and a null or unmatched IMEI makes the screens fall back to the first
 * stored device.
 */
package com.dornezo.trackcar.dbflow;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The logged-in user and the IMEI of the device the screens follow.
 */
@Table
public class AAAUserModel extends BaseModel {
    @PrimaryKey
    private Long userId;
    @Column
    private String deviceImei;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }
}
