/*
 * Runs the streamed-video screen mode against the native session identified by mNativeRefID.
 * onStart picks a video size from the client view size and mode, then sends the video format, the
 * view rectangle and the video-required flag. onWorking polls the native video queue, copies each
 * frame into the shared RemoteScreenData under its lock and marks it for redraw. Each navigation
 * callback changes RemoteScreenData and then resends the view rectangle, so the server follows
 * what is visible. onPause and onResume switch the stream off and on.
 */
package com.velronor.crazyremote;

import android.util.Log;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremote.entity.CGSize;
import com.velronor.crazyremote.entity.VideoDataInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RemoteOption;

public class EntModeController implements ScreenController {

	/**
	 * Minimum gap, in the units of the currentTime passed to onWorking, between two polls of the
	 * video queue.
	 */
	public static final long WorkTimeInterval = 10;
	/**
	 * Passed to r2PopVideoData together with the time elapsed since the last drawn frame.
	 */
	public static final long VideoAllowIntervalGap = 5;

	private long mNativeRefID = 0;
	private SessionActivity mSessionActivity = null;
	private long mPreviousWorkTime = 0;

	/**
	 * Holds the timestamp of the last frame that was popped, not the local clock.
	 */
	private long mPrevVideoDrawTime = 0;
	private long mDrawFrameCount = 0;
	private long mPreviousDrawFrameCount = 0;
	private int mLogVideoQueueSize = 0;
	private long mPreviousLogTime = 0;

	private float mRequestVideoWidth = 480.0f;
	private float mRequestVideoHeight = 320.0f;
	/**
	 * Ratio of the client view size to the requested video size, set by calRequestVideoSize. Until
	 * then it is 1, with the default request of 480x320.
	 */
	private float mClientVideoScaleX = 1.0f;
	private float mClientVideoScaleY = 1.0f;

	/**
	 * Set by onResume so the next poll redraws the image already held, before any new frame
	 * arrives.
	 */
	private boolean mFirstAfterResume = false;
	private boolean mStarted = false;

	private int mPrevRemoteScreenWidth = 0;
	private int mPrevRemoteScreenHeight = 0;

	private VideoDataInfo mVideoDataInfo = new VideoDataInfo();

	public EntModeController(SessionActivity sessionActivity, long nativeRefID) {
		mSessionActivity = sessionActivity;
		mNativeRefID = nativeRefID;
	}


	public void setRequestVideoSize(float w, float h) {
		mRequestVideoWidth = w;
		mRequestVideoHeight = h;
	}

	public float getRequestVideoWidth() {
		return mRequestVideoWidth;
	}

	public float getRequestVideoHeight() {
		return mRequestVideoHeight;
	}

	@Override
	public void onNewSession() {
		onStart();
	}

	@Override
	public void onStart() {
		// Stays true until checkRemoteVideoData copies the first frame of the new mode.
		mSessionActivity.getRemoteScreenData().mScreenModeChanging = true;
		mDrawFrameCount = 0;
		mStarted = true;

		calRequestVideoSize();

		int requestFPS;
		RemoteOption remoteOption = new RemoteOption();
		// Full entertainment mode asks for 20 fps on dual-core devices and 10 fps otherwise. The
		// other modes ask for 25 fps.
		if (mSessionActivity.getScreenMode() == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
			if (CrazyRemoteCommon.isDualCore()) {
				requestFPS = 20;
			} else {
				requestFPS = 10;
			}
		} else {
			requestFPS = 25;
		}
		remoteOption.makeRemoteVideoOption(
				mSessionActivity.getConnectionOption(),
				(int) mRequestVideoWidth, (int) mRequestVideoHeight, requestFPS);

		// The format is sent before the view rectangle and before video is marked as required.
		CrazyRemoteNative.r2SendRequestVideoFormat(mNativeRefID, remoteOption);
		requestRemoteViewRect();
		CrazyRemoteNative.r2SendVideoRequired(mNativeRefID, 1);
		Log.i("[CR]", "> entertainment mode start. ");
		Log.i("[CR]", "> request screen size ("
				+ mRequestVideoWidth + " x " + mRequestVideoHeight);
	}

