package com.dalnolio.digitalNote;

/**
 * Posted to run later; it sends CONNECTION_CONFIRM_COMPLETE to mHandler.
 */
class ConnectionConfirmTask implements Runnable {

    final DigitalNoteController owner;

    ConnectionConfirmTask(final DigitalNoteController controller)
    {
        owner = controller;
    }

    /**
     * This runs on its own thread, and the message is then handled on mHandler's looper, where
     * ControllerHandler has no case for it.
     */
    public void run() {
        owner.mHandler.sendEmptyMessage(DigitalNoteController.CONNECTION_CONFIRM_COMPLETE);
    }
}
