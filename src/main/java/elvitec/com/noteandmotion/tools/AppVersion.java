/*
 * Looks up the app's own package and returns its versionName, or an empty string when the lookup
 * fails.
 */
package elvitec.com.noteandmotion.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the manifest names it.
 */
public class AppVersion {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
