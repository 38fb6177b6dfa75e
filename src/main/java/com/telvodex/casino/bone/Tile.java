/*
 * Models one domino-style tile with two pip values and a bounding box in canvas coordinates, and
 * draws it onto an Android Canvas clipped to a viewport rectangle. A caller sets the four
 * boundaries, then calls draw with the vertical, horizontal and pip bitmaps plus the viewport.
 * draw picks the orientation from the box's shape and draws the clipped face. It then lays out the
 * pips of each half on a 3x3 grid through the dot helpers, and finally shrinks the stored box to
 * its visible part. Because of that last step, boundaries read after a draw describe only the
 * visible area, and a later draw starts from that clipped box.
 */
package com.telvodex.casino.bone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvodex.common.Util;

public class Tile {
	
	/**
	 * lowerBoundary is the smaller y and becomes the rectangle's top when drawn; upperBoundary
	 * becomes its bottom. The setters store values as given with no ordering check, and draw
	 * overwrites all four with their intersection with the viewport.
	 */
	private float leftBoundary;
	private float rightBoundary;
	private float lowerBoundary;
	private float upperBoundary;
	private int idtile;
	/**
	 * Pip values of the two halves. The dot layout fills a 3x3 grid, so values 0 to 9 each get
	 * that many dots, and larger values still draw at most that grid's 8 or 9 dots.
	 */
	private int sideA;
	private int sideB;
	private int pos;
	private int player;
	private Paint maskInnerPaint;
	private Paint maskBorderPaint;
	
	/**
	 * Boundaries start at 0.0 and must be set through the setters before draw gives a meaningful
	 * result.
	 */
	public Tile(int idtile, int sideA, int sideB, int pos, int player) {
		this.idtile = idtile;
		this.sideA = sideA;
		this.sideB = sideB;
		this.pos = pos;
		this.player = player;
		
		maskInnerPaint = new Paint();
		maskInnerPaint.setColor(Color.argb(80, 54, 154, 61));
		maskInnerPaint.setAntiAlias(true);
		
		maskBorderPaint = new Paint();
		maskBorderPaint.setColor(Color.rgb(54, 154, 61));
		maskBorderPaint.setAntiAlias(true);
	}
	
	public void setLowerBoundary(float lowerBoundary){
		this.lowerBoundary = lowerBoundary;
	}

	public void setUpperBoundary(float upperBoundary){
		this.upperBoundary = upperBoundary;
	}
	
	public void setLeftBoundary(float leftBoundary){
		this.leftBoundary = leftBoundary;
	}

	public void setRightBoundary(float rightBoundary){
		this.rightBoundary = rightBoundary;
	}	
	
	public float getLeftBoundary(){
		return leftBoundary;
	}
	
	public float getRightBoundary(){
		return rightBoundary;
	}
	
	public int getSideA(){
		return sideA;
	}
	
	public int getSideB(){
		return sideB;
	}

	public int getIdtile(){
		return idtile;
	}
	
	public int getPos() {
		return pos;
	}
	
	public int getPlayer() {
		return player;
	}
	
