/*
 * Gives BaseEncoder the codec name from AudioConfig at construction and builds its MediaFormat
 * from the same config when asked.
 */
package com.cyvevo.screenrecord;

import android.media.MediaFormat;

/** Encoder for the audio data. */
class AudioEncoder extends BaseEncoder {

	private final AudioConfig mConfig;

	AudioEncoder(AudioConfig config) {
		super(config.getCodecName());
		mConfig = config;
	}

	@Override
	protected MediaFormat createMediaFormat() {
		return mConfig.toFormat();
	}

}
