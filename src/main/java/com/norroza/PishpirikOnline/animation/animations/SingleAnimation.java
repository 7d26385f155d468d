package com.norroza.PishpirikOnline.animation.animations;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.cards.CardView;
import com.norroza.PishpirikOnline.logic.GameTypes;
import com.norroza.PishpirikOnline.media.Sounds;

import java.util.Random;

/**
 * Provides access to card animations.
 */
public abstract class SingleAnimation implements BaseAnimation {

	private static final String TAG = "SingleAnimation";

	/**
	 * TABLE_WIDTH and TABLE_HEIGHT must be set to the table size in pixels before any animation
	 * runs; animateTo throws while either is 0.
	 */
	public static int TABLE_WIDTH = 0;

	public static int TABLE_HEIGHT = 0;

	public static int GAME_TYPE = GameTypes.GAME_TYPE_SINGLE;

	private final Context context;

	protected final CardView cardView;

	private final int animationType;

	private final int topShift;

	private final int maximumCardOffsetY;

	private final int maximumCardOffsetX;

	protected OnCardAnimationListener listener;

	protected SingleAnimation(final Context context, final CardView card, final int animationType) {
		this.context = context;
		this.cardView = card;
		this.animationType = animationType;
		topShift = context.getResources().getInteger(R.integer.single_animation_top_shift);
		maximumCardOffsetY = context.getResources().getInteger(R.integer.maximum_card_offset_y);
		maximumCardOffsetX = context.getResources().getInteger(R.integer.maximum_card_offset_x);
	}

	protected SingleAnimation(final Context context, final CardView card, final int animationType, final OnCardAnimationListener listener) {
		this(context, card, animationType);
		this.listener = listener;
	}

	@Override
	public void animate() {
		switch (animationType) {
		case ANIMATION_IN:
			animateIn();
			break;
		case ANIMATION_OUT:
			animateOut();
			break;
		case ANIMATION_CENTER:
			animateToCenter();
			break;
		case ANIMATION_TO_PLAYER:
			animateToPlayer();
			break;
		case ANIMATION_TO_OPPONENT:
			animateToOpponent();
			break;
		default:
			throw new IllegalArgumentException("Bad Animation type!");
		}
	}

	/**
	 * Animates the CardView to a random spot near the center of the playing area.
	 */
	protected void animateToCenter() {
		// Example: a table of 800x600, a card of 90x120, topShift 0 and a maximum X offset of 20
		// give centerX 355, with X drawn from 335 to 375 inclusive. The +1 makes the upper bound
		// inclusive. A negative maximum offset makes the nextInt bound non-positive, and nextInt
		// then throws.
		final int centerX = (TABLE_WIDTH / 2) - cardView.getCardWidth() / 2;
		final int centerY = (TABLE_HEIGHT / 2) - cardView.getCardHeight() / 2 + topShift;
		final Random random = new Random();
		final int leftBoundary = centerX - maximumCardOffsetX;
		final int rightBoundary = centerX + maximumCardOffsetX;
		final int centerXNew = random.nextInt(rightBoundary - leftBoundary + 1) + leftBoundary;
		final int topBoundary = centerY - maximumCardOffsetY;
		final int bottomBoundary = centerY + maximumCardOffsetY;
		final int centerYNew = random.nextInt(bottomBoundary - topBoundary + 1) + topBoundary;
		// Target minus current margin, because the end callback adds the delta to the card's
		// current margins.
		final int toXDelta = centerXNew - cardView.getLeftMargin();
		final int toYDelta = centerYNew - cardView.getTopMargin();
		animateTo(cardView, 0, 0, toXDelta, toYDelta, false, false);
	}

	/**
	 * @param card
	 *            The card to animate.
	 * @param fromXDelta
	 *            The relative change in the x axis, where the starting point is
	 *            the left margin.
	 * @param fromYDelta
	 *            The relative change in the y axis, where the starting point is
	 *            the top margin.
	 * @param toXDelta
	 *            The relative target change over the x axis after the animation, where the end
	 *            point is the left margin.
	 * @param toYDelta
	 *            The relative target change over the y axis after the animation, where the end
	 *            point is the top margin.
	 * @param enableAfterAnimation
	 *            true if the animation should set the card enabled attribute
	 *            after finishing, false if not.
	 */
	protected final void animateTo(final CardView card, final int fromXDelta, final int fromYDelta, final int toXDelta, final int toYDelta,
			final boolean enableAfterAnimation, final boolean toOpponent) {
		if (TABLE_WIDTH == 0 || TABLE_HEIGHT == 0) {
			throw new IllegalStateException("Did you forget to provide card table width and height?");
		}
		final TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
				try {
					// A failure to play the sound is only logged and does not stop the animation.
					if (((PishtiApplication) context.getApplicationContext()).getPreferencesHelper().isSoundEnabled()) {
						Sounds.getInstance(context).play(Sounds.CARD_FLIP_SOUND);
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception while playing sound : " + e.getLocalizedMessage());
				}
				// The card is disabled while it moves and drawn above its siblings.
				card.setEnabled(false);
				card.bringToFront();
				if (listener != null) listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// A TranslateAnimation only changes where the view is drawn, not its layout. The
				// end position is therefore written into the layout params, and the animation is
				// then cleared so the offset is not drawn on top of the new position. The card's
				// parent must be a RelativeLayout for this cast to succeed.
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
				layoutParams.leftMargin = toXDelta + card.getLeftMargin();
				layoutParams.topMargin = toYDelta + card.getTopMargin();
				card.setEnabled(enableAfterAnimation);
				card.setLayoutParams(layoutParams);
				card.clearAnimation();
				// The listener runs after the new margins are set, so it sees the final position.
				if (listener != null) listener.onAnimationEnd();
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
				// Irrelevant
			}
		});
		translateAnimation.setDuration(context.getResources().getInteger(R.integer.animation_time));
		card.startAnimation(translateAnimation);
	}

	protected abstract void animateIn();

	protected abstract void animateOut();

	protected abstract void animateToPlayer();

	protected abstract void animateToOpponent();
}
