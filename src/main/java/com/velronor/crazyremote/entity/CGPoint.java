package com.velronor.crazyremote.entity;

/**
 * A mutable point; callers change x and y in place.
 */
public class CGPoint {
	/**
	 * No range checks; zero or negative coordinates are kept as given.
	 */
	public float x;
	public float y;

	public CGPoint(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
