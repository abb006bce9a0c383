/*
 * Mutable holder pairing a client screen origin and size with a capture origin and per-axis scale;
 * everything starts at zero except the two scales, which start at 1 so an untouched instance
 * applies no scaling.
 */
package com.velronor.crazyremote;

public class ClientScreenInfo {
	public float mClientOriginX;
	public float mClientOriginY;
	public float mClientScreenWidth;
	public float mClientScreenHeight;
	public float mCaptureOriginX;
	public float mCaptureOriginY;
	public float mCaptureScaleX;
	public float mCaptureScaleY;
	
	public ClientScreenInfo()
	{
		mClientOriginX = 0.0f;
		mClientOriginY = 0.0f;
		mClientScreenWidth = 0.0f;
		mClientScreenHeight = 0.0f;
		mCaptureOriginX = 0.0f;
		mCaptureOriginY = 0.0f;
		mCaptureScaleX = 1.0f;
		mCaptureScaleY = 1.0f;
	}
}
