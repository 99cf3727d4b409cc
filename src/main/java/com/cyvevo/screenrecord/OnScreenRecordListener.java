package com.cyvevo.screenrecord;

/**
 * Recording lifecycle events; onRecordStop receives null when recording stopped without error.
 */
public interface OnScreenRecordListener {

    /**
     * on screen record started
     */
    void onRecordStart();

    /**
     * on screen record stopped
     *
     * @param throwable throwable if any error occurs
     */
    void onRecordStop(Throwable throwable);

    /**
     * 正在录制
     * @param timeInSec 已经录制的时间
     */
    void onRecording(long timeInSec);


}
