/*
 * Holds one player's hand of domino tiles, draws it as a centered row at the bottom of a canvas,
 * and maps touches back to tiles. The order and flip state of the hand are persisted in
 * SharedPreferences under keys built from a short game id, so a reloaded hand can be rearranged as
 * the user left it. setGame must run before add and commit; commit then either records the fresh
 * order or replays the saved one. moveLeft, moveRight and flip update the list and the saved keys
 * together.
 */
package com.telvodex.casino.domino;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telvodex.common.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.Collections;

public class Player {
	/**
	 * Keys are PREFIX plus short game id for the full id, plus "_" and an index for a tile id, and
	 * plus FLIP and an index for a flip flag.
	 */
	private static final String FLIP = "_FLIP_";
	public static final String PREFIX = "CUB_";
	private Bitmap imgBg;
	private Bitmap imgDot;
	/**
	 * Default tile size and gap, used until setSize replaces them.
	 */
	private float fichaWidth = 45f;
	private float fichaHeight = 82.5f;
	private float separation = 2f;
	private ArrayList<Ficha> fichas = new ArrayList<Ficha>();
	/**
	 * These six values are only passed through to each tile's draw.
	 */
	private float topRight = 0f;
	private float topUpper = 0f;
	private float topLeft = 0f;
	private float topLower = 0f;
	private float bottomLower = 0f;
	private float bottomUpper = 0f;
	/**
	 * Vertical band of the row from the last draw, used by touch; both stay 0 until draw runs with
	 * tiles.
	 */
	private float lowerBoundary;
	private float upperBoundary;
	private Paint maskInnerPaint;
	private int headValue;
	private int tailValue;
	private SharedPreferences mPrefs;
	/**
	 * Short key built in setGame; idgameLong keeps the full id written to preferences.
	 */
	private String idgame;
	private String idgameLong;

	public Player(Bitmap imgBg, Bitmap imgDot, SharedPreferences prefs) {
		this.imgBg = imgBg;
		this.imgDot = imgDot;
		this.mPrefs = prefs;
		
		maskInnerPaint = new Paint();
		// Translucent paint drawn over tiles whose toggle is 3.
		maskInnerPaint.setColor(Color.argb(80, 54, 154, 61));
		maskInnerPaint.setAntiAlias(true);
	}
	
	private void setLowerBoundary(float value) {
		lowerBoundary = value;
	}
	
	private void setUpperBoundary(float value) {
		upperBoundary = value;
	}
	
	public void setHeadValue(int value) {
		headValue = value;
	}
	public void setTailValue(int value) {
		tailValue = value;
	}

	public void clear() {
		fichas.clear();
	}

	/**
	 * Only adds to memory; saved order is reconciled later by commit.
	 */
	public void add(int idficha, int sideA, int sideB) {
		Ficha ficha = new Ficha(idficha, sideA, sideB);
		fichas.add(ficha);
	}
	
	public int size() {
		return fichas.size();
	}

