/*
 * Plays audio from the remote session on its own thread, reading packets from a native queue and
 * writing them to an AudioTrack. Callers construct it, call initAudio to build the track for the
 * given channel count and sample rate, then call startAudio to start playback and the thread. The
 * thread pops one packet at a time, copies it into a reusable buffer, frees the native packet and
 * writes the bytes unless playback is paused. While paused, the thread waits on mNotifySync until
 * onResume or stopAudio wakes it. After stopAudio the loop ends, and the thread itself stops and
 * releases the track.
 */
package com.velronor.crazyremote;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.jni.CrazyRemoteNative;

import java.nio.ByteBuffer;

public class RemoteAudioPlay extends Thread {
	/**
	 * Starting capacity of the copy buffer; checkAudioDataAndPlay replaces it with a larger one
	 * when a packet does not fit.
	 */
	private static final int mBufferSize = 512000;

	/**
	 * Overwritten by AudioTrack.getMinBufferSize in initAudio, and also used as the largest chunk
	 * passed to a single write.
	 */
	private int mPlaybackBufferSize = 20480;

	private SessionActivity mSessionActivity = null;
	private long mNativeRefID = 0;
	private AudioTrack mAudioTrack = null;
	private volatile boolean mStop = false;
	/**
	 * r2PopAudioData fills index 0 with the packet time and index 1 with its byte count.
	 */
	private long mAudioInfo[] = new long[2];
	private ByteBuffer mAudioDataBuffer = null;
	private volatile boolean mPaused = false;
	private long mPrevAudioQueueCheckTime = 0;
	private Object mNotifySync = new Object();

	public RemoteAudioPlay(SessionActivity sessionActivity, long refID) {
		mSessionActivity = sessionActivity;
		mNativeRefID = refID;
		mAudioDataBuffer = ByteBuffer.allocate(mBufferSize);
		mStop = false;
		mPaused = false;
	}

	public void onPause() {
		mPaused = true;
	}
	public void onResume() {
		mPaused = false;
		synchronized (mNotifySync) {
			mNotifySync.notifyAll();
		}
	}
	public void stopAudio() {
		mStop = true;
		synchronized (mNotifySync) {
			mNotifySync.notifyAll();
		}
	}

	public void initAudio(int channels, int samplerate) throws Exception {
		Log.i("[CR]", "> [ audio options ]");
		Log.i("[CR]", "> channels   : " + channels);
		Log.i("[CR]", "> samplerate : " + samplerate);

		// Only 1 (mono) or 2 (stereo) is accepted; any other count throws.
		if (channels <= 0 || channels > 2)
			throw new Exception("> error audio channel.");

		int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		if (channels == 1)
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;

		mPlaybackBufferSize = AudioTrack.getMinBufferSize(samplerate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT);

		Log.i("[CR]", "> audio playback buffer size:"
				+ mPlaybackBufferSize);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT,
				mPlaybackBufferSize, AudioTrack.MODE_STREAM);
	}

	public void startAudio() {
		// initAudio must have run first, otherwise mAudioTrack is null and this call throws.
		mAudioTrack.play();
		Log.i("[CR]", "> audio start");

		start();
	}

	public boolean checkAudioDataAndPlay() {
		// Returns false at once when the native queue is empty.
		if (CrazyRemoteNative.r2GetAudioQueueDataSize(mNativeRefID) > 0) {
			long audioRefID = CrazyRemoteNative.r2PopAudioData(mNativeRefID,
					mAudioInfo);
			long audioTime = mAudioInfo[0];
			int bytes = (int) mAudioInfo[1];

			if (audioRefID != 0) {
				if (mAudioDataBuffer == null
						|| mAudioDataBuffer.capacity() < bytes)
					mAudioDataBuffer = ByteBuffer.allocate(bytes);

				CrazyRemoteNative.r2CopyAudioData(audioRefID, mAudioDataBuffer.array(),
						bytes);
				// The packet is freed before the paused check, so packets that arrive while paused
				// are consumed and dropped rather than queued.
				CrazyRemoteNative.r2FreeAudioData(audioRefID);

				if (!mPaused) {
					// write in chunks no larger than the playback buffer
					int realsize = 0;
					do {
						// For example, with 5000 bytes and a playback buffer of 2048, the loop
						// writes 2048, 2048 and then 904 bytes; with 0 bytes it makes a single
						// zero-length write.
						int playlength = Math.min(mPlaybackBufferSize,
								bytes - realsize);
						mAudioTrack.write(mAudioDataBuffer.array(), realsize,
								playlength);

						realsize += playlength;
					} while (realsize < bytes);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void run() {
		// mStop and mPaused are volatile, so their updates from other threads are seen at once.
		while (!mStop ) {
			// The flags are checked again under the lock, so an onResume or stopAudio that runs
			// after the first check cannot have its notify missed.
			if( mPaused ){
				try {
					synchronized (mNotifySync) {
						if (mPaused && !mStop)
							mNotifySync.wait();
					}
				} catch (Exception e) {
				}
			}
			else if( mAudioTrack != null && checkAudioDataAndPlay())
				try {
					// The sleep follows only a packet that was played; otherwise the loop goes
					// straight back to the next check.
					sleep(10);
				} catch (Exception e) {
				}
		}

		// The track is stopped and released on this thread once the loop exits, after stopAudio.
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			Log.i("[CR]", "> audio track is released.");
		}
	}
}