	public void draw(Canvas canvas, Bitmap imgVer, Bitmap imgHor, Bitmap imgDot, float leftBound, float lowerBound, float rightBound, float upperBound) {
		// Skips a tile lying wholly outside the viewport. A box touching an edge exactly still
		// passes, and on this early return the stored boundaries are left unclamped.
		if(rightBoundary < leftBound || leftBoundary > rightBound || upperBoundary < lowerBound || lowerBoundary > upperBound) return;
		
		// A box narrower than tall uses the vertical image; a square box, or one wider than tall,
		// takes the horizontal branch.
		if(rightBoundary - leftBoundary < upperBoundary - lowerBoundary) {
			int tile_width = imgVer.getWidth();
			int tile_height = imgVer.getHeight();
			// With no clipping, the whole bitmap is stretched onto the box.
			Rect src = new Rect(0,0,tile_width,tile_height);
			RectF dest = new RectF(leftBoundary, lowerBoundary, rightBoundary, upperBoundary);
			// Each clipped edge moves dest to the viewport and trims src by the same distance,
			// measured in canvas units and truncated to int. The trim matches the hidden part only
			// when bitmap pixels map 1:1 onto the box. Example: box left 40 with leftBound 50
			// gives dest.left 50 and src.left 10.
			if(leftBoundary < leftBound){
				dest.left = leftBound;
				src.left += (int) (leftBound - leftBoundary);
			}
			if(rightBoundary > rightBound){
				dest.right = rightBound;
				src.right -= (int) (rightBoundary - rightBound);
			}
			if(lowerBoundary < lowerBound){
				dest.top = lowerBound;
				src.top += (int) (lowerBound - lowerBoundary);
			}
			if(upperBoundary > upperBound){
				dest.bottom = upperBound;
				src.bottom -= (int) (upperBoundary - upperBound);
			}
			canvas.drawBitmap(imgVer, src, dest,null);
		
			// Dots are placed from the unclamped box, so the clamping below must stay after this
			// call; sideA fills the upper half.
			drawVerticalDots(canvas, imgDot, leftBound, lowerBound, rightBound, upperBound, sideA, sideB);
		}
		else {
			int tile_width = imgHor.getWidth();
			int tile_height = imgHor.getHeight();
			Rect src = new Rect(0,0,tile_width,tile_height);
			RectF dest = new RectF(leftBoundary, lowerBoundary, rightBoundary, upperBoundary);
			if(leftBoundary < leftBound){
				dest.left = leftBound;
				src.left += (int) (leftBound - leftBoundary);
			}
			if(rightBoundary > rightBound){
				dest.right = rightBound;
				src.right -= (int) (rightBoundary - rightBound);
			}
			if(lowerBoundary < lowerBound){
				dest.top = lowerBound;
				src.top += (int) (lowerBound - lowerBoundary);
			}
			if(upperBoundary > upperBound){
				dest.bottom = upperBound;
				src.bottom -= (int) (upperBoundary - upperBound);
			}
			canvas.drawBitmap(imgHor, src, dest,null);

			// Arguments are swapped here, so sideB fills the left half and sideA the right half.
			drawHorizontalDots(canvas, imgDot, leftBound, lowerBound, rightBound, upperBound, sideB, sideA);
			
		}
			
		// Shrinks the stored box to its visible part. Later getters and draws see this clipped
		// box, which can also change the orientation test on the next call.
		leftBoundary = Math.max(leftBoundary, leftBound);
		lowerBoundary = Math.max(lowerBoundary, lowerBound);
		rightBoundary = Math.min(rightBoundary, rightBound);
		upperBoundary = Math.min(upperBoundary, upperBound);
		
	}
	
