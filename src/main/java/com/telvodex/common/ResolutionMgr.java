package com.telvodex.common;

/**
 * Layout values for two screen widths. Only a width of exactly 320 gets the small set; any other
 * width gets the 480 set, so setWidth(360) still gives getTop() 116.
 */
public class ResolutionMgr {
	
	int width;

	/**
	 * Defaults to the 480 set until setWidth(320) is called.
	 */
	public ResolutionMgr() {
		width = 480;
	}

	/**
	 * Getters and Setters
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * The 320 values are not one fixed scale of the 480 ones. Tile width 18 vs 27 is 2/3, but top
	 * 27 vs 116 is not, so each pair must be set by hand.
	 */
	public float getTop() {
		switch(width) {
			case 320:  
				return (float) 27;
			default: // 480
				return (float) 116;
		}
	}
	
	public float getSide() {
		switch(width) {
			case 320:  
				return (float) 55;
			default: // 480
				return (float) 219;
		}
	}

	public float getToast() {
		switch(width) {
			case 320:  
				return (float) 15;
			default: // 480
				return (float) 95;
		}
	}
	
	public float getTileWidth() {
		switch(width) {
			case 320:  
				return (float) 18;
			default: // 480
				return (float) 27;
		}
	}

	public float getFontSize() {
		switch(width) {
			case 320:  
				return (float) 11;
			default: // 480
				return (float) 16;
		}
	}

	public int getScoreBoard() {
		switch(width) {
			case 320:  
				return 409;
			default: // 480
				return 680;
		}
	}

	public int getGameId() {
		switch(width) {
			case 320:  
				return 385;
			default: // 480
				return 653;
		}
	}

	public int getBoneyard() {
		switch(width) {
			case 320:  
				return 398;
			default: // 480
				return 673;
		}
	}

	public float getCurrentLength() {
		switch(width) {
			case 320:  
				return 99;
			default: // 480
				return 148;
		}
	}

	public float getSideTileGap() {
		switch(width) {
			case 320:  
				return 8;
			default: // 480
				return 13;
		}
	}

	public float getScoreLeft() {
		switch(width) {
			case 320:  
				return (float) 95;
			default: // 480
				return (float) 145;
		}
	}

	public int getScoreHeight() {
		switch(width) {
			case 320:  
				return 14;
			default: // 480
				return 23;
		}
	}

	public float getNameLength() {
		switch(width) {
			case 320:  
				return (float) 75;
			default: // 480
				return (float) 110;
		}
	}

	public int getCurrentBottom() {
		switch(width) {
			case 320:  
				return 11;
			default: // 480
				return 18;
		}
	}

	public float getFichaTop() {
		switch(width) {
			case 320:  
				return 375;
			default: // 480
				return 633;
		}
	}

	/**
	 * 82.5 is the only fractional value in the 480 set.
	 */
	public float getFichaHeight() {
		switch(width) {
			case 320:  
				return (float) 59;
			default: // 480
				return (float) 82.5;
		}
	}

	public float getFichaWidth() {
		switch(width) {
			case 320:  
				return (float) 32;
			default: // 480
				return (float) 45;
		}
	}

	public float getFichaGap() {
		switch(width) {
			case 320:  
				return (float) 0;
			default: // 480
				return (float) 2;
		}
	}

	public float getFichaTopRight() {
		switch(width) {
			case 320:  
				return (float) 10;
			default: // 480
				return (float) 14;
		}
	}

	public float getFichaTopUpper() {
		switch(width) {
			case 320:  
				return (float) 26;
			default: // 480
				return (float) 34;
		}
	}

	public float getFichaTopLeft() {
		switch(width) {
			case 320:  
				return (float) 4;
			default: // 480
				return (float) 5;
		}
	}

	public float getFichaTopLower() {
		switch(width) {
			case 320:  
				return (float) 10;
			default: // 480
				return (float) 13;
		}
	}

	public float getFichaBottomLower() {
		switch(width) {
			case 320:  
				return (float) 25;
			default: // 480
				return (float) 32;
		}
	}

	public float getFichaBottomUpper() {
		switch(width) {
			case 320:  
				return (float) 9;
			default: // 480
				return (float) 12;
		}
	}

	public float getBoundaryUpper() {
		switch(width) {
			case 320:  
				return (float) 315;
			default: // 480
				return (float) 540;
		}
	}

	public float getBoundaryLower() {
		switch(width) {
			case 320:  
				return (float) 54;
			default: // 480
				return (float) 140;
		}
	}

	public float getFinalFontSize() {
		switch(width) {
			case 320:  
				return (float) 18;
			default: // 480
				return (float) 22;
		}
	}

	public float getArrow() {
		switch(width) {
			case 320:  
				return (float) 278;
			default: // 480
				return (float) 490;
		}
	}

	public float getDashX() {
		switch(width) {
			case 320:  
				return (float) 252;
			default: // 480
				return (float) 380;
		}
	}

	public float getDashY() {
		switch(width) {
			case 320:  
				return (float) 79;
			default: // 480
				return (float) 190;
		}
	}

	/**
	 * These gaps, with getBiDashWallGap, equal SizeMgr's size 2 (m) values: 2.5/2.8 here and
	 * 6.0/7.8 there. Changing one set without the other makes them differ.
	 */
	public float getDashWallGapHor() {
		switch(width) {
			case 320:  
				return (float) 2.5;
			default: // 480
				return (float) 2.8;
		}
	}

	public float getDashWallGapVer() {
		switch(width) {
			case 320:  
				return (float) 2.5;
			default: // 480
				return (float) 2.8;
		}
	}

	public float getDashWallGap() {
		switch(width) {
			case 320:  
				return (float) 4.9;
			default: // 480
				return (float) 7.8;
		}
	}

	/**
	 * Unlike getDashWallGap, the 320 value here is 6.0, not 4.9.
	 */
	public float getBiDashWallGap() {
		switch(width) {
			case 320:  
				return (float) 6.0;
			default: // 480
				return (float) 7.8;
		}
	}
	
}
