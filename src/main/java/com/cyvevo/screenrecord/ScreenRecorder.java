/*
 * Everything runs on one worker thread that start() creates. record() sets up the muxer, both
 * encoders, the AudioRecord and the virtual display. The encoders' buffer events then feed audio
 * in, add tracks and drain output into the muxer. Output is parked in mPending until both encoders
 * have reported their formats and the muxer is started. stop() sets mStopped first, which turns
 * every later event into a no-op, and quit() waits for the thread to end.
 */
package com.cyvevo.screenrecord;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Records the screen of a MediaProjection and the microphone into one mp4 file: the screen goes
 * through a virtual display into the video encoder's input surface, the microphone through
 * AudioRecord into the AAC encoder, and both encoders' output into a MediaMuxer. Everything runs
 * on the recorder's own thread; the listener hears onRecordStart when that thread starts,
 * onRecording with the seconds recorded, and onRecordStop once, with the error or null.
 */
public class ScreenRecorder {

	private static final String TAG = "ScreenRecorder";

	private final VideoConfig mVideoConfig;
	private final int mDpi;
	private final MediaProjection mProjection;
	private final String mDstPath;
	private final VideoEncoder mVideoEncoder;
	private final AudioEncoder mAudioEncoder;
	private final AudioConfig mAudioConfig;
	private OnScreenRecordListener mListener;

	private HandlerThread mWorker;
	private Handler mHandler;
	private AudioRecord mAudioRecord;
	private VirtualDisplay mVirtualDisplay;
	private MediaMuxer mMuxer;
	/**
	 * Stays -1 until that encoder's format is added; the muxer starts only once both track indexes
	 * are non-negative.
	 */
	private int mVideoTrack = -1;
	private int mAudioTrack = -1;
	private boolean mMuxerStarted = false;
	private boolean mStopped = false;
	/**
	 * Holds the first written sample's time, -1 until then; mReportedSec starts at -1 so that
	 * second 0 is reported too.
	 */
	private long mStartUs = -1;
	private long mReportedSec = -1;
	/** Output that arrives before the muxer has both tracks, as {encoder, index, info}. */
	private final LinkedList<Object[]> mPending = new LinkedList<>();

	public ScreenRecorder(VideoConfig video, AudioConfig audio, int dpi, MediaProjection projection, String dstPath) {
		mVideoConfig = video;
		mAudioConfig = audio;
		mDpi = dpi;
		mProjection = projection;
		mDstPath = dstPath;
		mVideoEncoder = new VideoEncoder(video);
		mAudioEncoder = new AudioEncoder(audio);
	}

	public void setScreenRecordListener(OnScreenRecordListener listener) {
		mListener = listener;
	}

	public void start() {
		// mWorker is never cleared, so a recorder records once; a second start() throws even after
		// quit().
		if (mWorker != null) {
			throw new IllegalStateException("already started");
		}
		mWorker = new HandlerThread(TAG);
		mWorker.start();
		mHandler = new Handler(mWorker.getLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
	}

	/**
	 * Stops the recording and returns once the file is closed, so the caller can use it; the
	 * listener hears onRecordStop before that.
	 */
	public final void quit() {
		// post returns false once the worker's looper is quitting, so quit() after stop() returns
		// without joining. Otherwise stop() runs on the worker, and its quitSafely is what lets
		// the join return.
		if (mHandler != null && mHandler.post(new Runnable() {
			@Override
			public void run() {
				stop(null);
			}
		})) {
			try {
				mWorker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record() {
		if (mListener != null) {
			mListener.onRecordStart();
		}
		try {
			// prepare() creates each codec on this looper thread, so the codec events arrive as
			// messages behind this one and none runs before record() has returned.
			BaseEncoder.Callback callback = new BaseEncoder.Callback() {
				@Override
				public void onError(Encoder encoder, Exception exception) {
					stop(exception);
				}

				@Override
				void onInputBufferAvailable(BaseEncoder encoder, int index) {
					// Only the audio encoder takes input buffers; the video encoder's frames come
					// in through its input surface.
					if (encoder == mAudioEncoder) {
						feedAudio(index);
					}
				}

				@Override
				void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format) {
					addTrack(encoder, format);
				}

				@Override
				void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info) {
					mPending.add(new Object[]{encoder, index, info});
					writePending();
				}
			};
			mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mVideoEncoder.setCallback(callback);
			mVideoEncoder.prepare();
			int channels = mAudioConfig.getChannelCount() == 2
					? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
			int size = AudioRecord.getMinBufferSize(mAudioConfig.getSimpleRate(), channels,
					AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least 4096 bytes, also when getMinBufferSize reports an error as a
			// negative size.
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioConfig.getSimpleRate(),
					channels, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
			mAudioRecord.startRecording();
			mAudioEncoder.setCallback(callback);
			mAudioEncoder.prepare();
			mProjection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					stop(null);
				}
			}, mHandler);
			// The display is created last because the input surface only exists after the video
			// encoder is prepared; from then on the screen's frames flow into it.
			mVirtualDisplay = mProjection.createVirtualDisplay(TAG + "-display", mVideoConfig.getWidth(),
					mVideoConfig.getHeight(), mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
					mVideoEncoder.getInputSurface(), null, null);
		} catch (Exception e) {
			// Any setup failure goes through stop(), which releases what was created and passes
			// the exception to onRecordStop.
			stop(e);
		}
	}

