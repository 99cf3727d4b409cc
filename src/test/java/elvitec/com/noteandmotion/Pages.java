package elvitec.com.noteandmotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import elvitec.com.noteandmotion.activity.BuildNewPageActivity;
import elvitec.com.noteandmotion.activity.LoginActivity;

/** Pages stored the way a user stores them: written with the finger on the new-page screen. */
public final class Pages {

    private Pages() {
    }

    /** "Try it" on the login screen: the main screen, shown. */
    public static ActivityController<MainActivity> tryIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "Try it" starts the main screen without an account.
        login.findViewById(R.id.tryMe_tv).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().visible();
        // Runs the work the main screen posted while starting, so callers see it settled.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the new-page screen from the main screen. */
    public static ActivityController<BuildNewPageActivity> newPage(MainActivity main) {
        main.findViewById(R.id.buildNewPage_iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildNewPageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BuildNewPageActivity.class, next).setup().visible();
    }

    /** Drags a finger across the view, from (x0, y0) to (x1, y1). */
    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves, each a tenth of the way, 10 ms apart. From x 20 to 120, each step is 10 px;
        // the up event comes at 120 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Writes a page of one stroke on the new-page screen and saves it; the main screen resumes. */
    public static void write(ActivityController<MainActivity> main, float offset) {
        ActivityController<BuildNewPageActivity> page = newPage(main.get());
        // The offset shifts the stroke across, so that pages written one after another differ.
        stroke(page.get().findViewById(R.id.canvas_pv), 20 + offset, 40, 120 + offset, 90);
        page.get().findViewById(R.id.save_iv).performClick();
        ShadowLooper.idleMainLooper();
        // The main screen reloads its list when it resumes.
        main.pause().resume();
    }
}
