/*
 * Drives the work-mode remote screen. onStart sends a native video call and a first screen
 * request. Each onWorking tick, at most once per mRequestScreenInterval, locks the shared
 * RemoteScreenData, reads the remote size and latest frame into its buffer through
 * CrazyRemoteNative, and marks the updated tiles. It then sends the next request, sized from the
 * client view. Requests and received frames are matched by sequence numbers, and the other
 * handlers pass gestures and mouse moves to RemoteScreenData and the SessionActivity.
 */
package com.velronor.crazyremote;

import android.util.Log;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremote.entity.CGSize;
import com.velronor.crazyremote.jni.CrazyRemoteNative;

public class WorkModeController implements ScreenController
{
	private int [] tempVirtualOrigin = new int [2];			
	private long mNativeRefID = 0;
	private SessionActivity mSessionActivity = null;
	/**
	 * Time of the last poll in onWorking, in the units of currentTime; because it starts at zero,
	 * the first tick polls as soon as currentTime reaches 250.
	 */
	private long			mPreviousScreenRequestTime = 0;
	/**
	 * Number of the last request sent; requestWorkScreen increments it before sending, so a
	 * session's first request carries 1.
	 */
	private int		mRequestWorkModeSequence = 0;
	/**
	 * Sequence that r2GetRemoteScreen reported for the frame it last returned.
	 */
	private int 	mReceivedSequence =  0;
	/**
	 * Passed to r2GetRemoteScreen as 1 on the first fetch after onStart or onResume, and as 0
	 * after that.
	 */
	private boolean		mbFirstGetScreen = true;
	/**
	 * onWorking does nothing until onStart sets this.
	 */
	private boolean 	mStarted = false;
	
	private static final long mRequestScreenInterval = 250;
	
	public WorkModeController(SessionActivity sessionActivity, long refID)
	{
		mSessionActivity = sessionActivity;
		mNativeRefID = refID;		
	}
	
	@Override
	public void onNewSession() 
	{
		// Both counters go back to zero, so the new session's first request is compared against a
		// fresh received sequence.
		mReceivedSequence = 0;
		mRequestWorkModeSequence  = 0;
		onStart();
	}

	@Override
	public void onStart() 
	{
		// Marks the mode switch as in progress; onWorking clears it on its first poll.
		mSessionActivity.getRemoteScreenData().mScreenModeChanging = true;
		mStarted = true;
		mbFirstGetScreen = true;		
		CrazyRemoteNative.r2SendVideoRequired(mNativeRefID, 0);
		requestWorkScreen();
		
		Log.i("[CR]", "> work mode start. ");
	}

