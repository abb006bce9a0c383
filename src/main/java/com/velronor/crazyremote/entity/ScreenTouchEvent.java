/*
 * Mutable record of one touch gesture, its position and the mouse button it maps to; set
 * overwrites all four at once, so one instance can be reused for many events.
 */
package com.velronor.crazyremote.entity;

public class ScreenTouchEvent
{
	public Tap event =  Tap.NO_TAP;
	public float x   = 0;
	public float y   = 0;
  public MouseButton button  = MouseButton.MOUSE_LBUTTON;

  public void set(Tap event, float x, float y, MouseButton button)
  {
  	this.event = event;
  	this.x     = x;
  	this.y     = y;
  	this.button = button;
  }
  
    public enum Tap
    {
    	NO_TAP,
    	SINGLE_TAP,
    	DOUBLE_TAP,
      DRAG_TAP,
    	TWO_FINGER_TAP,
    	THREE_FINGER_TAP
    }

    public enum MouseButton
    {
    	MOUSE_NONE,
    	MOUSE_LBUTTON,
    	MOUSE_RBUTTON,
    	MOUSE_MBUTTON
    }
}
