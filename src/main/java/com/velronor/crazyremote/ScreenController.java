/*
 * Declares the callbacks a screen controller implements: lifecycle hooks without results, plus
 * window fitting, screen moving and scaling, and mouse moves that each return a boolean.
 */
package com.velronor.crazyremote;

public interface ScreenController {

	//---- event handler hook

	void onStart();
	void onResume();
	void onPause();
	void onNewSession();

	boolean onInitRelativeMousePos();
	boolean onFitWindow();
	boolean onFixedWindow(float x, float y);

	boolean onValidate();
	boolean onWorking(long t);
	
	boolean onMoveRelativeMouse(float dx, float dy);
	boolean onMoveScreen(float dx, float dy);
	boolean onScaleScreen(float fx, float fy, float x1, float y1, float scale);
	boolean onMouseDiffMove(float dx, float dy);
}
