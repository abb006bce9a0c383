package com.velronor.crazyremote.jni;

import com.velronor.crazyremote.entity.ComputerConnectionInfo;

/**
 * The audio or video format asked of the remote computer, read by the native side. The quality in
 * use is quality_3g over mobile data and quality otherwise.
 */
public class RemoteOption {
	public boolean useAudio = false;
	/**
	 * 16-bit PCM as played by RemoteAudioPlay: 1 or 2 channels.
	 */
	public int channels = 2;
	public int samplerate = 44100;

	/**
	 * These stay 0 until makeRemoteVideoOption sets them.
	 */
	public int width = 0;
	public int height = 0;
	public int fps = 0;
	public int quality = ComputerConnectionInfo.QUALITY_HIGH;

	/**
	 * High quality is stereo at 44.1 kHz, mid stereo at 22.05 kHz and low mono at 22.05 kHz. The
	 * stream is PCM for either server OS.
	 */
	public void makeRemoteAudioOption(ComputerConnectionInfo info, int serverOS) {
		useAudio = info.useAudio;
		quality = info.status_3g ? info.quality_3g : info.quality;
		// Each sample is 2 bytes. High gives 44100 × 2 × 2 = 176,400 bytes/s, mid 88,200 bytes/s
		// and low 22050 × 1 × 2 = 44,100 bytes/s.
		channels = (quality == ComputerConnectionInfo.QUALITY_LOW) ? 1 : 2;
		samplerate = (quality == ComputerConnectionInfo.QUALITY_HIGH) ? 44100 : 22050;
	}

	public void makeRemoteVideoOption(ComputerConnectionInfo info, int width, int height, int fps) {
		this.width = width;
		this.height = height;
		this.fps = fps;
		// Over mobile data quality_3g wins, the same as for audio.
		quality = info.status_3g ? info.quality_3g : info.quality;
	}
}
