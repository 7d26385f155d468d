/*
 * Integer codes that tell a single-player game from a multiplayer one.
 */
package com.norroza.PishpirikOnline.logic;

public interface GameTypes {
    int GAME_TYPE_SINGLE = 1;
    int GAME_TYPE_MULTI = 2;
}
