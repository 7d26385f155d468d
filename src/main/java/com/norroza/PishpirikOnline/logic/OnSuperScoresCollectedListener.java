/*
 * Notified by Player when a capture earns a pishti or super pishti bonus.
 */
package com.norroza.PishpirikOnline.logic;

public interface OnSuperScoresCollectedListener {
    void onPishtiScoresCollected();
    void onSuperPishtiScoresCollected();
}
