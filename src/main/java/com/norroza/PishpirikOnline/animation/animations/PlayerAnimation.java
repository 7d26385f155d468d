/*
 * Animates the local player's hand. animateIn deals cards left to right along the bottom edge,
 * using a static offset shared by all player cards. The other moves slide a card 1000 pixels
 * right, down or up from its spot, and the move to the center frees one slot in the offset. Every
 * move except the center one leaves the card enabled afterwards.
 */
package com.norroza.PishpirikOnline.animation.animations;

import android.content.Context;

import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.cards.CardView;
import com.norroza.PishpirikOnline.models.CardMargins;

/**
 * Provides access to the animation of the player's cards.
 */
public class PlayerAnimation extends SingleAnimation {

	/**
	 * Total width of the dealt cards, one full card width per card; zeroed by resetOffset.
	 */
	private static int playerOffset = 0;

	public PlayerAnimation(final Context context, final CardView card, final int animationType, final OnCardAnimationListener listener) {
		super(context, card, animationType, listener);
	}

	public static void resetOffset() {
		playerOffset = 0;
	}

	@Override
	protected void animateIn() {
		final CardMargins margins = getCardMargins(cardView);
		final int toXDelta = margins.getLeftMargin();
		// The Y delta subtracts the current top margin so the card ends exactly at the computed
		// top. The X value is used as is, and since onAnimationEnd adds the card's left margin, it
		// lands on leftMargin only when that margin starts at 0.
		final int toYDelta = margins.getTopMargin() - cardView.getTopMargin();
		animateTo(cardView, 0, 0, toXDelta, toYDelta, true, false);
	}

	@Override
	protected void animateOut() {
		final int toXDelta = 1000;
		final int toYDelta = 0;
		animateTo(cardView, 0, 0, toXDelta, toYDelta, true, false);
	}

	@Override
	protected void animateToPlayer() {
		final int toXDelta = 0;
		final int toYDelta = 1000;
		animateTo(cardView, 0, 0, toXDelta, toYDelta, true, false);
	}

	@Override
	protected void animateToOpponent() {
		final int toXDelta = 0;
		final int toYDelta = -1000;
		animateTo(cardView, 0, 0, toXDelta, toYDelta, true, true);
	}

	@Override
	protected void animateToCenter() {
		// Update player offset so that in case new cards are dealt, they'll be placed
		// correctly after the used card.
		final int cardWidth = cardView.getCardWidth();
		playerOffset -= cardWidth;
		super.animateToCenter();
	}

	private CardMargins getCardMargins(final CardView card) {
		final int centerX = TABLE_WIDTH / 2;
		final int rightCenter = card.getCardWidth() * 2;
		// Example with TABLE_WIDTH 800 and card width 90: rightCenter is 180, so the first card
		// gets 400-180+0-30 = 190 and the next 280, with the cards abutting and not overlapping.
		final int leftMargin = centerX - rightCenter + playerOffset - 30;
		final int topMargin = TABLE_HEIGHT - card.getCardHeight() - 15;
		// Advances one full card width on each call.
		playerOffset += card.getCardWidth();
		return new CardMargins(leftMargin, topMargin);
	}

}
