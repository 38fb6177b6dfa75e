/*
 * Models one domino tile: two pip values, an id, pos, player and a screen rectangle set through
 * the boundary setters. Here "lower" is the smaller y, the top edge on screen. draw clips the tile
 * bitmap and every pip bitmap against a viewport given in the same terms, adds a border and a
 * translucent overlay while the tile is toggled, and then shrinks the stored rectangle to the
 * visible part. Because of that shrink, callers must set the boundaries again before a later draw
 * with a different viewport or position. Pips sit on a 3x3 grid spaced WALL_GAP apart, offset by
 * WALL_GAP_HOR and WALL_GAP_VER from each half's corner.
 */
package com.telvodex.casino.domino;

import static com.telvodex.common.Util.WALL_GAP;
import static com.telvodex.common.Util.WALL_GAP_HOR;
import static com.telvodex.common.Util.WALL_GAP_VER;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Tile {
	private int sideA;
	private int sideB;
	private int idtile;
	private int pos;
	private int player;
	private float leftBoundary;
	private float rightBoundary;
	private float upperBoundary;
	private float lowerBoundary;
	/**
	 * Selection flag read by draw to add the highlight; only toggle(boolean) changes it.
	 */
	private boolean toggle=false;
	/**
	 * Both paints use the same colour: fully opaque for the border, alpha 80 of 255 for the
	 * overlay drawn over the tile.
	 */
	private Paint maskInnerPaint, maskBorderPaint;
	
	public Tile(int idt,int s1,int s2, int npos, int nplayer){
		idtile=idt;
		sideA=s1;
		sideB=s2;
		pos=npos;
		player=nplayer;
		maskInnerPaint=new Paint();
		maskInnerPaint.setColor(Color.argb(80,54,154,61));
		maskInnerPaint.setAntiAlias(true);
		maskBorderPaint=new Paint();
		maskBorderPaint.setColor(Color.rgb(54,154,61));
		maskBorderPaint.setAntiAlias(true);
	}
	
	public void setLowerBoundary(float y){
		lowerBoundary=y;
	}
	
	public void setUpperBoundary(float y){
		upperBoundary=y;
	}
	
	public void setLeftBoundary(float x){
		leftBoundary=x;
	}
	
	public void setRightBoundary(float x){
		rightBoundary=x;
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
	
	public int getPos(){
		return pos;
	}
	
	public int getPlayer(){
		return player;
	}
	
	public void draw(Canvas canvas, Bitmap imgVer, Bitmap imgHor, Bitmap imgDot, float leftBound, float lowerBound, float rightBound, float upperBound) {
		// Returns without drawing when the rectangle lies wholly outside the viewport.
		if( rightBoundary<leftBound || leftBoundary>rightBound || upperBoundary<lowerBound || lowerBoundary>upperBound ) return;
		Rect src;
		RectF dest;
		if( isToggled() ){
			// Drawn before the bitmap and 2 units larger on each side, clamped to the viewport.
			// Once the tile covers the middle, only a 2-unit frame stays visible.
			canvas.drawRect(Math.max(leftBoundary-2.0F, leftBound), Math.max(lowerBoundary-2.0F,lowerBound), Math.min(rightBoundary+2.0F,rightBound), Math.min(upperBoundary+2.0F,upperBound), maskBorderPaint);
		}
		// Orientation comes only from the rectangle's proportions: narrower than tall is vertical,
		// and a square counts as horizontal.
		if( rightBoundary-leftBoundary < upperBoundary-lowerBoundary ){ //Vertical
			/*
			 * Draw vertical tile
			 */
			int tile_width=imgVer.getWidth();
			int tile_height=imgVer.getHeight();
			
			src=new Rect(0,0,tile_width,tile_height);
			dest=new RectF(leftBoundary, lowerBoundary, rightBoundary, upperBoundary);
			if(leftBoundary<leftBound){
				dest.left=leftBound;
				// Example: leftBoundary=10, leftBound=30 moves the screen edge to 30 and trims 20
				// pixels, cast to int, from the bitmap's left side. This matches the screen cut
				// when the bitmap is drawn at one pixel per screen unit.
				src.left+=(int)(leftBound-leftBoundary);
			}
			
			if( rightBoundary>rightBound ){
				dest.right=rightBound;
				src.right-=(int)(rightBoundary-rightBound);
			}
			
			if(lowerBoundary<lowerBound){
				dest.top=lowerBound;
				src.top+=(int)(lowerBound-lowerBoundary);
			}
			
			if( upperBoundary>upperBound ){
				dest.bottom=upperBound;
				src.bottom-=(int)(upperBoundary-upperBound);
			}
			
			canvas.drawBitmap(imgVer, src, dest, null);
			// On a vertical tile, sideA fills the top half and sideB the bottom half.
			drawVerticalDots(canvas,imgDot,leftBound,lowerBound,rightBound,upperBound,sideA,sideB);
		}else{
			/*
			 * Draw horizontal tile
			 */
			int tile_width=imgHor.getWidth();
			int tile_height=imgHor.getHeight();
			
			src=new Rect(0,0,tile_width,tile_height);
			dest=new RectF(leftBoundary, lowerBoundary, rightBoundary, upperBoundary);
			if( leftBoundary<leftBound ){
				dest.left=leftBound;
				src.left+=(int)(leftBound-leftBoundary);
			}
			if( rightBoundary>rightBound ){
				dest.right=rightBound;
				src.right-=(int)(rightBoundary-rightBound);
			}
			if( lowerBoundary<lowerBound ){
				dest.top=lowerBound;
				src.top+=(int)(lowerBound-lowerBoundary);
			}
			
			if(upperBoundary>upperBound){
				dest.bottom=upperBound;
				src.bottom-=(int)(upperBoundary-upperBound);
			}
				
			canvas.drawBitmap(imgHor, src, dest, null);
			// The sides are passed swapped, so sideB fills the left half and sideA the right half.
			// flip therefore changes which end shows which value.
			drawHorizontalDots(canvas,imgDot,leftBound,lowerBound,rightBound,upperBound,sideB,sideA);
		}
		if( isToggled() ){
			// Drawn after the tile and pips so the translucent fill tints them.
			canvas.drawRect(Math.max(leftBoundary-2.0F, leftBound), Math.max(lowerBoundary-2.0F,lowerBound), Math.min(rightBoundary+2.0F,rightBound), Math.min(upperBoundary+2.0F,upperBound), maskInnerPaint);
		}		
		// Shrinks the stored rectangle to what was drawn, which changes later getter results and
		// any later draw.
		leftBoundary=Math.max(leftBoundary, leftBound);
		lowerBoundary=Math.max(lowerBoundary,lowerBound);
		rightBoundary=Math.min(rightBoundary,rightBound);
		upperBoundary=Math.min(upperBoundary, upperBound);
	}
	
	/**
	 * Pip grid cells (column, row) from 0 to 2: over 1 adds (0,0) and (2,2); over 3 adds (2,0) and
	 * (0,2); over 5 adds (0,1) and (2,1); over 7 adds (1,0) and (1,2); odd adds (1,1). So 8 gives
	 * eight pips without the centre, and 9 fills the grid.
	 */
	private void drawVerticalDots(Canvas canvas, Bitmap img, float leftBound, float lowerBound, float rightBound, float upperBound, int a, int b){
		float x, y;
		if( a>1 ){
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a>7 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a>3 ){
			x=leftBoundary + WALL_GAP_HOR + 2*WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + 2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a>5 ){
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a%2==1 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		
		// Computed from the full rectangle, because draw clamps it only after the pips are placed.
		// b's grid starts this far below a's.
		float mid=(upperBoundary-lowerBoundary)/2;
		if( b>1 ){
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b>7 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b>3 ){
			x=leftBoundary + WALL_GAP_HOR + 2*WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + 2*WALL_GAP + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b>5 ){
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b%2==1 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP + mid;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
	}
	
	/**
	 * Same grid, with the over-5 and over-7 pairs swapped compared with the vertical layout. Six
	 * here forms two rows of three, the vertical six turned sideways. b's grid starts mid units to
	 * the right.
	 */
	private void drawHorizontalDots(Canvas canvas, Bitmap img, float leftBound, float lowerBound, float rightBound, float upperBound, int a, int b){
		float x,y;
		if( a>1 ){
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a>5 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a>3 ){
			x=leftBoundary + WALL_GAP_HOR + 2*WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + 2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a>7 ){
			x=leftBoundary + WALL_GAP_HOR;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( a%2==1 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		
		float mid=(rightBoundary-leftBoundary)/2;
		if( b>1 ){
			x=leftBoundary + WALL_GAP_HOR + mid;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b>5 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP + mid;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			y+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b>3 ){
			x=leftBoundary + WALL_GAP_HOR + 2*WALL_GAP + mid;
			y=lowerBoundary + WALL_GAP_VER;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x=leftBoundary + WALL_GAP_HOR + mid;
			y=lowerBoundary + WALL_GAP_VER + 2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b>7 ){
			x=leftBoundary + WALL_GAP_HOR + mid;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
			x+=2*WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
		if( b%2==1 ){
			x=leftBoundary + WALL_GAP_HOR + WALL_GAP + mid;
			y=lowerBoundary + WALL_GAP_VER + WALL_GAP;
			drawCircle(canvas, img, leftBound, lowerBound, rightBound, upperBound, x, y);
		}
	}
	
	/**
	 * Places the pip bitmap at its natural size with its top-left corner at (x,y). It applies the
	 * same edge trimming as the tile bitmap.
	 */
	private void drawCircle(Canvas canvas, Bitmap img, float leftBound, float lowerBound, float rightBound, float upperBound, float x, float y){
		int w=img.getWidth();
		int h=img.getHeight();
		Rect src=new Rect(0,0,w,h);
		RectF dest=new RectF(x,y,w+x,h+y);
		if( x<leftBound ){
			dest.left=leftBound;
			src.left+=(int)(leftBound-x);
		}
		if( w+x>rightBound ){
			dest.right=rightBound;
			src.right-=(int)(w+x-rightBound);
		}
		if( y<lowerBound ){
			dest.top=lowerBound;
			src.top+=(int)(lowerBound-y);
		}
		if( h+y>upperBound ){
			dest.bottom=upperBound;
			src.bottom-=(int)(h+y-upperBound);
		}
		canvas.drawBitmap(img, src, dest, null);
	}

	public boolean isDouble() {
		return sideA==sideB;
	}
	
	/**
	 * Swaps the values, which swaps the halves they are drawn in; isDouble is unaffected.
	 */
	public void flip(){
		int temp=sideA;
		sideA=sideB;
		sideB=temp;
	}	
	
	public boolean isToggled() {
		return toggle;
	}
	
	public void toggle(boolean v){
		toggle=v;
	}

	public float getLowerBoundary() {
		return lowerBoundary;
	}
	
	public float getUpperBoundary() {
		return upperBoundary;
	}
}
