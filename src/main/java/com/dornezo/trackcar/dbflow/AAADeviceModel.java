/*
 * Maps to a DBFlow table keyed by the IMEI, so saving a model whose IMEI is already stored updates
 * that row instead of adding one. Screens read the whole table through BaseFragment, pick the
 * current device by matching the IMEI saved on AAAUserModel, and read the last-reported columns to
 * show its latest state. The boxed columns can be null when nothing was reported, which is why the
 * home screen checks lastGpsTime before showing it.
 */
package com.dornezo.trackcar.dbflow;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A device of the logged-in user with its last reported state. tId (a history point's number on
 * the tracking screens) and selected (shown on the monitor; every device starts shown) are not
 * stored.
 */
@Table
public class AAADeviceModel extends BaseModel {
    /**
     * Must be set on every row: BaseFragment.getTrackDeviceModel and the device list call equals
     * on it for each device.
     */
    @PrimaryKey
    private String deviceImei;
    /**
     * May be empty; the device list row and the home screen then show the IMEI in its place.
     */
    @Column
    private String deviceName;
    @Column
    private int deviceType;
    /**
     * Loaded by Glide on the home screen, which shows the default pigeon marker while loading and
     * when the load fails.
     */
    @Column
    private String headPic;
    @Column
    private Double lastLatitude;
    @Column
    private Double lastLongitude;
    /**
     * Kept as the server's string; the home screen prints it unchanged, or an empty string when it
     * is null.
     */
    @Column
    private String lastGpsTime;
    @Column
    private Double lastSpeed;
    @Column
    private Long lastMotionStatus;
    @Column
    private String lastDeviceVol;
    @Column
    private Double heading;
    @Column
    private Double odometer;
    /**
     * Primitive, so an unset value reads false and the home screen shows the device as offline.
     */
    @Column
    private boolean onlineStatus;
    @Column
    private Integer engineStatus;
    @Column
    private Integer airConditionStatus;
    @Column
    private Integer doorStatus;
    @Column
    private Integer headlightStatus;
    @Column
    private Integer lastLocationType;
    @Column
    private String weather;
    @Column
    private String lastLocationTime;
    @Column
    private String lastPositionDesc;
    /**
     * Not a column, so its value is lost whenever the device is read back from the table.
     */
    private transient int tId;
    /**
     * Starts true on every new instance, including each row read back from the table; the device
     * list overwrites it so only the current device stays true there.
     */
    private transient boolean selected = true;

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getHeadPic() {
        return headPic;
    }

    public Double getLastLatitude() {
        return lastLatitude;
    }

    public void setLastLatitude(Double lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public Double getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(Double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public String getLastGpsTime() {
        return lastGpsTime;
    }

    public void setLastGpsTime(String lastGpsTime) {
        this.lastGpsTime = lastGpsTime;
    }

    public Double getLastSpeed() {
        return lastSpeed;
    }

    public void setLastSpeed(Double lastSpeed) {
        this.lastSpeed = lastSpeed;
    }

    public Long getLastMotionStatus() {
        return lastMotionStatus;
    }

    public void setLastMotionStatus(Long lastMotionStatus) {
        this.lastMotionStatus = lastMotionStatus;
    }

    public String getLastDeviceVol() {
        return lastDeviceVol;
    }

    public void setLastDeviceVol(String lastDeviceVol) {
        this.lastDeviceVol = lastDeviceVol;
    }

    public Double getHeading() {
        return heading;
    }

    public void setHeading(Double heading) {
        this.heading = heading;
    }

    public Double getOdometer() {
        return odometer;
    }

    public void setOdometer(Double odometer) {
        this.odometer = odometer;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Integer getEngineStatus() {
        return engineStatus;
    }

    public void setEngineStatus(Integer engineStatus) {
        this.engineStatus = engineStatus;
    }

    public Integer getAirConditionStatus() {
        return airConditionStatus;
    }

    public void setAirConditionStatus(Integer airConditionStatus) {
        this.airConditionStatus = airConditionStatus;
    }

    public Integer getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(Integer doorStatus) {
        this.doorStatus = doorStatus;
    }

    public Integer getHeadlightStatus() {
        return headlightStatus;
    }

    public void setHeadlightStatus(Integer headlightStatus) {
        this.headlightStatus = headlightStatus;
    }

    public Integer getLastLocationType() {
        return lastLocationType;
    }

    public void setLastLocationType(Integer lastLocationType) {
        this.lastLocationType = lastLocationType;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getLastLocationTime() {
        return lastLocationTime;
    }

    public void setLastLocationTime(String lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    public String getLastPositionDesc() {
        return lastPositionDesc;
    }

    public int getTId() {
        return tId;
    }

    public void setTId(int tId) {
        this.tId = tId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
