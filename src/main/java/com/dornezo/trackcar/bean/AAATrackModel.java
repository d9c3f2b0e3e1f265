/*
 * Holds one history row as read from a page of the server's list reply; the boxed fields stay null
 * when the reply leaves them out, so callers must check before unboxing. Only some fields have
 * setters, so a screen can overwrite the device, position, motion status, voltage, location type
 * and weather, while the log id, both times, heading, ACC status and online flag stay as read.
 */
package com.dornezo.trackcar.bean;

/**
 * One logged position of a device, as the tracking server pages them.
 */
public class AAATrackModel {
    private Long logId;
    private String deviceImei;
    /**
     * Boxed, so a row without a position gives null here rather than 0.
     */
    private Double lat;
    private Double lng;
    private String gpsTime;
    private String logTime;
    private Double heading;
    private Long motionStatus;
    private String deviceVol;
    private Integer accStatus;
    /**
     * Unlike the other flags this is a primitive, so a missing value reads as false rather than
     * null.
     */
    private boolean onlineStatus;
    private Integer locationType;
    private String weather;

    public Long getLogId() {
        return logId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public String getLogTime() {
        return logTime;
    }

    public Double getHeading() {
        return heading;
    }

    public Long getMotionStatus() {
        return motionStatus;
    }

    public void setMotionStatus(Long motionStatus) {
        this.motionStatus = motionStatus;
    }

    public String getDeviceVol() {
        return deviceVol;
    }

    public void setDeviceVol(String deviceVol) {
        this.deviceVol = deviceVol;
    }

    public Integer getAccStatus() {
        return accStatus;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public Integer getLocationType() {
        return locationType;
    }

    public void setLocationType(Integer locationType) {
        this.locationType = locationType;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
