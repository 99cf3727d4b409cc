/*
 * Empty annotation that the compiler discards, since its retention is source only.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AACProfile {
}
