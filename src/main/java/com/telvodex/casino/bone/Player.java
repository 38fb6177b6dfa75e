/*
 * Keeps one player's hand of tiles, draws it as a centred row along the bottom of the canvas, maps
 * touches back to tiles, and stores the hand's order and flip state in SharedPreferences. Keys are
 * built from PREFIX, the last two characters of the game id, and a slot index, so `"_"+i` holds
 * the tile id at slot i and FLIP+i holds its flip flag. After the hand is loaded with add(),
 * commit() must run to restore or create the saved order. moveLeft, moveRight and flip then update
 * both the list and the saved slots. draw() must run before touch(), because touch() reads the
 * boundaries that draw() sets.
 */
package com.telvodex.casino.bone;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telvodex.common.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.Collections;

public class Player {
	private int northValue, southValue, eastValue, westValue;
	/**
	 * Set on every draw() that has at least one tile; they report whether the row starts left of 0
	 * or ends past the view width, so callers know when to scroll with offset().
	 */
	private boolean hasLeftOverFlow, hasRightOverFlow;
	/**
	 * The top and bottom values are only passed through to Ficha.draw; offset shifts the whole row
	 * horizontally in steps of 10.
	 */
	private float fichaWidth = 45, fichaHeight = 82.5f, topRight = 0, topUpper = 0,
				  topLeft = 0, topLower = 0, bottomLower = 0, bottomUpper = 0,
				  lowerBoundary, upperBoundary, offset = 0;
	private static final float separation = 2f;
	private Bitmap imgBg, imgDot;
	private ArrayList<Ficha> fichas = new ArrayList<Ficha>();
	/**
	 * The id shortened to at most two characters is used inside every key; idgameLong is the full
	 * id and is stored as the value that identifies which game the saved slots belong to.
	 */
	private String idgame;
	private String idgameLong;
	private Paint maskInnerPaint;
	private SharedPreferences mPrefs; 
	public static final String PREFIX = "BON_";
	private static final String FLIP = "_BLIP_";
	
    public Player(Bitmap imgBg, Bitmap imgDot, String idgame, SharedPreferences mPrefs){
    	this.imgBg = imgBg;
    	this.imgDot = imgDot;
    	this.mPrefs = mPrefs;
    	idgameLong = idgame;
    	
    	int len = idgame.length();
    	if(len > 2)
    		this.idgame = idgame.substring(len - 2);
    	else
    		this.idgame = idgame;
    	
    	// A stored full id that differs, ignoring case, means the slots belong to an older game.
    	// Only the id key is removed, so commit() then takes its first-time path and overwrites
    	// the slots.
    	String idgameSaved = mPrefs.getString(PREFIX + this.idgame, null);
    	if(idgameSaved != null && !(idgameSaved.equalsIgnoreCase(idgame))){ //New game!
    		SharedPreferences.Editor ed = mPrefs.edit();
    		ed.remove(PREFIX + this.idgame); //New game, remove what was saved
    		SharedPreferencesCompat.apply(ed);
    	}
    	
    	maskInnerPaint = new Paint();
    	maskInnerPaint.setColor(Color.argb(80, 54, 154, 61));
    	maskInnerPaint.setAntiAlias(true);
    }
    
    private void setLowerBoundary(float lowerBoundary) {
    	this.lowerBoundary = lowerBoundary;
    }

    private void setUpperBoundary(float upperBoundary) {
    	this.upperBoundary = upperBoundary;
    }

    public void setNorthValue(int northValue) {
		this.northValue = northValue;
	}

	public void setSouthValue(int southValue) {
		this.southValue = southValue;
	}
	
	public void setWestValue(int westValue) {
		this.westValue = westValue;
	}

	public void setEastValue(int eastValue) {
		this.eastValue = eastValue;
	}
	
	public void clear() {
		fichas.clear();
	}
	
	public void add(int idficha, int sideA, int sideB) {
		fichas.add(new Ficha(idficha, sideA, sideB));
	}
	
	public int size() {
		return fichas.size();
	}
	
