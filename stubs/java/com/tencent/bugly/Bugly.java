/*
 * Stand-in for Bugly's crash reporting (com.tencent.bugly:crashreport_upgrade is served, but under
 * Robolectric it sends to its own server, which cannot be reached from here, and its crash
 * handler ends the whole test JVM on any uncaught exception). A crash-report service is not
 * rebuilt: init only keeps the settings it is given.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    private static String appId;

    public static synchronized void init(Context context, String appId, boolean isDebug,
                                         CrashReport.UserStrategy strategy) {
        Bugly.appId = appId;
    }
}
