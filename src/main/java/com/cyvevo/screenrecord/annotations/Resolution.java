/*
 * Source-only annotation holding three resolution strings, each equal to its constant's name
 * without the leading R.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Resolution {
    String R1280x720 = "1280x720";
    String R1920x1080 = "1920x1080";
    String R720x480 = "720x480";
}
