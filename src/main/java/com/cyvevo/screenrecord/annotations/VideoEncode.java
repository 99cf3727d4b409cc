/*
 * Source-only annotation holding two encoder component names as compile-time string constants.
 */
package com.cyvevo.screenrecord.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoEncode {
  String H264 = "OMX.google.h264.encoder";
  String IMG_TOPAZ = "OMX.IMG.TOPAZ.VIDEO.Encoder";
}
