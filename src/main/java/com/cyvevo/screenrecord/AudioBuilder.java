package com.cyvevo.screenrecord;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Mutable settings for AAC encoding; AudioConfig reads these fields directly, so changes after
 * create() still affect it.
 */
public class AudioBuilder {

	/**
	 * Every AudioConfig uses this software encoder name regardless of the other settings.
	 */
	static final String codecName = "OMX.google.aac.encoder";
	String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
	/**
	 * Defaults: 80 kbit/s, 44.1 kHz mono, AAC Main profile.
	 */
	int bitRate = 80000;
	int sampleRate = 44100;
	int channelCount = 1;
	int profile = MediaCodecInfo.CodecProfileLevel.AACObjectMain;

	/**
	 * 设置音频比特率
	 * 
	 * @param bitRate
	 *            比特率
	 */
	public AudioBuilder setAudioBitrate(int bitRate) {
		this.bitRate = bitRate;
		return this;
	}

	/**
	 * 设置音频采样率
	 * 
	 * @param sampleRate
	 *            采样率
	 */
	public AudioBuilder setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		return this;
	}

	/**
	 * 设置音频声道
	 * 
	 * @param channelCount
	 *            声道
	 */
	public AudioBuilder setChannelCount(int channelCount) {
		this.channelCount = channelCount;
		return this;
	}

	/**
	 * 设置AAC配置
	 *
	 * @param profile
	 *            {@link MediaCodecInfo.CodecProfileLevel#AACObjectLC} 低复杂度
	 *            {@link MediaCodecInfo.CodecProfileLevel#AACObjectMain} 主配置
	 *            {@link MediaCodecInfo.CodecProfileLevel#AACObjectSSR} 可变采样率
	 *            {@link MediaCodecInfo.CodecProfileLevel#AACObjectLTP} 长时预测
	 *            {@link MediaCodecInfo.CodecProfileLevel#AACObjectLD} 低延迟
	 *            {@link MediaCodecInfo.CodecProfileLevel#AACObjectHE}
	 */
	public AudioBuilder setAACprofile(int profile) {
		this.profile = profile;
		return this;
	}

	/**
	 * 获取音频构建对象
	 * 
	 * @return 音频构建对象
	 */
	public AudioConfig create() {
		return new AudioConfig(this);
	}
}
