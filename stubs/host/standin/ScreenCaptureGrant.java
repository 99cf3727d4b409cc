/*
 * Stand-in for the system's screen-capture grant (for tests and runs, not compiled into the app).
 * Robolectric has no screen-capture service: this is the projection token that the system's
 * consent dialog hands back in its result Intent, so MediaProjectionManager.getMediaProjection
 * can build a MediaProjection from it. It projects video and audio and remembers whether it was
 * stopped.
 */
package standin;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;

public class ScreenCaptureGrant extends IMediaProjection.Stub {

    private static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private volatile boolean stopped;

    /** The result Intent of the system's consent dialog, granting this projection. */
    public Intent resultIntent() {
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_MEDIA_PROJECTION, this);
        return new Intent().putExtras(extras);
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
    }

    /**
     * stop only sets the flag and calls no callback's onStop, unlike the system's projection,
     * which tells its callbacks when it ends.
     */
    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        return !stopped;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
