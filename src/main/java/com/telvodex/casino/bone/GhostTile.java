package com.telvodex.casino.bone;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The Cuban ghost tile, which Board also places at the open end of each arm and measures touches
 * against.
 */
public class GhostTile extends com.telvodex.casino.domino.GhostTile {

	public GhostTile(float width, float height, Bitmap imgVer, Bitmap imgHor) {
		super(width, height, imgVer, imgHor);
	}

	public void set(float width, float height, Bitmap imgVer, Bitmap imgHor) {
		this.width = width;
		this.height = height;
		this.imgVer = imgVer;
		this.imgHor = imgHor;
	}

	/**
	 * Draws as the Cuban ghost does, clipped to the bounds.
	 */
	public void draw(Canvas canvas, boolean horizontal, float left, float lower, float right, float upper,
			float leftBound, float lowerBound, float rightBound, float upperBound) {
		canvas.save();
		canvas.clipRect(leftBound, lowerBound, rightBound, upperBound);
		draw(canvas, horizontal, left, lower, right, upper);
		canvas.restore();
	}

	public float getLeftBoundary() {
		return leftBoundary;
	}

	public float getRightBoundary() {
		return rightBoundary;
	}

	public float getLowerBoundary() {
		return lowerBoundary;
	}

	public float getUpperBoundary() {
		return upperBoundary;
	}
}
