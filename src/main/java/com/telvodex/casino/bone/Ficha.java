package com.telvodex.casino.bone;

/**
 * A tile in the player's hand, as on the Cuban table.
 */
public class Ficha extends com.telvodex.casino.domino.Ficha {

	public Ficha(int idtile, int sideA, int sideB) {
		super(idtile, sideA, sideB);
	}
}
