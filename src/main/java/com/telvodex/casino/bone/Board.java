/*
 * Keeps a domino layout as a center tile plus four arms, each arm ordered by pos, and draws the
 * arms outward from the center onto a canvas. Each draw sets tile boundaries, flips tiles against
 * the value carried from the tile before, and, while isTurn is set, draws a ghost slot past the
 * end of each arm. touch uses the ghost boundaries from the latest draw to select the nearest
 * ghost, and getDir turns that selection into a direction code. move pans the layout, allowed only
 * by the overflow flags that draw writes.
 */
package com.telvodex.casino.bone;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.CopyOnWriteArrayList;

public class Board 
{
	/**
	 * Each arm holds tiles in ascending pos order, index 0 next to the center, and draw walks them
	 * outward in that order.
	 */
	private CopyOnWriteArrayList<Tile> nList; //NORTE
	private CopyOnWriteArrayList<Tile> sList; //SUR
	private CopyOnWriteArrayList<Tile> wList; //OESTE
	private CopyOnWriteArrayList<Tile> eList; //ESTE
	/**
	 * Null means an empty board; draw does nothing until add receives a tile with pos 0.
	 */
	private Tile center;
	/**
	 * Set by touch to one of the ghosts or to null, and cleared by untoggle.
	 */
	private GhostTile selectedGhost;
	/**
	 * East and west ghosts are made with the center tile; north and south once both the east and
	 * west arms hold a tile.
	 */
	private GhostTile northTile;
	private GhostTile southTile;
	private GhostTile westTile;
	private GhostTile eastTile;
	/**
	 * A touch farther than MIN_DISTANCE from every ghost selects nothing; INF_DISTANCE stands for
	 * a missing ghost and, being larger, can never win.
	 */
	public static double MIN_DISTANCE = 60;
	public static double INF_DISTANCE = 1000;
	private float tile_width;
	private float tile_height;
	private Bitmap imgVer;	
	private Bitmap imgHor;
	private Bitmap imgDot;
	private Bitmap imgDotTop;
	private Bitmap imgVerGhost;	
	private Bitmap imgHorGhost;
	private float offsetX;
	private float offsetY;
	/**
	 * Written by each completed draw and read by move to decide which pan directions are allowed.
	 */
	private boolean hasLeftOverFlow;
	private boolean hasRightOverFlow;
	private boolean hasLowerOverFlow;
	private boolean hasTopOverFlow;
	private boolean isTurn;
	
	public Board(float tile_width, float tile_height, Bitmap imgVer, Bitmap imgHor, 
			Bitmap imgDot, Bitmap imgDotTop, Bitmap imgVerGhost, Bitmap imgHorGhost)
	{
		this.selectedGhost = null;
		this.tile_width = 21.0f;
		this.tile_height = 41.0f;
		this.northTile = null;
		this.southTile = null;
		this.westTile = null;
		this.eastTile = null;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.isTurn = false;
		
		this.nList = new CopyOnWriteArrayList<Tile>();
		this.sList = new CopyOnWriteArrayList<Tile>();
		this.wList = new CopyOnWriteArrayList<Tile>();
		this.eList = new CopyOnWriteArrayList<Tile>();
		
		this.tile_height = tile_height;
		this.tile_width = tile_width;
		this.imgVer = imgVer;
		this.imgHor = imgHor;
		this.imgDot = imgDot;
		this.imgDotTop = imgDotTop;
		this.imgVerGhost = imgVerGhost;
		this.imgHorGhost = imgHorGhost;
	}
	
	/**
	 * Tiles need no update because draw passes the current bitmaps to each tile on every call, but
	 * ghosts hold their own size and images, so they are refreshed here.
	 */
	public void set(float tile_width, float tile_height, Bitmap imgVer, Bitmap imgHor, 
			Bitmap imgDot, Bitmap imgDotTop, Bitmap imgVerGhost, Bitmap imgHorGhost)
	{
		this.tile_height = tile_height;
		this.tile_width = tile_width;
		this.imgVer = imgVer;
		this.imgHor = imgHor;
		this.imgDot = imgDot;
		this.imgDotTop = imgDotTop;
		this.imgVerGhost = imgVerGhost;
		this.imgHorGhost = imgHorGhost;
		
		if(northTile != null)
			northTile.set(tile_width, tile_height, imgVerGhost, imgHorGhost);
		if(southTile != null)
			southTile.set(tile_width, tile_height, imgVerGhost, imgHorGhost);
		if(eastTile != null)
			eastTile.set(tile_width, tile_height, imgVerGhost, imgHorGhost);
		if(westTile != null)
			westTile.set(tile_width, tile_height, imgVerGhost, imgHorGhost);
	}

