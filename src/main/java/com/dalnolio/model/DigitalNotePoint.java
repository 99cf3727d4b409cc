package com.dalnolio.model;

/**
 * One pen sample: position and pressure.
 */
public class DigitalNotePoint {

    /**
     * Final and package-private: set once here, read only within this package.
     */
    final int x;
    final int y;
    final int p;

    public DigitalNotePoint(int x, int y, int p) {
        this.x = x;
        this.y = y;
        this.p = p;
    }
}
