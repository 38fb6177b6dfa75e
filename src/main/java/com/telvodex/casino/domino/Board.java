/*
 * Keeps the dominoes played so far, sorted by position number, and draws them as a snake that
 * starts from the tile at position 0, centred in the given rectangle and shifted sideways by a pan
 * offset. draw places that anchor tile and orients it against its neighbour. It then passes its
 * coordinates to drawHead for tiles with lower positions and to drawTail for higher ones. Each of
 * those walks outward, flipping tiles to match the open pip value and turning a corner through two
 * horizontal tiles near the top or bottom edge. The boundaries written into each tile while
 * drawing are what touchHead and touchTail measure, so touch tests reflect the latest draw.
 */
package com.telvodex.casino.domino;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.CopyOnWriteArrayList;

public class Board {
	/**
	 * Kept sorted by ascending position with no two tiles sharing a position; add maintains this,
	 * and draw relies on it to walk outward from the position-0 tile.
	 */
	private CopyOnWriteArrayList<Tile> list;
	private float tile_width = 21;
	private float tile_height = 41;
	/**
	 * headTile holds the lowest position and tailTile the highest; both are null after
	 * construction or clear.
	 */
	private Tile headTile, tailTile; //first and last tile
	/**
	 * Farthest distance, in the same units as tile boundaries, at which a touch still selects an
	 * end tile.
	 */
	public static final double MIN_DISTANCE = 60;
	
	// process move
	private float offset = 0;
	
	// Bitmaps
	private Bitmap imgVer;
	private Bitmap imgHor;
	private Bitmap imgDot;
	private Bitmap imgDotLeft;
	private Bitmap imgDotRight;
	/**
	 * Filled from the dot_player argument of set and chosen for tiles placed by player_top.
	 */
	private Bitmap imgDotTop;
	public Board() {
		list = new CopyOnWriteArrayList<Tile>();
		
	}
	/**
	 * Replaces the default 21 by 41 size; width is the short side and height the long side of an
	 * upright tile, used by every layout step.
	 */
	public void set(float width, float height, Bitmap ver, Bitmap hor, 
			Bitmap dot, Bitmap dot_left, Bitmap dot_right, Bitmap dot_player) {
		tile_height = height;
		tile_width = width;
		imgVer = ver;
		imgHor = hor;
		imgDot = dot;
		imgDotLeft = dot_left;
		imgDotRight = dot_right;
		imgDotTop = dot_player;
		
	}
	public void clear() {
		list.clear();
		headTile = null;
		tailTile = null;
	}
	/**
	 * Inserts before the first tile with a larger position, so the list stays sorted; a position
	 * already present leaves the board unchanged. Example: with positions 0 and 2, adding -1
	 * inserts at index 0 and becomes the head, while adding 5 falls through the loop, is appended
	 * and becomes the tail.
	 */
	public void add(int idtile, int lfs, int rhs, int pos, int player) {
		Tile item;
		item = new Tile(idtile, lfs, rhs, pos,player);
		int len = list.size();
		if(len > 0){
			//insert the tile ordered by position
			for(int i = 0; i < len; i++){
				Tile cur = list.get(i);
				if(cur.getPos() == pos) 
				{
					// tile already on board
					return;
				}
				if(cur.getPos() > pos)
				{
					list.add(i,item);
					if(item.getPos() < headTile.getPos())
						headTile = item;
					return;
				}
				
			}
			list.add(item);
			tailTile = item;
			
		}
		else
		{
			//board is empty
			list.add(item);
			headTile = item;
			tailTile = item;
		}

	}
	public int size(){
		return list.size();
	}

