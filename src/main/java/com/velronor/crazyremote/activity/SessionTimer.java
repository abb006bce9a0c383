package com.velronor.crazyremote.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Drives SessionActivity.working() about every 10 ms. working() touches views, so each tick is
 * posted to the UI thread, and a new tick is posted only after the previous one has run.
 */
public class SessionTimer extends Thread {
	private static final long TICK_INTERVAL = 10;

	private final SessionActivity mSessionActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mSync = new Object();
	private boolean mStop = false;
	private boolean mPaused = false;
	/**
	 * True from posting mTick until it starts running. This keeps at most one tick queued, so a
	 * slow working() does not pile up ticks.
	 */
	private boolean mTickWaiting = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			synchronized (mSync) {
				// Cleared before working() runs, so the next tick can already be queued. Ticks
				// still run one at a time on the UI thread.
				mTickWaiting = false;
			}
			mSessionActivity.working();
		}
	};

	public SessionTimer(SessionActivity sessionActivity) {
		mSessionActivity = sessionActivity;
	}

	@Override
	public void run() {
		synchronized (mSync) {
			while (!mStop) {
				if (!mPaused && !mTickWaiting) {
					mTickWaiting = true;
					mHandler.post(mTick);
				}
				// wait() releases mSync, so onPause, onResume and setStop can take the lock.
				// wait(0) waits with no timeout.
				try {
					// While paused the thread sleeps until onResume or setStop wakes it.
					mSync.wait(mPaused ? 0 : TICK_INTERVAL);
				} catch (InterruptedException e) {
					// An interrupt ends the thread just as setStop does.
					return;
				}
			}
		}
	}

	public void onPause() {
		synchronized (mSync) {
			// A tick already posted still runs; pausing only stops new posts.
			mPaused = true;
		}
	}

	public void onResume() {
		synchronized (mSync) {
			mPaused = false;
			mSync.notifyAll();
		}
	}

	public void setStop() {
		synchronized (mSync) {
			mStop = true;
			mSync.notifyAll();
		}
		// Removes a tick still queued; a tick already running finishes.
		mHandler.removeCallbacks(mTick);
	}
}