	public void draw(Canvas canvas, float vWidth, float vHeight) {
		try {
			int num_fichas = fichas.size();
			if (num_fichas > 0) {
				// Centers the row: three tiles 45 wide with gap 2 take 3*45 + 2*2 = 139, so in a
				// view 339 wide the first tile starts at (339 - 139) / 2 = 100.
				float totalWidth = (num_fichas * fichaWidth) + ((num_fichas - 1) * separation);
				float left = (vWidth - totalWidth) / 2f;
				setLowerBoundary(vHeight-2f-fichaHeight);
				setUpperBoundary(vHeight-2f);
				for (int i = 0; i < fichas.size(); i++) {
					Ficha ficha = fichas.get(i);
					// Toggle 2 tiles are not drawn and toggle 1 tiles keep their existing bounds;
					// left still advances for every slot, so skipped tiles leave a gap.
					if (ficha != null && ficha.getToggle() != 2) {
						if (ficha.getToggle() != 1) {
							ficha.setLowerBoundary(vHeight-2f-fichaHeight);
							ficha.setUpperBoundary(vHeight-2f);
							ficha.setLeftBoundary(left);
							ficha.setRightBoundary(left+fichaWidth);
						}
						ficha.draw(canvas, imgBg, imgDot, fichaWidth, topLeft, topLower, topRight, topUpper, bottomLower, bottomUpper);
						if (ficha.getToggle() == 3) {
							canvas.drawRect(left, vHeight-2f-fichaHeight, left+fichaWidth, vHeight-2f, maskInnerPaint);
						}
					}
			        left = left + fichaWidth + separation;
				}
			}
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {
			// ignore
		}
	}
	/**
	 * Checks y only against the row band, then returns the first tile whose stored horizontal
	 * bounds contain x, or null.
	 */
	public Ficha touch(float x, float y) {
		if ((lowerBoundary <= y) && (y <= upperBoundary)) {
			for (int i = 0; i < fichas.size(); i++) {
				Ficha ficha = fichas.get(i);
				float leftBoundary = ficha.getLeftBoundary();
				float rightBoundary = ficha.getRightBoundary();
				if ((leftBoundary <= x) && (x <= rightBoundary)) {
					return ficha;
				}
			}
		}
		return null;
	}

	public int getHeadValue() {
		return headValue;
	}
	public int getTailValue() {
		return tailValue;
	}

	public void setSize(float w, float h, float sep, float topLeft, float topLower, float topRight, float topUpper, float bottomLower, float bottomUpper) {
		fichaWidth = w;
		fichaHeight = h;
		this.separation = sep;
		this.topRight = topRight;
		this.topUpper = topUpper;
		this.topLeft = topLeft;
		this.topLower = topLower;
		this.bottomLower = bottomLower;
		this.bottomUpper = bottomUpper;
	}

	/**
	 * Starts at index 1 so the first tile cannot move left; the swap also updates saved keys.
	 */
	public void moveLeft(int idtile) {
		for (int i = 1; i < fichas.size(); i++) {
			Ficha ficha = fichas.get(i);
			if (ficha.getIdtile() == idtile) {
				swap(i-1, i);
				break;
			}
		}
	}

	/**
	 * Matches the tile at i-1, so the last tile cannot move right.
	 */
	public void moveRight(int idtile) {
		for (int i = 1; i < fichas.size(); i++) {
			Ficha ficha = fichas.get(i-1);
			if (ficha.getIdtile() == idtile) {
				swap(i-1, i);
				break;
			}
		}
	}

	public void flip(int idtile) {
		for (int i = 0; i < fichas.size(); i++) {
			Ficha ficha = fichas.get(i);
			if (ficha.getIdtile() == idtile) {
				ficha.flip();
				SharedPreferences.Editor ed = mPrefs.edit();
				// The flag is keyed by position, not tile id, which is why swap moves flags along
				// with tiles.
				boolean flip = mPrefs.getBoolean(PREFIX+idgame + FLIP + i, false);
				ed.putBoolean(PREFIX+idgame + FLIP + i, !flip);
				SharedPreferencesCompat.apply(ed);
				break;
			}
		}
	}
	
	/**
	 * Entries missing in preferences read as -1 and false and are written back that way at the
	 * swapped positions.
	 */
	private void swap(int indexA, int indexB) {
		Collections.swap(fichas, indexA, indexB);
		SharedPreferences.Editor ed = mPrefs.edit();
		int idtile_a = mPrefs.getInt(PREFIX+idgame + "_" + indexA, -1);
		int idtile_b = mPrefs.getInt(PREFIX+idgame + "_" + indexB, -1);
		boolean flip_a = mPrefs.getBoolean(PREFIX+idgame + FLIP + indexA, false);
		boolean flip_b = mPrefs.getBoolean(PREFIX+idgame + FLIP + indexB, false);
		ed.putInt(PREFIX+idgame + "_" + indexB, idtile_a);
		ed.putInt(PREFIX+idgame + "_" + indexA, idtile_b);
		ed.putBoolean(PREFIX+idgame + FLIP + indexA, flip_b);
		ed.putBoolean(PREFIX+idgame + FLIP + indexB, flip_a);
		SharedPreferencesCompat.apply(ed);
	}

	public void setGame(String idgame) {
		fichas.clear();
		idgameLong = idgame;
		// Only the last two characters form the key, so "12345" becomes "45"; ids of two
		// characters or fewer are used whole.
		int len = idgame.length();
		if (len > 2) {
			this.idgame = idgame.substring(len-2);
		} else {
			this.idgame = idgame;
		}
		String idgameSaved = mPrefs.getString(PREFIX+this.idgame, null);
		// If the stored full id differs, its key is removed so the next commit treats the hand as
		// fresh.
		if (idgameSaved != null && !idgameSaved.equalsIgnoreCase(idgame)) {
			// Saved data belongs to another game, forget it
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.remove(PREFIX+this.idgame);
			SharedPreferencesCompat.apply(ed);
		}
	}

	public void commit() {
		String idgameSaved = mPrefs.getString(PREFIX+idgame, null);
		String PREFIX_TILE = PREFIX+idgame + "_";
		String PREFIX_FLIP = PREFIX+idgame + FLIP;
		// No saved game: record the current order with every flip cleared.
		if (idgameSaved == null) {
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString(PREFIX+idgame, idgameLong);
			for (int i = 0, len = fichas.size(); i < len; i++) {
				Ficha ficha = fichas.get(i);
				int idtile = ficha.getIdtile();
				ed.putInt(PREFIX_TILE+i, idtile);
				ed.putBoolean(PREFIX_FLIP+i, false);
			}
			SharedPreferencesCompat.apply(ed);
		} else {
			// Replay the saved order: each saved tile id is found in the hand, flipped if its flag
			// is set, and swapped into position i.
			int len = fichas.size();
			int i;
			for (i = 0; i < len; i++) {
				int idtile = mPrefs.getInt(PREFIX_TILE+i, -1);
				if (idtile == -1) {
					continue; // nothing saved at this index
				}
				int t;
				for (t = 0; t < len;  t++) {
					Ficha ficha = fichas.get(t);
					if (ficha.getIdtile() == idtile) {
						boolean flip = mPrefs.getBoolean(PREFIX_FLIP+i, false);
						if (flip) {
							// Apply flip
							ficha.flip();
						}
						break; // found
					}
				}
				// A saved tile missing from the hand, for example one just played, ends the exact
				// replay.
				if (t == len) {
					break; // old data is invalid or does not match actual game tiles
				}
				if (i != t) {
					// Apply swap
					Collections.swap(fichas, i, t);
				}
			}
			// From the missing slot on, saved data is read one index later. With saved [7,3,9,5]
			// and hand [9,5,7], index 0 places 7, tile 3 is missing, then 9 and 5 are read from
			// indices 2 and 3, giving [7,9,5].
			if (i < len) {
				int j = i; // first index whose saved data is shifted by one
				for (; i < len; i++) {
					int idtile = mPrefs.getInt(PREFIX_TILE+(i+1), -1);
					if (idtile == -1) {
						continue; // nothing saved at this index
					}
					int t;
					for (t = 0; t < len;  t++) {
						Ficha ficha = fichas.get(t);
						if (ficha.getIdtile() == idtile) {
							boolean flip = mPrefs.getBoolean(PREFIX_FLIP+(i+1), false);
							if (flip) {
								// Apply flip
								ficha.flip();
							}
							break; // found
						}
					}
					if (t == len) {
						break; // old data is invalid or does not match actual game tiles
					}
					// Apply swap
					Collections.swap(fichas, i, t);
				}
				// Shift the saved data down by one index
				SharedPreferences.Editor ed = mPrefs.edit();
				// Rewrites saved entries from index j onward with those one index higher, dropping
				// the missing tile from the saved order.
				for (; j < len; j++) {
					int t = j+1;
					int idtile = mPrefs.getInt(PREFIX_TILE+t, -1);
					ed.putInt(PREFIX_TILE+j, idtile);
					boolean flip = mPrefs.getBoolean(PREFIX_FLIP+t, false);
					ed.putBoolean(PREFIX_FLIP+j, flip);
				}
				SharedPreferencesCompat.apply(ed);
			}
		}
	}
}