	public void draw(Canvas canvas, float vWidth, float vHeight) {
    	try {
    		int num_fichas = size();
			if(num_fichas > 0){
				// Centres the row: for a width of 480 and 7 tiles of 45 with a gap of 2, (480 -
				// 315 - 12) / 2 = 76.5, plus offset.
				float left = ((vWidth - (num_fichas * fichaWidth) - ((num_fichas - 1) * separation)) / 2) + offset;
				hasLeftOverFlow = left < 0;
				
				setLowerBoundary(vHeight - separation - fichaHeight);
				setUpperBoundary(vHeight - separation);
				
				for(int i=0; i<size(); i++){
					Ficha ficha = fichas.get(i);
					
					// Toggle 2 tiles are not drawn, but left still advances past them, so their
					// slot stays empty.
					if(ficha != null && ficha.getToggle() != 2){
						// Toggle 1 tiles keep the boundaries they already have and are not moved
						// back into the row.
						if(ficha.getToggle() != 1){
							ficha.setLowerBoundary(vHeight - separation - fichaHeight);
							ficha.setUpperBoundary(vHeight - separation);
							ficha.setLeftBoundary(left);
							ficha.setRightBoundary(left + fichaWidth);
						}
						
						ficha.draw(canvas, imgBg, imgDot, fichaWidth, topLeft, topLower, topRight, topUpper, bottomLower, bottomUpper);
						
						if((ficha.getToggle() == 3)) //Draw a mask over the ficha
							canvas.drawRect(left, vHeight - separation - fichaHeight, left
											+ fichaWidth, vHeight - separation, maskInnerPaint);
					}
						
					left += (fichaWidth+separation);
				}
				
				// left now sits one gap past the last tile's right edge.
				hasRightOverFlow = left > vWidth;
			}
		}
    	catch (ArrayIndexOutOfBoundsException e) {}
	}
    
    /**
     * Returns the first tile whose stored horizontal range contains x, and only when y lies in the
     * band set by the last draw(); otherwise it returns null.
     */
    public Ficha touch(float x, float y) {
    	float leftBoundary, rightBoundary;
    	Ficha ficha;
    	
    	if(lowerBoundary <= y && y <= upperBoundary){
    		for(int i=0; i<size(); i++){
    			ficha = fichas.get(i);
    			
    			leftBoundary = ficha.getLeftBoundary();
    			rightBoundary = ficha.getRightBoundary();
    			
    			if(leftBoundary <= x && x <= rightBoundary)
    				return ficha;
    		}
    	}
    	
    	return null;
    }
    
    public int getNorthValue() {
		return northValue;
	}
	
	public int getSouthValue() {
		return southValue;
	}
	
	public int getWestValue() {
		return westValue;
	}
	
	public int getEastValue() {
		return eastValue;
	}

    public void setSize(float width, float height, float topLeft, float topLower, float topRight, 
    		float topUpper, float bottomLower, float bottomUpper) {
		fichaWidth = width;
		fichaHeight = height;
		this.topRight = topRight;
		this.topUpper = topUpper;
		this.topLeft = topLeft;
		this.topLower = topLower;
		this.bottomLower = bottomLower;
		this.bottomUpper = bottomUpper;
	}
    
    public boolean hasLeftOverFlow() {
    	return hasLeftOverFlow;
    }
    
    public boolean hasRightOverFlow() {
    	return hasRightOverFlow;
    }
    
    public void offset(boolean right) {
    	if(right)
    		offset += 10f;
    	else
    		offset -= 10f;
    }
    
    /**
     * Starts at index 1, so the first tile never moves left; a tile that is not found leaves the
     * hand unchanged.
     */
    public void moveLeft(int idtile) {
    	Ficha ficha;
    	
    	for(int i=1; i<fichas.size(); i++){
    		ficha = fichas.get(i);
    		if(ficha.getIdtile() == idtile){
    			swap(i-1, i);
    			break;
    		}
    	}
    }
    
    /**
     * Compares the element before i, so the last tile is never tested and never moves right.
     */
    public void moveRight(int idtile) {
    	Ficha ficha;
    	
    	for(int i=1; i<fichas.size(); i++){
    		ficha = fichas.get(i-1);
    		if(ficha.getIdtile() == idtile){
    			swap(i-1, i);
    			break;
    		}
    	}
    }
    
    public void flip(int idtile) {
    	Ficha ficha;
    	
    	for(int i=0; i<fichas.size(); i++){
    		ficha = fichas.get(i);
    		if(ficha.getIdtile() == idtile){
    			ficha.flip();
    			
    			SharedPreferences.Editor ed = mPrefs.edit();
            	// The stored flag is inverted rather than read from the tile, so it stays in step
            	// only while slot i matches the tile's list position.
            	boolean flip = mPrefs.getBoolean(PREFIX + idgame + FLIP + i, false);
            	ed.putBoolean(PREFIX + idgame + FLIP + i, !flip);

            	SharedPreferencesCompat.apply(ed);
    			break;
    		}
    	}
    }
    
    private void swap(int a, int b) {
    	Collections.swap(fichas, a, b);

    	SharedPreferences.Editor ed = mPrefs.edit();
    	
    	// Reads both saved slots before writing either, so the ids and flags trade places; a
    	// missing slot reads as -1 and is written over as -1.
    	int idtile_a = mPrefs.getInt(PREFIX + idgame + "_" + a, -1);
    	int idtile_b = mPrefs.getInt(PREFIX + idgame + "_" + b, -1);
    	boolean flip_a = mPrefs.getBoolean(PREFIX + idgame + FLIP + a, false);
    	boolean flip_b = mPrefs.getBoolean(PREFIX + idgame + FLIP + b, false);
    	
    	ed.putInt(PREFIX + idgame + "_" + b, idtile_a);
    	ed.putInt(PREFIX + idgame + "_" + a, idtile_b);
    	ed.putBoolean(PREFIX + idgame + FLIP + a, flip_b);
    	ed.putBoolean(PREFIX + idgame + FLIP + b, flip_a);
    	
    	SharedPreferencesCompat.apply(ed);
    }

