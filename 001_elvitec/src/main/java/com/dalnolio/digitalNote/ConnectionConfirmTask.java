package com.dalnolio.digitalNote;

/**
 * Posted to run later; it sends message 1028 to mHandler.
 */
class ConnectionConfirmTask implements Runnable {

    final DigitalNoteController owner;

    ConnectionConfirmTask(final DigitalNoteController controller)
    {
        super();
        owner = controller;
    }

    public void run() {
        owner.mHandler.sendEmptyMessage(1028);
    }
}
