package elvitec.com.noteandmotion.tools;

import android.content.Context;

/**
 * dp to pixel conversion for the current screen.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
