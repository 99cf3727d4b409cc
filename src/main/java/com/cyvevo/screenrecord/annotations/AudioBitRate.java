/*
 * Source-only annotation holding bit-rate constants, each the name's number times 1000; for
 * example, bit160 is 10000 * 16 = 160000.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AudioBitRate {
  int bit80 = 80000;
  int bit160 = 10000 * 16;
  int bit240 = 10000 * 24;
  int bit320 = 10000 * 32;
  int bit400 = 10000 * 40;
  int bit480 = 10000 * 48;
  int bit510 = 10000 * 51;
}
