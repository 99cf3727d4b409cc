package com.cyvevo.screenrecord;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/** Encoder for the screen: it takes its frames from an input surface. */
class VideoEncoder extends BaseEncoder {

	private final VideoConfig mConfig;
	private Surface mSurface;

	VideoEncoder(VideoConfig config) {
		super(config.getCodecName());
		mConfig = config;
	}

	@Override
	protected MediaFormat createMediaFormat() {
		return mConfig.toFormat();
	}

	@Override
	protected void onEncoderConfigured(MediaCodec encoder) {
		// The input surface must be made after configure and before start. BaseEncoder calls this
		// hook in exactly that gap.
		mSurface = encoder.createInputSurface();
	}

	/** The surface the screen is drawn into; valid after prepare(). */
	Surface getInputSurface() {
		return mSurface;
	}

	@Override
	public void release() {
		if (mSurface != null) {
			// The surface is released before the codec it feeds.
			mSurface.release();
			mSurface = null;
		}
		super.release();
	}
}
