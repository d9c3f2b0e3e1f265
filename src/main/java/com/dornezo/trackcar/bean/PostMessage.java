package com.dornezo.trackcar.bean;

/**
 * An EventBus message between screens; type 101 says the current device was switched.
 */
public class PostMessage {
    private final int type;

    public PostMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
