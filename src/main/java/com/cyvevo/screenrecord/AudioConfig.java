/*
 * Holds a reference to an AudioBuilder and reads its fields on every call, so setter calls made on
 * that builder after create() still change what the getters and toFormat return. toFormat turns
 * those fields into an AAC MediaFormat for AudioEncoder.
 */
package com.cyvevo.screenrecord;

import android.media.MediaFormat;

/**
 * 音频编码配置
 */
public class AudioConfig {

	/** 音频配置对象 */
	private AudioBuilder builder;
	
	public String getCodecName() {
		return AudioBuilder.codecName;
	}

	public int getChannelCount() {
		return builder.channelCount;
	}

	public int getSimpleRate() {
		return builder.sampleRate;
	}

	/**
	 * 构建音频采集对象
	 * 
	 * @param builder
	 *            音频建造对象设置配置参数
	 */
	public AudioConfig(AudioBuilder builder) {
		this.builder = builder;
	}

	/**
	 * 创建编码配置生成器
	 * 
	 * @return 音频编码配置生成器对象
	 */
	public static AudioBuilder builder() {
		return new AudioBuilder();
	}

	/**
	 * 配置转换为音频格式
	 * 
	 * @return 音频格式
	 */
	MediaFormat toFormat() {
		// The builder is null only when the public constructor was given null, and that shows up
		// here rather than at construction.
		if(builder==null)
			throw new NullPointerException("音频构建参数不能为空");
			
		MediaFormat mediaFormat = MediaFormat.createAudioFormat(builder.mimeType,
				builder.sampleRate,builder.channelCount);
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, builder.profile);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, builder.bitRate);

		return mediaFormat;
	}

}
