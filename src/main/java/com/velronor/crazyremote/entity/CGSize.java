package com.velronor.crazyremote.entity;

/**
 * A mutable size; callers change width and height in place.
 */
public class CGSize {
	/**
	 * No range checks; zero or negative sizes are kept as given.
	 */
	public float width;
	public float height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
