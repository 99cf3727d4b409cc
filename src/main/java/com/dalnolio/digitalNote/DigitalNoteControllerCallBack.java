/*
 * Listener base class for controller events, reached by the controller through owner.callback.
 * ControllerServiceCallBack also calls onConnectStatusChanged directly, on whichever thread
 * delivers the service event.
 */
package com.dalnolio.digitalNote;

/**
 * Every method is an empty default; subclasses override only the events they need. These are
 * invoked from ControllerHandler on the handler thread, except onUploadStatusNotify, which
 * comes from the Timer thread.
 */
public class DigitalNoteControllerCallBack {
    private boolean connectStatusReady;

    public DigitalNoteControllerCallBack() {
        connectStatusReady = false;
    }

    public void getButtonCallback(String buttonInfo) {
    }

    public void getFileTransferedDateTime(String dateStr) {
    }

    public void getPageNumberCallback(int pageNumbers) {
    }

    public void getRealTimeXYP(int x, int y, int p) {
    }

    public void getTransferFileTotalSize(String fileTotalSize) {
    }

    public void isRealTimeModel() {
    }

    public void isUploadModel() {
    }

    public void onBLEVersionRead(String BLEVersion) {
    }

    /**
     * isCharging is true only when the handler's message had arg2 == 1.
     */
    public void onBatteryStateRead(int power, boolean isCharging) {
    }

    public void onConnectStatusChanged(String status) {
    }

    public void onDeviceTimeNotify(int time) {
    }

    public void onDrawPointNotify() {
    }

    /**
     * A count of -1 is sent by message NO_FILE_TO_TRANSFER.
     */
    public void onFileCountNotify(int fileCount) {
    }

    public void onFileEncryptionNotify(boolean isTrue) {
    }

    /**
     * True only when the handler's message had arg1 == 1.
     */
    public void onFileTransferResult(boolean transferResult) {
    }

    public void onGetDeviceName(String deviceName) {
    }

    public void onMCUVersionRead(String MCUVersion) {
    }

    public void onQuerySnNumber(String sn) {
    }

    /**
     * True when the handler's message had arg1 == 0.
     */
    public void onSetDigitalNoteTimeStatus(boolean setTimeStatus) {
    }

    public void onSetNameStatus(boolean isSetNameStatusReady) {
    }

    /**
     * speed is the byte count received since the previous one-second tick. percent is truncated to
     * a whole number and capped at 90. percent and totalSize are both -1 while the total size is
     * not above zero.
     */
    public void onUploadStatusNotify(float speed, float percent, float totalSize) {
    }

    public void onUploadStatusResult(double usedTime, float fileSize, float speed) {
    }

    public void queryFileEncryptionStatusNotify(boolean isTrue) {
    }

    public void queryUSBStates(boolean usbStatus) {
    }

    public void uploadModelwithPointArray(int[] xPoints, int[] yPoints, int[] pressures, int noteIndex) {
    }
}
