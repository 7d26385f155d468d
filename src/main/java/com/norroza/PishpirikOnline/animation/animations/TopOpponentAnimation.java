/*
 * Animates the top opponent's cards. animateIn deals them along the top edge, each two thirds of a
 * card width to the right of the previous so they overlap, using a static offset shared by all
 * instances; the center move takes back one step of that offset. The out, to-player and
 * to-opponent types do nothing, so such an animation never starts and never calls its listener.
 */
package com.norroza.PishpirikOnline.animation.animations;

import android.content.Context;

import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.cards.CardView;
import com.norroza.PishpirikOnline.models.CardMargins;

/**
 * Provides access to the animation of the top opponent's cards.
 */
public class TopOpponentAnimation extends SingleAnimation {

	/**
	 * Zeroed by resetOffset and by AnimationManager.resetOffsets.
	 */
	private static int topOpponentOffset = 0;

	public TopOpponentAnimation(final Context context, final CardView card, final int animationType, final OnCardAnimationListener listener) {
		super(context, card, animationType, listener);
	}

	public static void resetOffset() {
		topOpponentOffset = 0;
	}

	@Override
	protected void animateIn() {
		final CardMargins margins = getCardMargins(cardView);
		final int toXDelta = margins.getLeftMargin();
		final int toYDelta = margins.getTopMargin() - cardView.getTopMargin();
		// The false flag keeps the card disabled after the deal.
		animateTo(cardView, 0, 0, toXDelta, toYDelta, false, false);
	}

	@Override
	protected void animateOut() {
		// Irrelevant
	}

	@Override
	protected void animateToPlayer() {
		// Irrelevant
	}

	@Override
	protected void animateToOpponent() {
		// Irrelevant
	}

	@Override
	protected void animateToCenter() {
		// Update opponent offset so that in case new cards are dealt, they'll be placed
		// correctly after the used card.
		final int offset = cardView.getCardWidth() / 3 * 2;
		topOpponentOffset -= offset;
		super.animateToCenter();
	}

	private CardMargins getCardMargins(final CardView card) {
		final int centerX = TABLE_WIDTH / 2;
		final int rightCenter = (int) (card.getCardWidth() * 3 / 2.0);
		// Example with TABLE_WIDTH 800 and card width 90: rightCenter is 135, so the first card
		// gets 400-135+0 = 265 and the next 325; unlike the player row, there is no 30-pixel
		// shift.
		final int leftMargin = centerX - rightCenter + topOpponentOffset;
		final int topMargin = 0;
		topOpponentOffset += card.getCardWidth() / 3 * 2;
		return new CardMargins(leftMargin, topMargin);
	}

}
