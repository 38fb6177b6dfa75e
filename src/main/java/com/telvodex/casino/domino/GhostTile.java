package com.telvodex.casino.domino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Where a tile may be dropped. Toggle states: 0 off, 1 armed, 2 a dragged tile is over it.
 */
public class GhostTile {
	protected float width;
	protected float height;
	protected Bitmap imgVer;
	protected Bitmap imgHor;
	private int toggle = 0;
	protected float leftBoundary;
	protected float rightBoundary;
	protected float lowerBoundary;
	protected float upperBoundary;
	private Paint maskPaint;

	public GhostTile(float width, float height, Bitmap imgVer, Bitmap imgHor) {
		this.width = width;
		this.height = height;
		this.imgVer = imgVer;
		this.imgHor = imgHor;
		maskPaint = new Paint();
		maskPaint.setColor(Color.argb(80, 54, 154, 61));
	}

	public void setToggle(int state) {
		toggle = state;
	}

	public int getToggle() {
		return toggle;
	}

	/**
	 * An armed ghost becomes 2 when (x, y) is within Board.MIN_DISTANCE of its centre, else 1.
	 */
	public void touch(float x, float y) {
		if (toggle != 0) {
			double dx = (leftBoundary + rightBoundary) / 2 - x;
			double dy = (lowerBoundary + upperBoundary) / 2 - y;
			toggle = Math.sqrt(dx * dx + dy * dy) <= Board.MIN_DISTANCE ? 2 : 1;
		}
	}

	/**
	 * Places the ghost, lying crosswise when horizontal, in the middle of the area, and draws it
	 * while armed.
	 */
	public void draw(Canvas canvas, boolean horizontal, float left, float lower, float right, float upper) {
		float w = horizontal ? height : width;
		float h = horizontal ? width : height;
		leftBoundary = (left + right - w) / 2;
		rightBoundary = leftBoundary + w;
		lowerBoundary = (lower + upper - h) / 2;
		upperBoundary = lowerBoundary + h;
		if (toggle != 0) {
			RectF dest = new RectF(leftBoundary, lowerBoundary, rightBoundary, upperBoundary);
			canvas.drawBitmap(horizontal ? imgHor : imgVer, null, dest, null);
			if (toggle == 2) {
				canvas.drawRect(dest, maskPaint);
			}
		}
	}
}
