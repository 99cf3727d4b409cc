/*
 * Timer task that, on each tick, turns the upload bytes gathered since the last tick into a speed
 * and an estimated percentage, reports them through onUploadStatusNotify, and then clears the
 * gathered string. The file-transfer handlers keep its string and total size current through the
 * setters between ticks. run reads those fields, while the getters read the controller's shared
 * values instead.
 */
package com.dalnolio.digitalNote;

import java.util.TimerTask;

public class UploadStatusTask extends TimerTask {

    final DigitalNoteController owner;
    private int mUseTime;
    private float mPercentageOfUploadFile;
    private float mSpeedOfUploadFile;
    private String mSpeedOfUploadFileStr;
    private float mTotalSizeOfUploadFile;

    /**
     * This constructor leaves the hex string null, so setSpeedOfUploadFileStr must be called
     * before the first run, or length() throws NullPointerException.
     */
    public UploadStatusTask(final DigitalNoteController controller)
    {
        owner = controller;
        mUseTime = 0;
        mSpeedOfUploadFile = 0f;
        mPercentageOfUploadFile = 0f;
    }

    public UploadStatusTask(final DigitalNoteController controller, String speedOfUploadFileStr, int totalSizeOfUploadFile)
    {
        owner = controller;
        mUseTime = 0;
        mSpeedOfUploadFile = 0f;
        mPercentageOfUploadFile = 0f;
        this.mSpeedOfUploadFileStr = speedOfUploadFileStr;
        this.mTotalSizeOfUploadFile = totalSizeOfUploadFile;
    }

    public String getSpeedOfUploadFileStr() {
        return DigitalNoteController.speedOfUploadFileStr;
    }

    public int getTotalSizeOfUploadFile() {
        return owner.totalSizeOfUploadFile;
    }

    public void run() {
        // The hex string holds two characters per received byte
        this.mSpeedOfUploadFile = this.mSpeedOfUploadFileStr.length() / 2;
        float totalSize = this.mTotalSizeOfUploadFile;
        if(totalSize > 0 && this.mSpeedOfUploadFile > 0) {
            // The estimated duration is totalSize / 3 / speed ticks, and the percentage is elapsed
            // ticks over that. For example, with 5 ticks, a total of 3000 and a speed of 100: 3000
            // / 3 / 100 = 10 and 5 * 100 / 10 = 50.
            this.mPercentageOfUploadFile = (float) (this.mUseTime * 100.0) / (float) (totalSize / 3.0 / this.mSpeedOfUploadFile);
        }

        if(this.mTotalSizeOfUploadFile > 0f) {
            // The estimate is capped at 90, so this timer alone never reports completion.
            if(this.mPercentageOfUploadFile > 90f) {
                this.mPercentageOfUploadFile = 90f;
            }

            // The int cast drops the fraction, so 57.8 is reported as 57.
            owner.callback.onUploadStatusNotify(this.mSpeedOfUploadFile, (int) this.mPercentageOfUploadFile, this.mTotalSizeOfUploadFile);
        }
        else {
            owner.callback.onUploadStatusNotify(this.mSpeedOfUploadFile, -1f, -1f);
        }

        // Clearing both the local and the shared string makes the next tick count only bytes that
        // arrive after this one.
        ++this.mUseTime;
        this.mSpeedOfUploadFileStr = "";
        DigitalNoteController.speedOfUploadFileStr = "";
    }

    public void setSpeedOfUploadFileStr(String speedOfUploadFileStr) {
        this.mSpeedOfUploadFileStr = speedOfUploadFileStr;
    }

    public void setTotalSizeOfUploadFile(int totalSizeOfUploadFile) {
        this.mTotalSizeOfUploadFile = totalSizeOfUploadFile;
    }

}
