package com.dalnolio.digitalNote;

/**
 * Posted to run later; it sends message 1028 to mHandler.
 */
class DigitalNoteController$6 implements Runnable {

    final DigitalNoteController owner;

    DigitalNoteController$6(final DigitalNoteController controller)
    {
        super();
        owner = controller;
    }

    public void run() {
        owner.mHandler.sendEmptyMessage(1028);
    }
}
