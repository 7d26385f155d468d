/*
 * Moves cards into the initial pile at the table's center. Each card is placed two thirds of a
 * card width to the right of the previous one, through a static offset shared by all instances
 * until resetOffset zeroes it.
 */
package com.norroza.PishpirikOnline.animation.animations;

import android.content.Context;

import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.cards.CardView;
import com.norroza.PishpirikOnline.models.CardMargins;

public class InitPileAnimation extends SingleAnimation {

	/**
	 * Grows by one pileOffset for each card laid; also zeroed by AnimationManager.resetOffsets.
	 */
	private static int centerOffset = 0;

	private final int topShift;

	public InitPileAnimation(final Context context, final CardView card, final int animationType, final OnCardAnimationListener listener) {
		super(context, card, animationType, listener);
		topShift = context.getResources().getInteger(R.integer.init_pile_top_shift);
	}

	@Override
	protected void animateOut() {
		// Slides the card 60 pixels up from its current spot and leaves it disabled.
		animateTo(cardView, 0, 0, 0, -60, false, false);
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
	public void animateIn() {
		animateInitPile();
	}

	public static void resetOffset() {
		centerOffset = 0;
	}

	/**
	 * Animates the CardView to its resting position inside the init pile.
	 */
	private void animateInitPile() {
		final CardMargins margins = initPileMargins();
		final int toXDelta = margins.getLeftMargin();
		final int toYDelta = margins.getTopMargin();
		animateTo(cardView, 0, 0, toXDelta, toYDelta, false, false);
	}

	/**
	 * @return The left and top margins of the next card in the initial pile
	 *         as a {@link CardMargins} object.
	 */
	private CardMargins initPileMargins() {
		// Example with TABLE_WIDTH 800 and card width 90: pileOffset is 90/3*2 = 60 and
		// rightCenter is 135, so the first card gets leftMargin 400-135+0-30 = 235 and the next
		// gets 295. Integer division truncates first, so a width of 100 gives 66, not 67.
		final int pileOffset = cardView.getCardWidth() / 3 * 2;
		final int centerX = TABLE_WIDTH / 2;
		final int rightCenter = (int) (cardView.getCardWidth() * 3 / 2.0);
		final int leftMargin = centerX - rightCenter + centerOffset - 30;
		final int topMargin = (TABLE_HEIGHT / 2) - (cardView.getCardHeight() / 2) + topShift;
		// Advanced after the margins are computed, so every call shifts the cards laid after it.
		centerOffset += pileOffset;
		return new CardMargins(leftMargin, topMargin);
	}
}