	private void feedAudio(int index) {
		// After stop() the codecs are released, so buffer events that were already queued must do
		// nothing.
		if (mStopped) {
			return;
		}
		MediaCodec codec = mAudioEncoder.getEncoder();
		ByteBuffer buffer = codec.getInputBuffer(index);
		int read = mAudioRecord.read(buffer, buffer.remaining());
		// A negative read, which is an error code, is queued as an empty buffer so the index still
		// goes back to the codec. Time stamps are monotonic microseconds: 5,000,000,000 ns gives
		// 5,000,000 µs.
		codec.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000, 0);
	}

	private void addTrack(BaseEncoder encoder, MediaFormat format) {
		if (mStopped) {
			return;
		}
		if (encoder == mVideoEncoder) {
			mVideoTrack = mMuxer.addTrack(format);
		} else {
			mAudioTrack = mMuxer.addTrack(format);
		}
		// MediaMuxer needs every track before start(), and writing needs a started muxer; the held
		// output is written right after.
		if (mVideoTrack >= 0 && mAudioTrack >= 0) {
			mMuxer.start();
			mMuxerStarted = true;
			writePending();
		}
	}

	private void writePending() {
		while (!mStopped && mMuxerStarted && !mPending.isEmpty()) {
			Object[] output = mPending.removeFirst();
			BaseEncoder encoder = (BaseEncoder) output[0];
			int index = (Integer) output[1];
			MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) output[2];
			MediaCodec codec = encoder.getEncoder();
			// Codec-config buffers are not written because their data reaches the muxer through
			// the format given to addTrack, and zero-size buffers hold no sample. Every buffer is
			// still released below so the codec can reuse it.
			if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
				ByteBuffer data = codec.getOutputBuffer(index);
				mMuxer.writeSampleData(encoder == mVideoEncoder ? mVideoTrack : mAudioTrack, data, info);
				reportTime(info.presentationTimeUs);
			}
			codec.releaseOutputBuffer(index, false);
		}
	}

	private void reportTime(long presentationTimeUs) {
		if (mStartUs < 0) {
			mStartUs = presentationTimeUs;
		}
		// Whole seconds by integer division: with a first sample at 1,000,000 µs, one at 3,500,000
		// µs gives 2. The listener hears each value once, when it changes.
		long seconds = (presentationTimeUs - mStartUs) / 1000000;
		if (seconds != mReportedSec && mListener != null) {
			mReportedSec = seconds;
			mListener.onRecording(seconds);
		}
	}

	/** Releases everything once and tells the listener. */
	private void stop(Throwable error) {
		if (mStopped) {
			return;
		}
		// The flag is set before releasing, so the projection's onStop, which mProjection.stop()
		// below can fire, returns at once.
		mStopped = true;
		try {
			if (mVirtualDisplay != null) {
				mVirtualDisplay.release();
			}
			if (mProjection != null) {
				mProjection.stop();
			}
			if (mAudioRecord != null) {
				mAudioRecord.stop();
				mAudioRecord.release();
			}
			mVideoEncoder.release();
			mAudioEncoder.release();
			if (mMuxer != null) {
				// A muxer that never got both tracks was never started, and MediaMuxer.stop()
				// throws on an unstarted muxer.
				if (mMuxerStarted) {
					mMuxer.stop();
				}
				mMuxer.release();
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "release", e);
			// A release failure is reported only when there was no earlier error to report.
			if (error == null) {
				error = e;
			}
		}
		mWorker.quitSafely();
		if (mListener != null) {
			mListener.onRecordStop(error);
		}
	}
}
