/*
 * Source-only annotation holding two channel counts: one is 1 and two is 2.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AudioChannels {
  int one = 1;
  int two = 2;
}