	/**
	 * Clears the tiles only: ghosts, selection and pan offset stay, and because the north and
	 * south ghosts already exist, later adds won't remake them.
	 */
	public void clear()
	{
		this.nList.clear();
		this.sList.clear();
		this.wList.clear();
		this.eList.clear();
		this.center = null;
	}

	public void add(int idtile, int sideA, int sideB, int pos, int dir, int player)
	{
		Tile newTile = new Tile(idtile, sideA, sideB, pos, player);

		// A pos of 0 makes the tile the center whatever dir is, with fresh unselected east and
		// west ghosts; any other pos with a dir outside 1 to 4 drops the tile without error.
		if(pos == 0)
		{
			this.center = newTile;
			
			this.eastTile = new GhostTile(tile_width, tile_height, imgVerGhost, imgHorGhost); 
			this.eastTile.setToggle(1);			
			this.westTile = new GhostTile(tile_width, tile_height, imgVerGhost, imgHorGhost); 
			this.westTile.setToggle(1);
		}
		else
		{		
			// 1 = east, 2 = north, 3 = west, 4 = south
			switch(dir)
			{
				case 1:
					addEast(newTile);
					
					break;
				case 2:
					addNorth(newTile);
					
					break;
				case 3:
					addWest(newTile);
					
					break;
				case 4:
					addSouth(newTile);
					
					break;
			}
		}

		// North and south ghosts are made the first time both side arms hold a tile: center, then
		// dir 1, then dir 3 creates them on the third call.
		if(this.northTile == null && !this.eList.isEmpty() && !this.wList.isEmpty())
		{
			this.northTile = new GhostTile(tile_width, tile_height, imgVerGhost, imgHorGhost); 
			this.northTile.setToggle(1);
			
			this.southTile = new GhostTile(tile_width, tile_height, imgVerGhost, imgHorGhost); 
			this.southTile.setToggle(1);
		}
	}

	/**
	 * Ordered insertion: a tile whose pos is already in the arm is ignored, so a repeated add is
	 * harmless. With pos values [2, 5], pos 4 goes in at index 1 giving [2, 4, 5], pos 5 is
	 * dropped and pos 7 is appended.
	 */
	private void addEast(Tile newTile)
	{
		int size = this.eList.size();
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.eList.get(i);
			
			if(tile.getPos() == newTile.getPos())
	    		return;
			
			if(tile.getPos() > newTile.getPos())
	    	{
				this.eList.add(i, newTile);
	    		
	    		return;
	    	}
		}

