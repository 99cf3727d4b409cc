/*
 * Source-only annotation holding sample-rate constants equal to the numbers in their names. They
 * are not sorted: rate12000 comes before rate11025.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AudioRate {
  int rate8000 = 8000;
  int rate12000 = 12000;
  int rate11025 = 11025;
  int rate16000 = 16000;
  int rate22050 = 22050;
  int rate24000 = 24000;
  int rate32000 = 32000;
  int rate44100 = 44100;
  int rate48000 = 48000;
}
