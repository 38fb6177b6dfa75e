/*
 * Maps a tile size code and a screen resolution to tile dimensions and drawable resource IDs, and
 * writes wall-gap values into static Util fields. The constructor fixes the size and runs setGaps
 * while resolution is still 0, so the non-320 gaps apply until setResolution recomputes them.
 * Because those gaps are static, whichever SizeMgr last ran setGaps decides them for every reader
 * of Util. The drawable getters depend on size alone.
 */
package com.telvodex.common;

import com.telvodex.domino.R;

public class SizeMgr {

	/**
	 * Codes 2, 3 and 4 select m, l and xl; every other value, such as 0, 1 or 5, falls to s. Only
	 * the constructor sets it.
	 */
	private int size = 1;
	/**
	 * Stays 0 until setResolution is called; only exactly 320 picks the smaller tables, so 0 and
	 * 480 behave alike.
	 */
	private int resolution = 0;

	public SizeMgr(int size) {
		this.size = size;
		setGaps();
	}

	private void setGaps() {
		// At 320, each of m, l and xl reuses the next smaller size's non-320 values: 320 l sets
		// 7.8, 2.8 and 2.8, the same as non-320 m. Only 320 s has values of its own.
		if (this.resolution == 320)
			switch (this.size) {
			case 2: // m
				Util.WALL_GAP = 6f;
				Util.WALL_GAP_VER = 2.5f;
				Util.WALL_GAP_HOR = 2.5f;
				break;
			case 3: // l
				Util.WALL_GAP = 7.8f;
				Util.WALL_GAP_VER = 2.8f;
				Util.WALL_GAP_HOR = 2.8f;
				break;
			case 4: // xl
				Util.WALL_GAP = 10.0f;
				Util.WALL_GAP_VER = 3.3f;
				Util.WALL_GAP_HOR = 3.5f;
				break;
			default: // s
				Util.WALL_GAP = 5.0f;
				Util.WALL_GAP_VER = 2.5f;
				Util.WALL_GAP_HOR = 2.2f;
				break;
			}
		else
			switch (this.size) {
			case 2: // m
				Util.WALL_GAP = 7.8f;
				Util.WALL_GAP_VER = 2.8f;
				Util.WALL_GAP_HOR = 2.8f;
				break;
			case 3: // l
				Util.WALL_GAP = 10.0f;
				Util.WALL_GAP_VER = 3.3f;
				Util.WALL_GAP_HOR = 3.5f;
				break;
			case 4: // xl
				Util.WALL_GAP = 12.0f;
				Util.WALL_GAP_VER = 4.0f;
				Util.WALL_GAP_HOR = 4.0f;
				break;
			default: // s
				Util.WALL_GAP = 6.0f;
				Util.WALL_GAP_VER = 2.5f;
				Util.WALL_GAP_HOR = 2.5f;
				break;
			}
	}

	/**
	 * For example, new SizeMgr(3) first sets WALL_GAP to 10.0, and setResolution(320) then lowers
	 * it to 7.8.
	 */
	public void setResolution(int resolution) {
		this.resolution = resolution;
		setGaps();
	}

	/**
	 * Uses the same one-step shift as setGaps: 320 m gives 21, which is the non-320 s width.
	 */
	public float getWidth() {
		if (this.resolution == 320)
			switch (this.size) {
			case 2: // m
				return 21f;
			case 3: // l
				return 25f;
			case 4: // xl
				return 33f;
			default: // s
				return 16f;
			}
		else
			switch (this.size) {
			case 2: // m
				return 25f;
			case 3: // l
				return 33f;
			case 4: // xl
				return 41f;
			default: // s
				return 21f;
			}
	}

	/**
	 * Heights run about twice the widths in both tables, for example 21 by 41 and 33 by 67.
	 */
	public float getHeight() {
		if (this.resolution == 320)
			switch (this.size) {
			case 2: // m
				return 41f;
			case 3: // l
				return 51f;
			case 4: // xl
				return 67f;
			default: // s
				return 32f;
			}
		else
			switch (this.size) {
			case 2: // m
				return 51f;
			case 3: // l
				return 67f;
			case 4: // xl
				return 83f;
			default: // s
				return 41f;
			}
	}

	/**
	 * The resource choice ignores resolution, so the same drawable is used at 320 and at other
	 * widths.
	 */
	public int getTileVertical() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_vertical_m;
		case 3: // l
			return R.drawable.table_tile_vertical_l;
		case 4: // xl
			return R.drawable.table_tile_vertical_xl;
		default: // s
			return R.drawable.table_tile_vertical_s;
		}
	}

	public int getTileHorizontal() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_horizontal_m;
		case 3: // l
			return R.drawable.table_tile_horizontal_l;
		case 4: // xl
			return R.drawable.table_tile_horizontal_xl;
		default: // s
			return R.drawable.table_tile_horizontal_s;
		}
	}

	public int getGhostVertical() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_ghost_vertical_m;
		case 3: // l
			return R.drawable.table_tile_ghost_vertical_l;
		case 4: // xl
			return R.drawable.table_tile_ghost_vertical_xl;
		default: // s
			return R.drawable.table_tile_ghost_vertical_s;
		}
	}

	public int getGhostHorizontal() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_ghost_horizontal_m;
		case 3: // l
			return R.drawable.table_tile_ghost_horizontal_l;
		case 4: // xl
			return R.drawable.table_tile_ghost_horizontal_xl;
		default: // s
			return R.drawable.table_tile_ghost_horizontal_s;
		}
	}

	public int getDot() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_dot_m;
		case 3: // l
			return R.drawable.table_tile_dot_l;
		case 4: // xl
			return R.drawable.table_tile_dot_xl;
		default: // s
			return R.drawable.table_tile_dot_s;
		}
	}

	public int getLeftDot() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_dot_left_m;
		case 3: // l
			return R.drawable.table_tile_dot_left_l;
		case 4: // xl
			return R.drawable.table_tile_dot_left_xl;
		default: // s
			return R.drawable.table_tile_dot_left_s;
		}
	}

	public int getRightDot() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_dot_right_m;
		case 3: // l
			return R.drawable.table_tile_dot_right_l;
		case 4: // xl
			return R.drawable.table_tile_dot_right_xl;
		default: // s
			return R.drawable.table_tile_dot_right_s;
		}
	}

	public int getTopDot() {
		switch (this.size) {
		case 2: // m
			return R.drawable.table_tile_dot_top_m;
		case 3: // l
			return R.drawable.table_tile_dot_top_l;
		case 4: // xl
			return R.drawable.table_tile_dot_top_xl;
		default: // s
			return R.drawable.table_tile_dot_top_s;
		}
	}

}
