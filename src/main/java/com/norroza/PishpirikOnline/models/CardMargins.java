package com.norroza.PishpirikOnline.models;

/**
 * Left and top margins, in pixels, of a card's place on the table.
 */
public class CardMargins {

    private final int leftMargin;
    private final int topMargin;

    public CardMargins(int leftMargin, int topMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }
}
