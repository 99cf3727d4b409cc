/*
 * Turns builder settings into the video encoder's MediaFormat. The constructor splits the
 * resolution into width and height once, and toFormat() combines them with the builder's mime
 * type, bit rate, frame rate and key-frame interval for surface input.
 */
package com.cyvevo.screenrecord;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.cyvevo.screenrecord.annotations.Resolution;
import com.cyvevo.screenrecord.annotations.VideoBitRate;
import com.cyvevo.screenrecord.annotations.VideoEncode;

/**
 * 视频编码配置
 */
public class VideoConfig {

	/** Settings for H.264 encoding; the defaults are 1280x720 at 1.2 Mbit/s, 30 frames a second. */
	public static class Builder {
		String codecName = VideoEncode.H264;
		String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
		String resolution = Resolution.R1280x720;
		int bitRate = VideoBitRate.bit1200;
		int frameRate = 30;
		int iFrameInterval = 1;

		public VideoConfig create() {
			return new VideoConfig(this);
		}
	}

	/**
	 * The builder is kept, not copied, so later changes to it alter the codec name and format but
	 * not width and height.
	 */
	private final Builder builder;
	private final int width;
	private final int height;

	VideoConfig(Builder builder) {
		this.builder = builder;
		// The resolution must be two integers joined by "x": "1280x720" gives 1280 and 720, and
		// any other form throws here.
		String[] size = builder.resolution.split("x");
		width = Integer.parseInt(size[0]);
		height = Integer.parseInt(size[1]);
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getCodecName() {
		return builder.codecName;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The video format, its frames taken from a surface. */
	MediaFormat toFormat() {
		MediaFormat format = MediaFormat.createVideoFormat(builder.mimeType, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, builder.bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, builder.frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, builder.iFrameInterval);
		return format;
	}
}
