package com.dornezo.trackcar.bean;

/**
 * A request to the tracking server; the fields a request does not need stay null.
 */
public class AAARequestBean {
    private Long userId;
    private String deviceImei;
    private String startTime;
    private String endTime;
    private Long logId;
    private Integer pageSize;

    public AAARequestBean(Long userId, String deviceImei) {
        this.userId = userId;
        this.deviceImei = deviceImei;
    }

    public AAARequestBean track(String startTime, String endTime, long logId, int pageSize) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.logId = logId;
        this.pageSize = pageSize;
        return this;
    }

    public String getDeviceImei() {
        return deviceImei;
    }
}
