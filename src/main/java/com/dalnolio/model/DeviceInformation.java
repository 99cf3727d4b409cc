package com.dalnolio.model;

/**
 * What the pen reports about itself: its ID, as hex digits.
 */
public class DeviceInformation {

    /**
     * Kept exactly as passed in; nothing here checks its format.
     */
    private String deviceID;

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
