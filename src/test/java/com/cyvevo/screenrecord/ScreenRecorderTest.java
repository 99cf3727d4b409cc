/*
 * Runs one ScreenRecorder session under Robolectric, using a MediaProjection obtained with the
 * result intent of a ScreenCaptureGrant. An OnScreenRecordListener records each event as a string,
 * and the test thread polls that list. It checks the order start, recording, then a stop with no
 * error, a non-empty output file, and that the grant reports stopped after quit().
 */
package com.cyvevo.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ScreenCaptureGrant;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    /** Robolectric's codec and muxer shadows let frames through, so the recorder runs whole. */
    @Test
    public void startAndQuitReportToTheListener() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ScreenCaptureGrant grant = new ScreenCaptureGrant();
        // The projection comes from the system service with RESULT_OK and the grant's intent, and
        // the grant is asked isStopped() at the end, after quit().
        MediaProjection projection = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, grant.resultIntent());
        File file = new File(app.getCacheDir(), "segment.mp4");
        // CopyOnWriteArrayList lets the polling loops read events added from other threads without
        // locking.
        final List<String> events = new CopyOnWriteArrayList<>();
        ScreenRecorder recorder = new ScreenRecorder(VideoConfig.builder().create(), AudioConfig.builder().create(), 1,
                projection, file.getAbsolutePath());
        recorder.setScreenRecordListener(new OnScreenRecordListener() {
            @Override
            public void onRecordStart() {
                events.add("start");
            }

            @Override
            public void onRecordStop(Throwable throwable) {
                // A normal stop passes a null Throwable, so string concatenation gives "stop
                // null", which is the value the final assertion expects.
                events.add("stop " + throwable);
            }

            @Override
            public void onRecording(long timeInSec) {
                events.add("recording");
            }
        });
        recorder.start();
        // One 5-second deadline covers both waits, so the first frame and the stop must both
        // arrive within 5 s of start.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("recording")) {
            assertTrue("no frames", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        recorder.quit();
        // Only the last event is tested, because more "recording" events may still arrive after
        // quit() and before the stop. The list is non-empty here because the first loop found
        // "recording".
        while (!events.get(events.size() - 1).startsWith("stop")) {
            assertTrue("not stopped", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals("start", events.get(0));
        assertEquals("stop null", events.get(events.size() - 1));
        assertTrue(file.length() > 0);
        assertTrue(grant.isStopped());
    }
}
