/*
 * Decides who moves first: each side sends its random getPlayerValue, receives the other's through
 * setOpponentValue, and the larger value starts.
 */
package com.norroza.PishpirikOnline.multiplayer;

import java.util.Random;

public class FirstTurnChooser {
    private long playerValue;
    private long opponentValue;

    public FirstTurnChooser() {

    }

    public long getPlayerValue() {
        Random random = new Random();
        playerValue = random.nextLong();

        return playerValue;
    }

    public void setOpponentValue(long opponentValue) {
        this.opponentValue = opponentValue;
    }

    /**
     * Equal values return false, so on a tie each side takes the first turn.
     */
    public boolean isOpponentFirstTurn() {
        return opponentValue > playerValue;
    }
}
