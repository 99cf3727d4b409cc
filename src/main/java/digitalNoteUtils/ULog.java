package digitalNoteUtils;

import android.util.Log;

/**
 * Logging for the pen layer. The tag may be any object: a String is used as it is, anything else
 * by its class name. A null message is logged as "null".
 */
public class ULog {

    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        // A null tag is logged under the fixed tag "ULog", so callers may pass null.
        return tag == null ? "ULog" : tag.getClass().getSimpleName();
    }

    /**
     * Each level only forwards to android.util.Log, using the same tag rule.
     */
    public static void i(Object tag, String message) {
        Log.i(tag(tag), String.valueOf(message));
    }

    public static void d(Object tag, String message) {
        Log.d(tag(tag), String.valueOf(message));
    }

    public static void w(Object tag, String message) {
        Log.w(tag(tag), String.valueOf(message));
    }

    public static void e(Object tag, String message) {
        Log.e(tag(tag), String.valueOf(message));
    }
}
