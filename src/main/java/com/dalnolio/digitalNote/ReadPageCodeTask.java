/*
 * Runnable that, when run, passes QUERY_PAGE_CODE to owner.setSchedule; it keeps no state besides
 * the controller.
 */
package com.dalnolio.digitalNote;

class ReadPageCodeTask implements Runnable {

    final DigitalNoteController owner;

    ReadPageCodeTask(final DigitalNoteController controller)
    {
        owner = controller;
    }

    public void run() {
        owner.setSchedule("QUERY_PAGE_CODE");
    }
}
