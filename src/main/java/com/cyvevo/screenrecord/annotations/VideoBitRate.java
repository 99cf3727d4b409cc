/*
 * Source-only annotation holding video bit-rate constants, each the name's number times 1000; for
 * example, bit450 is 450000 and bit10000 is 10000000.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoBitRate {
    int bit450 = 450000;
    int bit600 = 600000;
    int bit800 = 800000;
    int bit1200 = 1200000;
    int bit1600 = 1600000;
    int bit2000 = 2000000;
    int bit2500 = 2500000;
    int bit5000 = 5000000;
    int bit10000 = 10000000;
}
