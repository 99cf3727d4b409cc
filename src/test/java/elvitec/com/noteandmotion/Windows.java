package elvitec.com.noteandmotion;

import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.List;

/** Finds views in the windows on screen (popups and dialogs included), the newest first. */
public final class Windows {

    private Windows() {
    }

    public static View find(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Walks from the last window added to the first, so a popup or dialog over the activity
        // wins over an older window that holds the same id. Hidden views are skipped.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows " + id);
    }
}