	@Override
	public void onResume() 
	{	
		mbFirstGetScreen = true;
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public boolean onWorking(long currentTime) 
	{
		boolean	bResult = false;
		
		if(mStarted == true)
		{
			long currentInterval = currentTime - mPreviousScreenRequestTime;
			
			// Throttle: with a last poll at 1000, a tick at 1200 is skipped and a tick at 1250
			// polls.
			if(currentInterval >= mRequestScreenInterval)
			{
				mPreviousScreenRequestTime = currentTime;					
				RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();			
				int [] screensizeinfo = new int[3];
				
				// The buffer and tile state are shared through RemoteScreenData, so every read and
				// write below happens under its lock, which finally releases even after an
				// exception.
				remoteScreenData.lock();
				
				try
				{
					CrazyRemoteNative.r2GetRemoteScreenSize(mNativeRefID, screensizeinfo);
					
					// All three size values must be non-zero; otherwise no frame is read, but the
					// state flags below are still set.
					if(screensizeinfo[0] != 0 && screensizeinfo[1] != 0 && screensizeinfo[2] != 0)
					{
						int getframe = 0;
						
						remoteScreenData.reallocScreenBufferForWorkMode(screensizeinfo[0], screensizeinfo[1], screensizeinfo[2]);
						
						int [] receivedsequence = new int [1];
						
						getframe = CrazyRemoteNative.r2GetRemoteScreen(mNativeRefID, remoteScreenData.imageWidth, remoteScreenData.imageHeight, 
								remoteScreenData.getBuffer(), receivedsequence, (mbFirstGetScreen == true) ? 1 : 0);

						mbFirstGetScreen = false;
						mReceivedSequence = receivedsequence[0];
						
						// Only when a frame was copied are the changed blocks fetched and turned
						// into updated tiles, and only then does the method return true.
						if(getframe == 1)
						{
							bResult = true;
							int [] blockinfo = new int[3];							
							CrazyRemoteNative.r2GetRemoteScreenUpdatedBlock(mNativeRefID, remoteScreenData.getBlockInfoBuffer(), blockinfo);						
							remoteScreenData.checkUpdatingTileByBlockUpdateInfo(blockinfo[0], blockinfo[1], blockinfo[2]);	
							remoteScreenData.updated = true;
						}
					}
						
					remoteScreenData.validatePositionAndScale();
					
					// Ends the mode switch begun in onStart and marks the data as work mode with
					// tile-based updates.
					remoteScreenData.mScreenModeChanging = false;
					remoteScreenData.mExpandScreen = false;
					remoteScreenData.useUpdatedTileInfo = true;
					remoteScreenData.mWorkMode = true;										
				}
				catch (Exception e)
				{					
					Log.w("[CR]", "> ## check work mode error " + e.toString());
				}
				finally
				{
					remoteScreenData.unlock();
				}
				
				// only ask for the next screen once the previous request has been answered
				if(mReceivedSequence >= mRequestWorkModeSequence)
				{
					requestWorkScreen();
				}
			}
		}		
	
		return bResult;
	}

	public void requestWorkScreen()
	{
		RemoteScreenData screenInfo = mSessionActivity.getRemoteScreenData();
		
		final CGSize clientScreenSize = mSessionActivity.getClientScreenSize();
		
		if(clientScreenSize.width != 0 && 
			clientScreenSize.height != 0)
		{
			float remoteX = 0;
			float remoteY = 0;
			float remoteWidth = 0;
			float remoteHeight = 0;
			
			// request an area 1.5 times the visible one, centered on it
			remoteWidth  = clientScreenSize.width * 1.5f / screenInfo.mDisplayScaleX;
			remoteHeight = clientScreenSize.height * 1.5f / screenInfo.mDisplayScaleY;
			
			// Example: client 800x480, scale 2, origin (100,50) gives a 600x360 area with offsets
			// -100 and -60, so the request starts at (0,-10); the int casts below truncate toward
			// zero.
			float tempx = ((clientScreenSize.width / screenInfo.mDisplayScaleX) - remoteWidth) * 0.5f;
			float tempy = ((clientScreenSize.height / screenInfo.mDisplayScaleY) - remoteHeight) * 0.5f;
			
			remoteX = screenInfo.mDisplayOriginX + tempx;
			remoteY = screenInfo.mDisplayOriginY + tempy;
			
			// Incremented before sending, so the request carries the number that onWorking later
			// compares with the received sequence.
			++mRequestWorkModeSequence;			
			
			CrazyRemoteNative.r2SendRequestScreen(mNativeRefID, mRequestWorkModeSequence, (int)remoteX, (int)remoteY, (int)remoteWidth, (int)remoteHeight, 2, 0, 9);							
		}		
	}
	
	@Override
	public boolean onFixedWindow(float cx, float cy) 
	{
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();		
		remoteScreenData.fixedWindow(cx, cy);
		return true;
	}

	@Override
	public boolean onFitWindow() 
	{
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();		
		remoteScreenData.fitWindow();		
		return true;
	}

	@Override
	public boolean onScaleScreen(float scaling, float serverx, float servery, float cx, float cy) 
	{
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();		
		remoteScreenData.scaleScreen(scaling, serverx, servery, cx, cy);		
		return true;
	}

	@Override
	public boolean onInitRelativeMousePos() 
	{
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();
		remoteScreenData.initRelativeMouse();
		return true;
	}

	@Override
	public boolean onMouseDiffMove(float mx, float my) 
	{		
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();
		
		CGPoint pos = remoteScreenData.clientToServerLength(mx, my);
		mSessionActivity.sendMouseDiffMove(pos.x, pos.y);
		
		return true;
	}

	@Override
	public boolean onMoveRelativeMouse(float mx, float my) 
	{
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();
		remoteScreenData.moveRelativeMouse(mx, my);
		// Recentres the view on the moved cursor; then the absolute position is sent, truncated to
		// int.
		remoteScreenData.centerDisplayOnRelativeMouse();
		mSessionActivity.sendMouseMove((int)remoteScreenData.mRelativeMouseX, (int)remoteScreenData.mRelativeMouseY);
		return true;
	}
	
	@Override
	public boolean onMoveScreen(float mwx, float mwy) 
	{		
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();
		remoteScreenData.moveDisplayOrigin(mwx, mwy);		
		return true;
	}

	@Override
	public boolean onValidate() 
	{
		RemoteScreenData remoteScreenData = mSessionActivity.getRemoteScreenData();
		remoteScreenData.validatePositionAndScale();		
		return true;
	}

}