    /**
     * Aligns the hand with the saved slots. When no game id is stored, it writes the hand as it
     * is. Otherwise it walks the saved slots in order, finds each saved tile in the hand,
     * reapplies its flip and swaps it into that position. Tiles that were not saved are then
     * appended to the saved list.
     */
    public void commit() {
    	String idgameSaved = mPrefs.getString(PREFIX + idgame, null);
    	String PREFIX_TILE = PREFIX + idgame + "_";
    	String PREFIX_FLIP = PREFIX + idgame + FLIP;
    	
    	if(idgameSaved == null){ //First time for this game, we just save everything
    		Ficha ficha; int idtile;
    		SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString(PREFIX + idgame, idgameLong);
        	
        	int len = fichas.size(); 
        	for(int i=0; i<len; i++){
        		ficha = fichas.get(i);
        		idtile = ficha.getIdtile();
        		ed.putInt(PREFIX_TILE + i, idtile);
        		ed.putBoolean(PREFIX_FLIP + i, false);
        	}
        	
        	// The saved list is read until the first -1, so clearing the slot just past the end
        	// stops later reads at len.
        	ed.remove(PREFIX_TILE + len);
			SharedPreferencesCompat.apply(ed);
    	}
    	else {
    		int len = fichas.size();
        	int i, t, idtile;
        	
			// Example: saved [A,B] and hand [B,A,D] give A swapped to 0, B kept at 1, then slot 2
			// reads -1 and the loop stops with i = 2.
			for(i=0; i<len; i++){ //For all tiles
				idtile = mPrefs.getInt(PREFIX_TILE + i, -1);
				if(idtile == -1) break; //The current ficha is not on shared prefs
				
				Ficha ficha;
				for(t=0; t<len; t++){ //Look for the saved tile among the current fichas
					ficha = fichas.get(t);
					//Found the tile: restore its flipped state
					if(ficha.getIdtile() == idtile){
						if(mPrefs.getBoolean(PREFIX_FLIP + i, false))
							ficha.flip();
						break;
					}
				}
				
				// t == len means no hand tile matched. From position i on, the following saved
				// tiles are placed in order until one is missing from the hand too.
				if(t == len){
					int j = i;
					//The saved tile is no longer in hand: move the following saved tiles one position back
					for(; i<len; i++){
						idtile = mPrefs.getInt(PREFIX_TILE + (i+1), -1);
						if(idtile == -1) break; //We reached the end
						
						for(t=0; t<len; t++){
							ficha = fichas.get(t);
							//Found the tile: restore its flipped state
							if(ficha.getIdtile() == idtile){
								if(mPrefs.getBoolean(PREFIX_FLIP + (i+1), false))
									ficha.flip();
								break;
							}
						}
						
						if(t == len) break;
						else
							Collections.swap(fichas, i, t);
					}

					// Moves every stored slot from j onward down by one, copying the id and flag
					// from the next slot, so the missing tile's entry is dropped.
					SharedPreferences.Editor ed = mPrefs.edit();
					for(; mPrefs.getInt(PREFIX_TILE + j, -1) != -1; j++){
						t = j+1;
						idtile = mPrefs.getInt(PREFIX_TILE + t, -1);
						ed.putInt(PREFIX_TILE + j, idtile); 
						ed.putBoolean(PREFIX_FLIP + j, mPrefs.getBoolean(PREFIX_FLIP + t, false));
					}
		            
					SharedPreferencesCompat.apply(ed);
					i--; //Position i now holds the next saved tile: look at it again
				}
				else {
					//The tile was found, now swap if necessary
					if(i!=t) Collections.swap(fichas, i, t); //The tile is on the displaced position
				}
			}
			
        	SharedPreferences.Editor ed = mPrefs.edit();
			// Positions from i onward hold tiles with no saved slot, such as D in the example;
			// they are saved unflipped at their current positions.
			for(; i<len; i++){
        		Ficha ficha = fichas.get(i);
        		idtile = ficha.getIdtile();
        		ed.putInt(PREFIX_TILE + i, idtile); 
        		ed.putBoolean(PREFIX_FLIP + i, false);
        	}
            
        	ed.remove(PREFIX_TILE + len);
			SharedPreferencesCompat.apply(ed);
    	}
    }
}