	@Override
	public void onResume() {
		mFirstAfterResume = true;
		CrazyRemoteNative.r2SendVideoRequired(mNativeRefID, 1);
	}

	@Override
	public void onPause() {
		CrazyRemoteNative.r2SendVideoRequired(mNativeRefID, 0);
	}

	/**
	 * Full mode caps the request at 720x540. Other modes use half the view, capped at 640x480; for
	 * example, a 1280x720 view gives 640x360. Some exact view sizes override this. The 1280x752
	 * and 752x1280 views in full mode request the smaller 1024x600 and 600x1024.
	 */
	public void calRequestVideoSize() {
		CGSize viewSize = mSessionActivity.getClientScreenSize();
		CrazyRemoteCommon.ScreenMode screenMode = mSessionActivity.getScreenMode();
		if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
			mRequestVideoWidth = Math.min(viewSize.width, 720);
			mRequestVideoHeight = Math.min(viewSize.height, 540);
		} else {
			mRequestVideoWidth = Math.min(640, viewSize.width * 0.5f);
			mRequestVideoHeight = Math.min(480, viewSize.height * 0.5f);
		}

		if (viewSize.width == 800.0f && viewSize.height == 480.0f) {
			if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
				mRequestVideoWidth = 800.0f;
				mRequestVideoHeight = 480.0f;
			} else {
				mRequestVideoWidth = 520.0f;
				mRequestVideoHeight = 312.0f;
			}
		}

		if (viewSize.width == 480.0f && viewSize.height == 800.0f) {
			if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
				mRequestVideoWidth = 480.0f;
				mRequestVideoHeight = 800.0f;
			} else {
				mRequestVideoWidth = 312.0f;
				mRequestVideoHeight = 520.0f;
			}
		}

		// for Tablet
		if (viewSize.width == 1024.0f && viewSize.height == 600.0f) {
			if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
				mRequestVideoWidth = 1024.0f;
				mRequestVideoHeight = 600.0f;
			} else {
				mRequestVideoWidth = 640.0f;
				mRequestVideoHeight = 375.0f;
			}
		}

		if (viewSize.width == 600.0f && viewSize.height == 1024.0f) {
			if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
				mRequestVideoWidth = 600.0f;
				mRequestVideoHeight = 1024.0f;
			} else {
				mRequestVideoWidth = 375.0f;
				mRequestVideoHeight = 640.0f;
			}
		}

		if (viewSize.width == 1280.0f && viewSize.height == 752.0f) {
			if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
				mRequestVideoWidth = 1024.0f;
				mRequestVideoHeight = 600.0f;
			} else {
				mRequestVideoWidth = 640.0f;
				mRequestVideoHeight = 375.0f;
			}
		}

		if (viewSize.width == 752.0f && viewSize.height == 1280.0f) {
			if (screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL) {
				mRequestVideoWidth = 600.0f;
				mRequestVideoHeight = 1024.0f;
			} else {
				mRequestVideoWidth = 375.0f;
				mRequestVideoHeight = 640.0f;
			}
		}

		// round down to a multiple of 8.
		mRequestVideoWidth = ((int) (mRequestVideoWidth / 8.0f)) * 8;
		// For example, 375 / 8 = 46.875, truncated to 46, gives a height of 368. So the 640x375
		// requests are sent as 640x368.
		mRequestVideoHeight = ((int) (mRequestVideoHeight / 8.0f)) * 8;

		// For a 1024x600 view outside full mode, this gives 1024/640 = 1.6 and 600/368, about
		// 1.63.
		mClientVideoScaleX = viewSize.width / mRequestVideoWidth;
		mClientVideoScaleY = viewSize.height / mRequestVideoHeight;
	}

	public boolean checkRemoteVideoData(long currentTime) {
		boolean updated = false;

		// After a resume, the image already held is redrawn in full, without tile info, while the
		// lock is held.
		if (mFirstAfterResume) {
			RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();
			if (remoteScreenData.getScreenImage() != null) {
				remoteScreenData.lock();
				remoteScreenData.mExpandScreen = true;
				remoteScreenData.useUpdatedTileInfo = false;
				remoteScreenData.updated = true;
				remoteScreenData.mWorkMode = false;
				remoteScreenData.unlock();
			}
			mFirstAfterResume = false;
		}

		mLogVideoQueueSize =  CrazyRemoteNative.r2GetVideoQueueDataSize(mNativeRefID);
		if (mLogVideoQueueSize != 0) {
			long elapsed = currentTime - mPrevVideoDrawTime;
			// The elapsed time is measured against the previous frame's timestamp. A return of 0
			// means no frame was handed out, and nothing is changed.
			long videoRef = CrazyRemoteNative.r2PopVideoData(mNativeRefID, mVideoDataInfo, elapsed, VideoAllowIntervalGap);
			if (videoRef != 0) {
				mPrevVideoDrawTime = mVideoDataInfo.timestamp;

				mDrawFrameCount++;

				RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();

				remoteScreenData.lock();
				try {
					remoteScreenData.reallocScreenBufferForEntertainmentMode(
							mVideoDataInfo.width,
							mVideoDataInfo.height,
							3, mVideoDataInfo.bytes);

					remoteScreenData.mRemoteCaptureOriginX = mVideoDataInfo.captureleft;
					remoteScreenData.mRemoteCaptureOriginY = mVideoDataInfo.capturetop;
					remoteScreenData.mRemoteCaptureWidth = mVideoDataInfo.capturewidth;
					remoteScreenData.mRemoteCaptureHeight = mVideoDataInfo.captureheight;
					remoteScreenData.mRemoteCaptureScaleX = mVideoDataInfo.scalex;
					remoteScreenData.mRemoteCaptureScaleY = mVideoDataInfo.scaley;
					remoteScreenData.mRemoteScreenWidth  = mVideoDataInfo.screenwidth;
					remoteScreenData.mRemoteScreenHeight = mVideoDataInfo.screenheight;
					remoteScreenData.validatePositionAndScale();

					// The pixels are copied only after the buffer has been resized to the frame's
					// dimensions.
					CrazyRemoteNative.r2CopyVideoImageData(videoRef, remoteScreenData.getBuffer(), remoteScreenData.imageBytes);

					remoteScreenData.mScreenModeChanging = false;

					// A change in the remote screen size resends the view rectangle, so the server
					// crops to the new geometry.
					if (remoteScreenData.mRemoteScreenWidth != mPrevRemoteScreenWidth || remoteScreenData.mRemoteScreenHeight != mPrevRemoteScreenHeight) {
						requestRemoteViewRect();
						mPrevRemoteScreenWidth  = remoteScreenData.mRemoteScreenWidth;
						mPrevRemoteScreenHeight = remoteScreenData.mRemoteScreenHeight;
					}
					remoteScreenData.mExpandScreen = true;
					remoteScreenData.useUpdatedTileInfo = false;
					remoteScreenData.updated = true;
					remoteScreenData.mWorkMode = false;
					updated = true;
				} finally {
					remoteScreenData.unlock();
				}

				// The native frame is freed after the lock is released, and only after its pixels
				// have been copied.
				CrazyRemoteNative.r2FreeVideoData(videoRef);
			}
		}

		return updated;
	}

	public void runViewAutoScroll() {
	}

	/**
	 * Does nothing before onStart. mPreviousWorkTime moves only when a poll runs, so polls are at
	 * least WorkTimeInterval apart.
	 */
	@Override
	public boolean onWorking(long currentTime) {
		boolean updated = false;

		if (mStarted) {
			if (currentTime - mPreviousWorkTime >= WorkTimeInterval) {
				updated = checkRemoteVideoData(currentTime);
				mPreviousWorkTime = currentTime;
			}
		}
		return updated;
	}

	/**
	 * Each of the navigation callbacks below updates RemoteScreenData, resends the view rectangle
	 * and returns false.
	 */
	@Override
	public boolean onFixedWindow(float cx, float cy) {
		mSessionActivity.getRemoteScreenData().fixedWindow(cx, cy);
		requestRemoteViewRect();
		return false;
	}

	@Override
	public boolean onFitWindow() {
		mSessionActivity.getRemoteScreenData().fitWindow();
		requestRemoteViewRect();
		return false;
	}

	@Override
	public boolean onScaleScreen(float scalingfactor, float servercx, float servercy, float cx, float cy) {
		mSessionActivity.getRemoteScreenData().scaleScreen(scalingfactor, servercx, servercy, cx, cy);
		requestRemoteViewRect();
		return false;
	}

	/**
	 * mRequestVideoWidth * mClientVideoScaleX equals the view width, so the rectangle covers the
	 * remote area visible at the current display scale. For example, a 1280-wide view at display
	 * scale 2 asks for 640 remote pixels starting at the display origin.
	 */
	public void requestRemoteViewRect() {
		RemoteScreenData remoteScreen = mSessionActivity.getRemoteScreenData();
		float width = mRequestVideoWidth * mClientVideoScaleX / remoteScreen.mDisplayScaleX;
		float height = mRequestVideoHeight * mClientVideoScaleY / remoteScreen.mDisplayScaleY;
		CrazyRemoteNative.r2SendViewRect(mNativeRefID,
				(int) remoteScreen.mDisplayOriginX,
				(int) remoteScreen.mDisplayOriginY,
				(int) width,
				(int) height);
	}

	@Override
	public boolean onInitRelativeMousePos() {
		mSessionActivity.getRemoteScreenData().initRelativeMouse();
		requestRemoteViewRect();
		return false;
	}

	@Override
	public boolean onMouseDiffMove(float mx, float my) {
		// Converts the client movement into a server-side length before sending it as a relative
		// mouse move.
		CGPoint pos = mSessionActivity.getRemoteScreenData().clientToServerLength(mx, my);
		mSessionActivity.sendMouseDiffMove(pos.x, pos.y);
		requestRemoteViewRect();
		return false;
	}

	@Override
	public boolean onMoveRelativeMouse(float mx, float my) {
		CGSize clientSize = mSessionActivity.getClientScreenSize();
		// Thirty percent of the client size, for example 384 by 216 on a 1280x720 view, is passed
		// as the allowed area to the centering call.
		float allowwidth = clientSize.width * 0.3f;
		float allowheight = clientSize.height * 0.3f;
		mSessionActivity.getRemoteScreenData().moveRelativeMouse(mx, my);
		mSessionActivity.getRemoteScreenData().centerDisplayOnRelativeMouseRect(mx, my, allowwidth, allowheight);
		// The relative mouse position is truncated to int and sent as an absolute move.
		mSessionActivity.sendMouseMove(
				(int) mSessionActivity.getRemoteScreenData().mRelativeMouseX,
				(int) mSessionActivity.getRemoteScreenData().mRelativeMouseY);
		requestRemoteViewRect();
		return false;
	}

	@Override
	public boolean onMoveScreen(float mx, float my) {
		mSessionActivity.getRemoteScreenData().moveDisplayOrigin(mx, my);
		requestRemoteViewRect();
		return false;
	}

	@Override
	public boolean onValidate() {
		mSessionActivity.getRemoteScreenData().validatePositionAndScale();
		requestRemoteViewRect();
		return false;
	}

}