	public void draw(Canvas canvas, float left, float top, 
			float right, float bottom, int player_left, int player_right, int player_top) {
		try{
			int len = list.size();
			if(len != 0)
			{
			    int index = 0;
			    float l,t,r;
			    l = t = r = 0;
			    Tile cur;
			    // Finds the anchor at position 0; tiles before it in the list form the head chain
			    // and tiles after it form the tail chain.
			    for(index = 0; index < list.size(); index++){
			    	cur = list.get(index);
			    	if(cur.getPos() == 0)
			    		break;
			    }
			    cur = list.get(index);

				float b = 0;
						
			    
				// Doubles lie crosswise, so their horizontal extent is tile_height and their
				// vertical extent tile_width. Example with left 0, right 200 and the default size:
				// a plain tile gets l = (200 - 21) / 2 = 89.5 and r = 110.5, a double gets l =
				// 79.5 and r = 120.5.
				if(cur.isDouble())
				{
					l = left + (right-left-tile_height) * 0.5f;
					r += (l+tile_height);
					t = top + (bottom-top-tile_width) * 0.5f;
					b += (t+tile_width);
				}
				else
				{
					l = left + (right-left-tile_width) * 0.5f;
					r += (l+tile_width);
					t = top + (bottom-top-tile_height) * 0.5f;	
					b += (t + tile_height);
				}
				// Only the anchor is shifted by the pan offset; every other tile is placed
				// relative to it, so the whole chain moves together.
				l += offset;
				r += offset;
				//set data
				cur.setLeftBoundary(l);
				cur.setRightBoundary(r);
				// The upper boundary receives the larger y value b and the lower boundary the
				// smaller t, the convention used throughout this class and in getDistance.
				cur.setUpperBoundary(b);
				cur.setLowerBoundary(t);
				if(index > 0)
				{
					// The anchor is flipped unless side B matches a side of the head-side
					// neighbour; drawHead continues from side B and drawTail from side A.
					if((cur.getSideB() != list.get(index -1).getSideA())
							&& (cur.getSideB() != list.get(index -1).getSideB()))
						cur.flip();
					drawHead(canvas,cur.getSideB(), left, top, right ,
							bottom,index, l, t , r, b, player_left, player_right, player_top);
				}
				else
				{
					// With no head-side tiles, side A is checked against the tail-side neighbour
					// instead, if there is one.
					if(index + 1 < list.size()
							&& (cur.getSideA() != list.get(index + 1).getSideA())
							&& (cur.getSideA() != list.get(index + 1).getSideB()))
					cur.flip();
				}
				drawTail(canvas,cur.getSideA(), left, top, right, bottom,
						index, l, t, r, b, player_left, player_right, player_top);
				//draw current tile
				cur.draw(canvas, imgVer, imgHor,getImgDot(cur, player_left, player_right, player_top),left, top, right, bottom);
			}
		}catch(ArrayIndexOutOfBoundsException ex){
			// ignore
		}
	}
	/**
	 * Lays out tiles below index, starting in the direction of increasing y. Before a tile would
	 * reach maxBottom, the chain turns through two horizontal tiles going left and then reverses
	 * direction. A double reserves an extra tile_width because it lies crosswise.
	 */
	private void drawHead(Canvas canvas, int prev, 
			float minLeft, float minTop, float maxRight, float maxBottom,
			int index, float l,float t, float r, float b,
			int player_left, int player_right, int player_top){
		//horizontal or Vertical 
		boolean gUp = true;
		Tile cur;
		// prev holds the pip value left open at the chain's current end; each tile is flipped when
		// its facing side differs from prev, and prev then takes its other side.
		for (int i = index - 1; i >= 0; i--) {
			cur = list.get(i);
			if (gUp) {
				// go up
				if (cur.getSideA() != prev)
					cur.flip();
				prev = cur.getSideB();
				boolean ver = false;
				if (cur.isDouble()) {

					//continue go up and need rotation
					if (b + 2* tile_width + tile_height >= maxBottom)
						ver = true;

				} else {

					// Turns when this tile plus a horizontal row would reach maxBottom. Example
					// with the default size and maxBottom 400: b = 340 gives 402 and turns, while
					// b = 330 gives 392 and the tile goes upright, ending at b = 371.
					if (b + tile_width + tile_height >= maxBottom)
						ver = true;

				}
				if (ver) 
				{
					// turn ver to hor
					r = l + (r - l + tile_width) / 2;
					l = r - tile_height;
					t = b;
					b = t + tile_width;
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					//go hor
					
						cur.draw(canvas, imgVer,
							imgHor,getImgDot(cur, player_left, player_right, player_top), minLeft, minTop, maxRight, maxBottom);
						// The corner consumes a second tile in the same pass; the loop stops if
						// the chain ends after the first horizontal tile.
						i--;
						if (i < 0) {
							break;
						}
					
					cur = list.get(i);
					if (cur.getSideA() != prev)
						cur.flip();
					// The second horizontal tile sits directly left of the first, in the same row,
					// with no gap.
					r = l;
					l -= tile_height;
					prev = cur.getSideB();
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					cur.draw(canvas, imgVer,
							imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);
					// The next column starts at the row's left end, one tile_width wide, heading
					// toward decreasing y.
					r = l + tile_width;
					gUp = false;
					continue;
				}

				// go ver
				if (cur.isDouble()) {
					// Centring is relative to the previous span: after an upright tile, (21 - 41)
					// * 0.5 moves l back by 10 so the double straddles the column, and the tile
					// after it moves forward by 10 again.
					l += (r - l - tile_height) * 0.5f;
					r = l + tile_height;
					t = b;
					b = t + tile_width;

				} else {
					l += (r - l - tile_width) * 0.5f;
					r = l + tile_width;
					t = b;
					b += tile_height;
				}

			} 
			else 
			{
				boolean hor = false;

				if (cur.isDouble()) {
					if (t - 2* tile_width - tile_height <= minTop) 
						hor = true;

				} 
				else 
				{
					if (t - tile_width - tile_height <= minTop) 
						hor = true;
				}
				if (hor) {
					if(cur.getSideA() != prev)
						cur.flip();
					prev = cur.getSideB();
					//go to hor
					r = l + (r - l + tile_width) / 2 ;
					l = r - tile_height;
					b = t;
					// This corner row sits above the column's top edge, ending the stretch toward
					// smaller y.
					t = b - tile_width;
					
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					//go hor
						cur.draw(canvas, imgVer,
							imgHor,getImgDot(cur, player_left, player_right, player_top), minLeft, minTop, maxRight, maxBottom);
						i--;
						if (i < 0) {
							break;
						}
					
					cur = list.get(i);
					if (cur.getSideA() != prev)
						cur.flip();
					r = l;
					l -= tile_height;
					prev = cur.getSideB();
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					cur.draw(canvas, imgVer,
							imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);
					r = l + tile_width;
					gUp = true;
					continue;
				}
				// In this direction the tile is matched on side B and prev continues from side A.
				if (cur.getSideB() != prev)
					cur.flip();
				prev = cur.getSideA();
				if (cur.isDouble()) {
					l += (r - l - tile_height) * 0.5f;
					r = l + tile_height;
					b = t;
					t -= tile_width;
				} else {
					l += (r - l - tile_width) * 0.5f;
					r = l + tile_width;
					b = t;
					t -= tile_height;
				}

			}
			// Shared placement for both straight branches; corner cases draw their own tiles and
			// skip this through continue.
			cur.setLeftBoundary(l);
			cur.setRightBoundary(r);
			cur.setUpperBoundary(b);
			cur.setLowerBoundary(t);
			cur.draw(canvas, imgVer,
					imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);
		}
	}
	/**
	 * Lays out tiles after index, starting toward decreasing y, and turns right rather than left.
	 * A corner row starts at the column's left edge, and its second tile follows after a one-unit
	 * gap.
	 */
	private void drawTail(Canvas canvas, int prev, 
			float minLeft, float minTop, float maxRight, float maxBottom,
			int index, float l,float t, float r, float b,
			int player_left, int player_right, int player_top) {
		boolean gUp = false;
		Tile cur;
		for (int i = index + 1; i < list.size() ; i++) {
			cur = list.get(i);
			if (gUp) {
				boolean ver = false;
				if (cur.isDouble()) {
					if (b + 2 * tile_width + tile_height >= maxBottom)
						ver = true;

				} else {

					if (b + tile_width + tile_height >= maxBottom)
						ver = true;

				}
				if (ver) {
					if (cur.getSideB() != prev)
						cur.flip();
					prev = cur.getSideA();
					// turn ver to hor
					l += (r - l - tile_width) / 2;
					r = l + tile_height;
					t = b;
					b += tile_width;
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
						cur.draw(canvas, imgVer,
							imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);
						i++;
					if (i >= list.size())
						break;
					cur = list.get(i);
					if (cur.getSideB() != prev)
						cur.flip();
					prev = cur.getSideA();
					// l = r + 1 and r grows by tile_height + 1, so the second tile keeps full
					// length; for example r = 130.5 gives 131.5 to 172.5.
					l = r + 1;
					r += tile_height +1;
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					cur.draw(canvas, imgVer,
							imgHor,getImgDot(cur, player_left, player_right, player_top), minLeft, minTop, maxRight, maxBottom);
					// The new column ends at the row's right end and heads back toward decreasing
					// y.
					l = r - tile_width;
					gUp = false;
					
				} else {
					if (cur.getSideA() != prev)
						cur.flip();
					prev = cur.getSideB();
					// go ver
					if (cur.isDouble()) {
						l += (r - l - tile_height) * 0.5f;
						r = l + tile_height;
						t = b;
						b += tile_width;

					} else {
						l += (r - l - tile_width) * 0.5f;
						r = l + tile_width;
						t = b;
						b += tile_height;
					}
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					cur.draw(canvas, imgVer,
							imgHor,getImgDot(cur, player_left, player_right, player_top), minLeft, minTop, maxRight, maxBottom);
				}
			} 

			// go down
			else {
				// Matching happens before the corner test, so both the corner and the straight
				// placement continue from side A.
				if (cur.getSideB() != prev)
					cur.flip();
				prev = cur.getSideA();

				boolean hor = false;
				if (cur.isDouble()) {
					if (t - 2 * tile_width - tile_height <= minTop)
						hor = true;

				} else {
					if (t - tile_width - tile_height <= minTop)
						hor = true;
				}
				if (hor) {

					l += (r - l - tile_width) * 0.5f;
					r = l + tile_height;
					b = t;
					t -= tile_width;
				
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					// draw hor
						cur.draw(canvas, imgVer,
							imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);
						i++;
					if (i >= list.size())
						break;
					cur = list.get(i);
					if (cur.getSideB() != prev)
						cur.flip();
					prev = cur.getSideA();
					l = r + 1;
					r += tile_height +1;
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					cur.draw(canvas, imgVer,
							imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);

					l = r - tile_width;
					// After this row the next column heads toward larger y.
					gUp = true;
				} else {
					// go ver
					if (cur.isDouble()) {
						l += (r - l - tile_height) * 0.5f;
						r = l + tile_height;
						b = t;
						t -= tile_width;

					} else {
						l += (r - l - tile_width) * 0.5f;
						r = l + tile_width;
						b = t;
						t -= tile_height;
					}
					cur.setLeftBoundary(l);
					cur.setRightBoundary(r);
					cur.setUpperBoundary(b);
					cur.setLowerBoundary(t);
					cur.draw(canvas, imgVer,
							imgHor, getImgDot(cur, player_left, player_right, player_top),minLeft, minTop, maxRight, maxBottom);
				}

			}
		}
	}

