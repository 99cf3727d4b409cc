package com.cyvevo.screenrecord;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import java.io.IOException;
import java.util.Objects;

/**
 * An encoder around a MediaCodec chosen by name. It runs in asynchronous mode: prepare() must be
 * called on a thread with a Looper, which then receives the buffer events and errors.
 */
abstract class BaseEncoder implements Encoder {

	/** Buffer events of the encoder, besides its errors; one that throws is reported to onError. */
	static abstract class Callback implements Encoder.Callback {
		void onInputBufferAvailable(BaseEncoder encoder, int index) {
		}

		void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format) {
		}

		void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info) {
		}
	}

	private final String mCodecName;
	private MediaCodec mEncoder;
	private Callback mCallback;

	BaseEncoder(String codecName) {
		this.mCodecName = codecName;
	}

	void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/** The format the codec is configured with. */
	protected abstract MediaFormat createMediaFormat();

	/** Called after configure and before start, for instance to create an input surface. */
	protected void onEncoderConfigured(MediaCodec encoder) {
	}

	@Override
	public void prepare() throws IOException {
		if (Looper.myLooper() == null) {
			throw new IllegalStateException("prepare() needs a thread with a Looper");
		}
		if (mEncoder != null) {
			throw new IllegalStateException("prepared encoder");
		}
		MediaFormat format = createMediaFormat();
		// The codec is stored before the callback and configure steps so that release() can still
		// free it if one of them throws.
		MediaCodec encoder = MediaCodec.createByCodecName(mCodecName);
		mEncoder = encoder;
		if (mCallback != null) {
			// Setting the callback before configure puts the codec in asynchronous mode, with
			// events delivered on this thread's Looper. Without a callback, no buffer events reach
			// anyone.
			encoder.setCallback(new MediaCodec.Callback() {
				@Override
				public void onInputBufferAvailable(MediaCodec codec, final int index) {
					dispatch(() -> mCallback.onInputBufferAvailable(BaseEncoder.this, index));
				}

				@Override
				public void onOutputBufferAvailable(MediaCodec codec, final int index, final MediaCodec.BufferInfo info) {
					dispatch(() -> mCallback.onOutputBufferAvailable(BaseEncoder.this, index, info));
				}

				@Override
				public void onError(MediaCodec codec, MediaCodec.CodecException e) {
					// Codec errors go straight to onError and are not wrapped by dispatch.
					mCallback.onError(BaseEncoder.this, e);
				}

				@Override
				public void onOutputFormatChanged(MediaCodec codec, final MediaFormat format) {
					dispatch(() -> mCallback.onOutputFormatChanged(BaseEncoder.this, format));
				}
			});
		}
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		onEncoderConfigured(encoder);
		encoder.start();
	}

	/** Hands a buffer event to the callback; a failure handling it is the encoder's error. */
	private void dispatch(Runnable event) {
		try {
			event.run();
		} catch (RuntimeException e) {
			mCallback.onError(this, e);
		}
	}

	/** The running codec; prepare() must have been called. */
	protected final MediaCodec getEncoder() {
		return Objects.requireNonNull(mEncoder, "doesn't prepare()");
	}

	@Override
	public void stop() {
		if (mEncoder != null) {
			// The codec stays assigned after stop, so release() is still needed, and prepare()
			// still refuses to run.
			mEncoder.stop();
		}
	}

	@Override
	public void release() {
		if (mEncoder != null) {
			mEncoder.release();
			mEncoder = null;
		}
	}
}
