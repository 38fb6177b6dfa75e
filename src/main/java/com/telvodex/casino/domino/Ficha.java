package com.telvodex.casino.domino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A tile in the player's hand. Toggle states: 0 in the hand, 1 being dragged, 2 sent to the
 * server, 3 picked while organizing.
 */
public class Ficha {
	private int idtile;
	private int sideA;
	private int sideB;
	private int toggle = 0;
	private float leftBoundary;
	private float rightBoundary;
	private float upperBoundary;
	private float lowerBoundary;

	public Ficha(int idtile, int sideA, int sideB) {
		this.idtile = idtile;
		this.sideA = sideA;
		this.sideB = sideB;
	}

	public void toggle(int state) {
		toggle = state;
	}

	public int getToggle() {
		return toggle;
	}

	public void setLowerBoundary(float value) {
		lowerBoundary = value;
	}

	public void setUpperBoundary(float value) {
		upperBoundary = value;
	}

	public void setLeftBoundary(float value) {
		leftBoundary = value;
	}

	public void setRightBoundary(float value) {
		rightBoundary = value;
	}

	public float getLowerBoundary() {
		return lowerBoundary;
	}

	public float getUpperBoundary() {
		return upperBoundary;
	}

	public float getLeftBoundary() {
		return leftBoundary;
	}

	public float getRightBoundary() {
		return rightBoundary;
	}

	public int getIdtile() {
		return idtile;
	}

	public int getSideA() {
		return sideA;
	}

	public int getSideB() {
		return sideB;
	}

	public boolean isDouble() {
		return sideA == sideB;
	}

	public void flip() {
		int temp = sideA;
		sideA = sideB;
		sideB = temp;
	}

	/**
	 * Draws the tile at its boundaries, sideA's pips in the upper half and sideB's in the lower.
	 * Pip columns are topRight apart around the tile's middle; the upper half's rows run from
	 * topLower to topUpper below the top edge, the lower half's from bottomLower to bottomUpper
	 * above the bottom edge.
	 */
	public void draw(Canvas canvas, Bitmap bg, Bitmap dot, float width, float topLeft, float topLower,
			float topRight, float topUpper, float bottomLower, float bottomUpper) {
		canvas.drawBitmap(bg, null, new RectF(leftBoundary, lowerBoundary, rightBoundary, upperBoundary), null);
		float middle = leftBoundary + width / 2;
		drawPips(canvas, dot, sideA, middle, topRight, lowerBoundary + topLower, (topUpper - topLower) / 2);
		drawPips(canvas, dot, sideB, middle, topRight, upperBoundary - bottomLower, (bottomLower - bottomUpper) / 2);
	}

	// Pips on a 3x3 grid, numbered row by row: 0 and 8 from 2 up, 2 and 6 from 4, 3 and 5 from
	// 6, 1 and 7 from 8, and the centre for odd values.
	private void drawPips(Canvas canvas, Bitmap dot, int value, float middle, float stepX, float top, float stepY) {
		boolean[] on = new boolean[9];
		on[0] = on[8] = value > 1;
		on[2] = on[6] = value > 3;
		on[3] = on[5] = value > 5;
		on[1] = on[7] = value > 7;
		on[4] = value % 2 == 1;
		for (int i = 0; i < 9; i++) {
			if (on[i]) {
				float x = middle + (i % 3 - 1) * stepX - dot.getWidth() / 2f;
				float y = top + (i / 3) * stepY - dot.getHeight() / 2f;
				canvas.drawBitmap(dot, x, y, null);
			}
		}
	}
}
