package com.dornezo.trackcar.bean;

/**
 * A reply of the tracking server: its code, its data, and the request it answers as JSON, so that
 * a handler can tell which device the reply is for.
 */
public class AAABaseResponseBean {
    private int code;
    private Object data;
    private String requestObject;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getRequestObject() {
        return requestObject;
    }

    public void setRequestObject(String requestObject) {
        this.requestObject = requestObject;
    }
}