	/**
	 * Places pips on a 3x3 grid with step Util.WALL_GAP, starting WALL_GAP_HOR and WALL_GAP_VER
	 * inside the box. Value a goes in the top half, and b uses the same pattern shifted down by
	 * half the box height. Each threshold adds a symmetric pair: above 1 the main-diagonal
	 * corners, above 3 the other two corners, above 5 the middle-row ends, above 7 the
	 * middle-column ends. An odd value adds the centre. Example: a=5 passes >1 and >3 and is odd,
	 * giving four corners and a centre.
	 */
	private void drawVerticalDots(Canvas canvas, Bitmap img, float leftBound, float lowerBound, float rightBound, float upperBound, int a, int b){
		float x, y, mid;

		// draw upper half 
		if(a>1){
			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
			
			x += 2 * Util.WALL_GAP;
			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a>7){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
			
			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a>3) {
			x = leftBoundary + Util.WALL_GAP_HOR + 2 * Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a>5) {
			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a%2 == 1){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		// Offset to the lower half: half the box height, read from the still-unclamped box.
		mid = (upperBoundary - lowerBoundary) / 2;
		if(b>1){
			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
			
			x += 2 * Util.WALL_GAP;
			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b>7){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b>3) {
			x = leftBoundary + Util.WALL_GAP_HOR + 2 * Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + 2 * Util.WALL_GAP + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b>5) {
			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b%2 == 1){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
	}
	
	/**
	 * Uses the same 3x3 pip grid as the vertical case, with a in the left half and b shifted right
	 * by half the box width. Here the thresholds for the middle pairs are swapped: above 5 adds
	 * the middle-column top and bottom, and above 7 adds the middle-row left and right. Example:
	 * a=6 gives the four corners plus top-middle and bottom-middle.
	 */
	private void drawHorizontalDots(Canvas canvas, Bitmap img, float leftBound, float lowerBound, float rightBound, float upperBound, int a, int b) {
		float x, y, mid;

		// draw left half 
		if(a>1){
			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
			
			x += 2 * Util.WALL_GAP;
			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a>5){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a>3) {
			x = leftBoundary + Util.WALL_GAP_HOR + 2 * Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a>7) {
			x = leftBoundary + Util.WALL_GAP_HOR;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(a%2 == 1){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		// The right half starts half the box width to the right, measured on the unclamped box.
		mid = (rightBoundary - leftBoundary) / 2;
		if(b>1){
			x = leftBoundary + Util.WALL_GAP_HOR + mid;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
			
			x += 2 * Util.WALL_GAP;
			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b>5){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP + mid;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			y += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b>3) {
			x = leftBoundary + Util.WALL_GAP_HOR + 2 * Util.WALL_GAP + mid;
			y = lowerBoundary + Util.WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x = leftBoundary + Util.WALL_GAP_HOR + mid;
			y = lowerBoundary + Util.WALL_GAP_VER + 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b>7) {
			x = leftBoundary + Util.WALL_GAP_HOR + mid;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);

			x += 2 * Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
		if(b%2 == 1){
			x = leftBoundary + Util.WALL_GAP_HOR + Util.WALL_GAP + mid;
			y = lowerBoundary + Util.WALL_GAP_VER + Util.WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x ,y);
		}
		
	}
	
	/**
	 * Draws one pip bitmap at its native size with its top-left corner at (x, y), clipped to the
	 * viewport the same way as the tile face. Example: x 95 with leftBound 100 and a 12-pixel-wide
	 * dot gives dest.left 100 and src.left 5, so only the right 7 pixels of the image show.
	 */
	private void drawCircle(Canvas canvas, Bitmap img, float leftBound, float lowerBound, float rightBound, float upperBound, float x, float y) {
		int w = img.getWidth();
		int h = img.getHeight();
		Rect src = new Rect(0, 0, w, h);
		RectF dest = new RectF(x, y, w + x, h + y);
		
		if(x < leftBound){
			dest.left = leftBound;
			src.left += (int) (leftBound - x);
		}
		if(w + x > rightBound){
			dest.right = rightBound;
			src.right -= (int) ((w + x) - rightBound);
		}
		if(y < lowerBound){
			dest.top = lowerBound;
			src.top += (int) (lowerBound - y);
		}
		if(h + y > upperBound){
			dest.bottom = upperBound;
			src.bottom -= (int) ((h + y) - upperBound);
		}
		canvas.drawBitmap(img, src, dest,null);
	}

	public boolean isDouble() {
		return sideA == sideB;
	}

	/**
	 * Swapping the halves changes which value draw puts on top in the vertical layout and on the
	 * right in the horizontal one.
	 */
	public void flip() {
		int temp = sideA;
		sideA = sideB;
		sideB = temp;
	}

	public float getLowerBoundary() {
		return lowerBoundary;
	}

	public float getUpperBoundary() {
		return upperBoundary;
	}
	
}
