package com.cyvevo.screenrecord;

import java.io.IOException;

/** Encoder interface for the media data. */
interface Encoder {

    /** Initializes the encoder. */
    void prepare() throws IOException;

    /** Stops the encoder. */
    void stop();

    /** Releases the resources. */
    void release();

    /* Callback for encoder errors. */
    interface Callback {
        /**
         * Receives the encoder that failed so one callback can serve several encoders.
         */
        void onError(Encoder encoder, Exception exception);
    }
}