	/**
	 * Chooses the head only when its centre is within MIN_DISTANCE and no farther than the tail's.
	 * Using <= here and < in touchTail means a tie goes to the head, including a one-tile board
	 * where head and tail are the same tile.
	 */
	public Tile touchHead(double x, double y) {
		Tile ret = null;
		if(headTile != null){
			double d1 = getDistance(headTile, x, y);
			double d2 = getDistance(tailTile, x, y);
			if(d1 <= Math.min(d2,MIN_DISTANCE))
				ret = headTile;
		}
		return ret;

	}
	public Tile touchTail(float x, float y) {
		Tile ret = null;
		if(tailTile != null){
			double d1 = getDistance(tailTile, x, y);
			double d2 = getDistance(headTile, x, y);
			if(d1 < Math.min(d2,MIN_DISTANCE))
				ret = tailTile;
		}
		return ret;

	}
	/**
	 * Example: boundaries 89.5 to 110.5 across and 179.5 to 220.5 down give centre (100, 200), and
	 * a touch at (130, 240) lies 50 away, inside MIN_DISTANCE.
	 */
	private double getDistance(Tile tile, double x, double y)	{
		float l = tile.getLeftBoundary();
		float r = tile.getRightBoundary();
		float t = tile.getLowerBoundary();
		float b = tile.getUpperBoundary();
		double cx = ( l+ r) * 0.5f;
		double cy = ( t+ b) * 0.5f;
		return Math.sqrt(Math.pow(cx - x, 2) + Math.pow(cy - y, 2));
	}
	//move board
	public void move(float delta){
		// Accumulates a horizontal pan that draw applies to the anchor; reset returns to the
		// centred layout.
		offset += delta;
	
	}
	// reset board
	public void reset(){
		offset = 0;
	}
	private Bitmap getImgDot(Tile cur, int player_left, int player_right, int player_top) 
	{
		Bitmap dot;
		// Ids are compared in the order top, right, left, so when two ids are equal the earlier
		// match wins; any other player gets the plain dot image.
		if(cur.getPlayer() == player_top)
			dot = imgDotTop;
		else if (cur.getPlayer() == player_right)
			dot = imgDotRight;
		else if (cur.getPlayer() == player_left)
			dot = imgDotLeft;
		else
			dot = imgDot;
		return dot;
	}

}