		this.eList.add(newTile);
	}

	/**
	 * Same ordered insertion as addEast, on the west arm.
	 */
	private void addWest(Tile newTile)
	{
		int size = this.wList.size();
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.wList.get(i);
			
			if(tile.getPos() == newTile.getPos())
	    		return;
			
			if(tile.getPos() > newTile.getPos())
	    	{
				this.wList.add(i, newTile);
				
				return;
	    	}
		}

		this.wList.add(newTile);
	}
	
	/**
	 * Same ordered insertion as addEast, on the north arm.
	 */
	private void addNorth(Tile newTile)
	{
		int size = this.nList.size();
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.nList.get(i);
			
			if(tile.getPos() == newTile.getPos())
	    		return;
			
			if(tile.getPos() > newTile.getPos())
	    	{
				this.nList.add(i, newTile);
	    		
	    		return;
	    	}
		}

		this.nList.add(newTile);
	}
	
	/**
	 * Same ordered insertion as addEast, on the south arm.
	 */
	private void addSouth(Tile newTile)
	{
		int size = this.sList.size();
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.sList.get(i);
			
			if(tile.getPos() == newTile.getPos())
	    		return;
			
			if(tile.getPos() > newTile.getPos())
	    	{
				this.sList.add(i, newTile);
	    		
	    		return;
	    	}
		}

		this.sList.add(newTile);
	}
	
	public boolean isEmpty()
	{
		return this.center == null;
	}

	/**
	 * Centers the center tile in the bounds, shifted by the pan offset. With bounds 0 to 400
	 * across and tile_width 20 the tile spans 190 to 210, or 220 to 240 with offsetX 30. Here
	 * lower is the smaller y and upper the larger.
	 */
	public void draw(Canvas canvas, float leftBound, float lowerBound, float rightBound, float upperBound, int player_top)
	{
		// An ArrayIndexOutOfBoundsException, such as get(i) past the end when an arm shrinks after
		// its size was read, ends the pass quietly, and the overflow flags keep their previous
		// values.
		try
		{
			if(!this.isEmpty())
			{		
				float left = leftBound + (rightBound - leftBound - tile_width) / 2.0f;
				float right = left + tile_width;
				float lower = lowerBound + (upperBound - lowerBound - tile_height) / 2.0f;
				float upper = lower + tile_height;
							
				left += offsetX;
				right += offsetX;
				lower += offsetY;
				upper += offsetY;
				
				center.setLeftBoundary(left);
				center.setRightBoundary(right);
				center.setUpperBoundary(upper);
				center.setLowerBoundary(lower);
				
				center.draw(canvas, imgVer, imgHor, getImgDot(center, player_top), leftBound, lowerBound, rightBound, upperBound);

				// Every arm starts matching against the center's sideA; each call returns the
				// outer tile edge its arm reached, not counting the ghost.
				float w = drawWest(canvas, leftBound, lowerBound, rightBound, upperBound, player_top, left, (lower + upper) / 2.0f, center.getSideA());
				float e = drawEast(canvas, leftBound, lowerBound, rightBound, upperBound, player_top, right, (lower + upper) / 2.0f, center.getSideA());
				float n = drawNorth(canvas, leftBound, lowerBound, rightBound, upperBound, player_top, (left + right) / 2.0f, lower, center.getSideA());
				float s = drawSouth(canvas, leftBound, lowerBound, rightBound, upperBound, player_top, (left + right) / 2.0f, upper, center.getSideA());
				
				float middleX = (rightBound + leftBound) / 2.0f;

				// Each flag compares an arm's outer edge with the midpoint of the bounds; a west
				// edge at 150 against a midpoint of 200 sets left overflow.
				hasLeftOverFlow = (w < middleX);
				hasRightOverFlow = (e > middleX);

				float middleY = (upperBound + lowerBound) / 2.0f;
				
				hasLowerOverFlow = (n < middleY);
				hasTopOverFlow = (s > middleY);
			}
		}
		catch(ArrayIndexOutOfBoundsException ex)
		{	
		}
	}

	/**
	 * Lays the west arm leftward, centered on center_y, and returns the leftmost x. With left 190,
	 * sizes 20 by 40 and center_y 300, a plain tile spans x 150 to 190 and y 290 to 310, and a
	 * double after it stands crosswise at x 130 to 150 and y 280 to 320.
	 */
	private float drawWest(Canvas canvas, float leftBound, float lowerBound, float rightBound, float upperBound, int player_top, 
			float left, float center_y, float sideA)
	{
		int size = this.wList.size();
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.wList.get(i);
			
			// A tile whose sideA differs from the value carried from its inner neighbour is
			// flipped, and its sideB becomes the value for the next tile out.
			if(sideA != tile.getSideA())
				tile.flip();
			
			sideA = tile.getSideB();
			
			float side_left = left - tile_height;
			float side_right = left;
			float side_lower = center_y - tile_width / 2.0f;
			float side_upper = center_y + tile_width / 2.0f;
			
			if(tile.isDouble())
			{
				side_left = left - tile_width;
				side_right = left;
				side_lower = center_y - tile_height / 2.0f;
				side_upper = center_y + tile_height / 2.0f;
			}
			
			left = side_left;
			
			tile.setLeftBoundary(side_left);
			tile.setRightBoundary(side_right);
			tile.setUpperBoundary(side_upper);
			tile.setLowerBoundary(side_lower);
			
			tile.draw(canvas, imgVer, imgHor, getImgDot(tile, player_top), leftBound, lowerBound, rightBound, upperBound);
		}

		// The west ghost is drawn only while the arm's edge is still right of leftBound, in a
		// plain-tile slot just beyond that edge.
		if(isTurn && westTile != null && left > leftBound)
		{
			float side_left = left - tile_height;
			float side_lower = center_y - tile_width / 2.0f;
			float side_upper = center_y + tile_width / 2.0f;

			westTile.draw(canvas, true, side_left, side_lower, left, side_upper, leftBound, lowerBound, rightBound, upperBound);
		}

		return left;
	}

	/**
	 * Mirror of drawWest going right: sideB is compared with the value carried inward, sideA is
	 * carried outward, and the rightmost x is returned.
	 */
	private float drawEast(Canvas canvas, float leftBound, float lowerBound, float rightBound, float upperBound, int player_top, 
			float right, float center_y, float sideA)
	{
		int size = this.eList.size();
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.eList.get(i);
			
			if(sideA != tile.getSideB())
				tile.flip();
			
			sideA = tile.getSideA();
			
			float side_left = right;
			float side_right = right + tile_height;
			float side_lower = center_y - tile_width / 2.0f;
			float side_upper = center_y + tile_width / 2.0f;
			
			if(tile.isDouble())
			{
				side_left = right;
				side_right = right + tile_width;
				side_lower = center_y - tile_height / 2.0f;
				side_upper = center_y + tile_height / 2.0f;				
			}
			
			right = side_right;
			
			tile.setLeftBoundary(side_left);
			tile.setRightBoundary(side_right);
			tile.setUpperBoundary(side_upper);
			tile.setLowerBoundary(side_lower);
			
			tile.draw(canvas, imgVer, imgHor, getImgDot(tile, player_top), leftBound, lowerBound, rightBound, upperBound);
		}

		if(isTurn && eastTile != null)
		{
			float side_right = right + tile_height;
			float side_lower = center_y - tile_width / 2.0f;
			float side_upper = center_y + tile_width / 2.0f;

			eastTile.draw(canvas, true, right, side_lower, side_right, side_upper, leftBound, lowerBound, rightBound, upperBound);
		}
		
		return right;
	}

	/**
	 * Stacks the north arm toward smaller y from the center's lower edge, comparing sideB and
	 * carrying sideA. A plain tile stands tile_height tall, a double lies tile_height wide and
	 * tile_width tall, and the smallest y reached is returned.
	 */
	private float drawNorth(Canvas canvas, float leftBound, float lowerBound, float rightBound, float upperBound, int player_top, 
			float center_x, float upper, float sideA)
	{
		int size = this.nList.size();	
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.nList.get(i);
			
			if(sideA != tile.getSideB())
				tile.flip();
			
			sideA = tile.getSideA();
			
			float side_left =  center_x - tile_width / 2.0f;
			float side_right = center_x + tile_width / 2.0f;
			float side_lower = upper - tile_height;
			float side_upper = upper;
			
			if(tile.isDouble())
			{
				side_left = center_x - tile_height / 2.0f;
				side_right = center_x + tile_height / 2.0f;
				side_lower = upper - tile_width;
				side_upper = upper;					
			}
			
			upper = side_lower;
			
			tile.setLeftBoundary(side_left);
			tile.setRightBoundary(side_right);
			tile.setUpperBoundary(side_upper);
			tile.setLowerBoundary(side_lower);
			
			tile.draw(canvas, imgVer, imgHor, getImgDot(tile, player_top), leftBound, lowerBound, rightBound, upperBound);
		}
		
		if(isTurn && northTile != null)
		{
			float side_left = center_x - tile_width / 2.0f;
			float side_right = center_x + tile_width / 2.0f;
			float side_lower = upper - tile_height;
			float side_upper = upper;	
			
			northTile.draw(canvas, false, side_left, side_lower, side_right, side_upper, leftBound, lowerBound, rightBound, upperBound);
		}

		return upper;
	}
	
	/**
	 * Like drawNorth but toward larger y from the center's upper edge, comparing sideA and
	 * carrying sideB, and it returns the largest y reached.
	 */
	private float drawSouth(Canvas canvas, float leftBound, float lowerBound, float rightBound, float upperBound, int player_top, 
			float center_x, float lower, float sideA)
	{
		int size = this.sList.size();	
		
		for(int i = 0; i < size; i++)
		{
			Tile tile = this.sList.get(i);
			
			if(sideA != tile.getSideA())
				tile.flip();
			
			sideA = tile.getSideB();
			
			float side_left =  center_x - tile_width / 2.0f;
			float side_right = center_x + tile_width / 2.0f;
			float side_lower = lower;
			float side_upper = lower + tile_height;

			if(tile.isDouble())
			{
				side_left = center_x - tile_height / 2.0f;
				side_right = center_x + tile_height / 2.0f;
				side_lower = lower;
				side_upper = lower + tile_width;					
			}
			
			lower = side_upper;

			tile.setLeftBoundary(side_left);
			tile.setRightBoundary(side_right);
			tile.setUpperBoundary(side_upper);
			tile.setLowerBoundary(side_lower);
			
			tile.draw(canvas, imgVer, imgHor, getImgDot(tile, player_top), leftBound, lowerBound, rightBound, upperBound);			
		}
		
		if(isTurn && southTile != null)
		{
			float side_left = center_x - tile_width / 2.0f;
			float side_right = center_x + tile_width / 2.0f;
			float side_lower = lower;
			float side_upper = lower + tile_height;
			
			southTile.draw(canvas, false, side_left, side_lower, side_right, side_upper, leftBound, lowerBound, rightBound, upperBound);
		}
		
		return lower;
	}

	/**
	 * Distances use ghost boundaries from the last draw, so a touch is measured against what was
	 * last shown.
	 */
	public void touch(double x, double y)
	{
		double dn = getDistance(northTile, x, y);
	    double ds = getDistance(southTile, x, y);
	    double de = getDistance(eastTile, x, y);
	    double dw = getDistance(westTile, x, y);
	    
	    GhostTile nearest = null;
	    
    	// The nearest ghost within MIN_DISTANCE wins, and ties go to east, then west, north,
    	// south. A touch farther than that from every ghost leaves nearest null and clears the
    	// selection. A ghost centered at (100, 100) touched at (130, 140) is 50 away and can be
    	// chosen.
    	if(de <= min(dn, ds, dw, MIN_DISTANCE))
    	{
    		nearest = eastTile;
    	}
    	else if(dw <= min(dn, ds, de, MIN_DISTANCE))
    	{
    		nearest = westTile;
    	}
    	else if(dn <= min(dw, ds, de, MIN_DISTANCE))
    	{
    		nearest = northTile;
    	}
    	else if(ds <= min(dw, dn, de, MIN_DISTANCE))
    	{
    		nearest = southTile;
    	}
    	
    	// 1 = unselected, 2 = selected
    	if(selectedGhost != nearest)
    	{
    		if(selectedGhost != null)
    			selectedGhost.setToggle(1);
    		
    		this.selectedGhost = nearest;
    		
    		if(selectedGhost != null)
    			selectedGhost.setToggle(2);
    	}
	}

	/**
	 * Straight-line distance from the touch to the middle of the ghost's rectangle; a null ghost
	 * gets INF_DISTANCE, so it never passes the MIN_DISTANCE test.
	 */
	private double getDistance(GhostTile tile, double x, double y)
	{
	    double distance;
	    
	    if(tile == null)
	    {
	    	distance = INF_DISTANCE;
	    }
	    else
	    {
	    	float leftBoundary = tile.getLeftBoundary();
	    	float rightBoundary = tile.getRightBoundary();
	    	float lowerBoundary = tile.getLowerBoundary();
	    	float upperBoundary  = tile.getUpperBoundary();
	        
	        double mx = (leftBoundary + rightBoundary) / 2.0f;		
	        double my = (lowerBoundary + upperBoundary) / 2.0f;
	        
	        distance = Math.sqrt(Math.pow(mx - x, 2.0) + Math.pow(my - y, 2.0));
	    }
	    
	    return distance;
	}
	
	private double min(double a, double b, double c, double d)
	{
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	/**
	 * Drag deltas are scaled by 1.5, and each axis moves only toward a side flagged in the last
	 * draw: dx 10 adds 15 to offsetX when hasLeftOverFlow is set, and nothing otherwise.
	 */
	public void move(float dx, float dy)
	{
		dx *= 1.5;
		dy *= 1.5;

		if((dx > 0 && hasLeftOverFlow) || (dx < 0 && hasRightOverFlow))
			offsetX += dx;
		
		if((dy > 0 && hasLowerOverFlow) || (dy < 0 && hasTopOverFlow))
			offsetY += dy;
	}
	
	public void reset()
	{
		this.offsetX = 0;
		this.offsetY = 0;		
	}
	
	/**
	 * Tiles owned by player_top get imgDotTop and all others get imgDot.
	 */
	private Bitmap getImgDot(Tile tile, int player_top)
	{
		if(tile.getPlayer() == player_top)
			return imgDotTop;
		else
			return imgDot;
	}

	/**
	 * Returns the selected ghost to toggle 1 and clears the selection, so getDir then gives 0.
	 */
	public void untoggle()
	{
		if(this.selectedGhost != null)
		{
			this.selectedGhost.setToggle(1);
			this.selectedGhost = null;			
		}
	}
	
	/**
	 * The codes match the dir values add accepts; 0 means no ghost is selected.
	 */
	public int getDir()
	{
		if(this.selectedGhost != null)
		{
			if(this.selectedGhost == eastTile)
			{
				return 1;
			}
			else if(this.selectedGhost == northTile)
			{
				return 2;
			}
			else if(this.selectedGhost == westTile)
			{
				return 3;
			}
			else if(this.selectedGhost == southTile)
			{
				return 4;
			}
		}
		
		return 0;
	}

	/**
	 * Controls only whether ghosts are drawn; any current selection is kept.
	 */
	public void setTurn(boolean b) 
	{
		this.isTurn = b;
	}
}
