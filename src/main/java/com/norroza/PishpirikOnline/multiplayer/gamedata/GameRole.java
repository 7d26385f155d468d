/*
 * Marks which side, local player or opponent, authored a ChatMessage.
 */
package com.norroza.PishpirikOnline.multiplayer.gamedata;

public enum GameRole {
	
	PLAYER, OPPONENT;
	
}
