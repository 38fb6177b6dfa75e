/*
 * Gives fixed layout measurements for two screen widths. Exactly 320 selects a small set, and
 * every other width, including the constructor's 480, selects the large set. Each getter switches
 * on the one width field when it is called, so setWidth changes all later results and nothing is
 * cached. Some getters return int and others float.
 */
package com.telvodex.common;

public class ResolutionMgr {
	
	/**
	 * Only the value 320 is tested; any other number behaves like 480.
	 */
	int width;

	public ResolutionMgr() {
		width = 480;
	}

	/**
	 * Getters and Setters
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Takes any int without checks, so setWidth(720) still gives the large values.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Every getter repeats this two-way switch, so supporting a third width means adding a case to
	 * each one.
	 */
	public float getTop() {
		switch(width) {
			case 320:  
				// The two sets are not one scale apart: 27 against 116 here, while getTileWidth
				// keeps the 2:3 ratio of the widths with 18 and 27.
				return 27f;
			default: // 480
				return 116f;
		}
	}
	
	public float getSide() {
		switch(width) {
			case 320:  
				return 55f;
			default: // 480
				return 219f;
		}
	}

	public float getToast() {
		switch(width) {
			case 320:  
				return 15f;
			default: // 480
				return 95f;
		}
	}
	
	public float getTileWidth() {
		switch(width) {
			case 320:  
				return 18f;
			default: // 480
				return 27f;
		}
	}

	public float getFontSize() {
		switch(width) {
			case 320:  
				return 11f;
			default: // 480
				return 16f;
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
				// The int literal is widened to float here, as in the other float getters such as
				// getSideTileGap and getFichaTop.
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
				return 95f;
			default: // 480
				return 145f;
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
				return 75f;
			default: // 480
				return 110f;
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

	public float getFichaHeight() {
		switch(width) {
			case 320:  
				return 59f;
			default: // 480
				return 82.5f;
		}
	}

	public float getFichaWidth() {
		switch(width) {
			case 320:  
				return 32f;
			default: // 480
				return 45f;
		}
	}

	public float getFichaGap() {
		switch(width) {
			case 320:  
				return 0f;
			default: // 480
				return 2f;
		}
	}

	public float getFichaTopRight() {
		switch(width) {
			case 320:  
				return 10f;
			default: // 480
				return 14f;
		}
	}

	public float getFichaTopUpper() {
		switch(width) {
			case 320:  
				return 26f;
			default: // 480
				return 34f;
		}
	}

	public float getFichaTopLeft() {
		switch(width) {
			case 320:  
				return 4f;
			default: // 480
				return 5f;
		}
	}

	public float getFichaTopLower() {
		switch(width) {
			case 320:  
				return 10f;
			default: // 480
				return 13f;
		}
	}

	public float getFichaBottomLower() {
		switch(width) {
			case 320:  
				return 25f;
			default: // 480
				return 32f;
		}
	}

	public float getFichaBottomUpper() {
		switch(width) {
			case 320:  
				return 9f;
			default: // 480
				return 12f;
		}
	}

	public float getBoundaryUpper() {
		switch(width) {
			case 320:  
				return 315f;
			default: // 480
				return 540f;
		}
	}

	public float getBoundaryLower() {
		switch(width) {
			case 320:  
				return 54f;
			default: // 480
				return 140f;
		}
	}

	public float getFinalFontSize() {
		switch(width) {
			case 320:  
				return 18f;
			default: // 480
				return 22f;
		}
	}

	public float getArrow() {
		switch(width) {
			case 320:  
				return 278f;
			default: // 480
				return 490f;
		}
	}

	public float getDashX() {
		switch(width) {
			case 320:  
				return 252f;
			default: // 480
				return 380f;
		}
	}

	public float getDashY() {
		switch(width) {
			case 320:  
				return 79f;
			default: // 480
				return 190f;
		}
	}

	/**
	 * The 480 values 2.8 and 7.8 equal the size-2 gaps that SizeMgr writes to Util outside 320,
	 * but the two tables are separate, so changing one leaves the other as it is.
	 */
	public float getDashWallGapHor() {
		switch(width) {
			case 320:  
				return 2.5f;
			default: // 480
				return 2.8f;
		}
	}

	public float getDashWallGapVer() {
		switch(width) {
			case 320:  
				return 2.5f;
			default: // 480
				return 2.8f;
		}
	}

	public float getDashWallGap() {
		switch(width) {
			case 320:  
				return 4.9f;
			default: // 480
				return 7.8f;
		}
	}

	/**
	 * At 320 this returns 6.0, unlike getDashWallGap's 4.9; at 480 both return 7.8.
	 */
	public float getBiDashWallGap() {
		switch(width) {
			case 320:  
				return 6.0f;
			default: // 480
				return 7.8f;
		}
	}
	
}
