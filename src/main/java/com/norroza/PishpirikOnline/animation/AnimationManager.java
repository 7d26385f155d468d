/*
 * Singleton that plays card animations either at once or through a first-in, first-out queue in
 * which only the head runs. Each animate method builds a PlayerAnimation, TopOpponentAnimation or
 * InitPileAnimation for a card. With isGroupAnimation false the animation starts immediately; with
 * true it goes through checkQueue, which starts it only if the queue was empty. The queue moves
 * forward only in CallbackWrapper.onAnimationEnd, which removes the finished head and starts the
 * next one, so a queued animation needs a removing CallbackWrapper as its listener or the queue
 * stalls. resetAnimationManager also zeroes the static placement offsets that each animation
 * subclass shares.
 */
package com.norroza.PishpirikOnline.animation;

import android.content.Context;
import android.util.Log;

import com.norroza.PishpirikOnline.animation.animations.BaseAnimation;
import com.norroza.PishpirikOnline.animation.animations.GroupAnimation;
import com.norroza.PishpirikOnline.animation.animations.InitPileAnimation;
import com.norroza.PishpirikOnline.animation.animations.PlayerAnimation;
import com.norroza.PishpirikOnline.animation.animations.SingleAnimation;
import com.norroza.PishpirikOnline.animation.animations.TopOpponentAnimation;
import com.norroza.PishpirikOnline.cards.CardView;

import java.util.LinkedList;
import java.util.Queue;

public class AnimationManager {

	/**
	 * Created lazily by getInstance; the first caller's Context is kept, and contexts passed in
	 * later calls are ignored.
	 */
	private static AnimationManager instance = null;

	private final Context context;

	/**
	 * The head is the animation currently playing; the entries behind it wait their turn.
	 */
	private final Queue<BaseAnimation> animationQueue;

	private AnimationManager(final Context context) {
		this.context = context;
		this.animationQueue = new LinkedList<BaseAnimation>();
	}

	public static AnimationManager getInstance(final Context context) {
		if (instance == null) {
			synchronized (AnimationManager.class) {
				instance = new AnimationManager(context);
			}
		}
		return instance;
	}

	/**
	 * Drops pending animations and zeroes every placement offset, so the next deal starts again
	 * from the first slot of each row.
	 */
	public void resetAnimationManager() {
		animationQueue.clear();
		resetOffsets();
	}

	public void clearAnimationQueue() {
		animationQueue.clear();
	}

	public void resetOffsets() {
		InitPileAnimation.resetOffset();
		PlayerAnimation.resetOffset();
		TopOpponentAnimation.resetOffset();
	}

	/**
	 * Always goes through the queue, unlike the animate methods, which can bypass it.
	 */
	public void addAnimation(final BaseAnimation animation) {
		checkQueue(animation);
	}

	public void animatePlayerCard(final CardView card, final int animationType, final OnCardAnimationListener listener, final boolean isGroupAnimation) {
		final SingleAnimation animation = new PlayerAnimation(context, card, animationType, listener);
		if (isGroupAnimation) {
			checkQueue(animation);
		} else {
			animation.animate();
		}
	}

	public void animateTopPlayerCard(final CardView card, final int animationType, final OnCardAnimationListener listener,
			final boolean isGroupAnimation) {
		final SingleAnimation animation = new TopOpponentAnimation(context, card, animationType, listener);
		if (isGroupAnimation) {
			checkQueue(animation);
		} else {
			animation.animate();
		}
	}

	public void animateInitPileCard(final CardView card, final int animationType, final OnCardAnimationListener listener, final boolean isGroupAnimation) {
		final SingleAnimation animation = new InitPileAnimation(context, card, animationType, listener);
		if (isGroupAnimation) {
			checkQueue(animation);
		} else {
			animation.animate();
		}
	}

	public void animateToCenter(final SingleAnimation animation, final boolean isGroupAnimation) {
		if (isGroupAnimation) {
			checkQueue(animation);
		} else {
			animation.animate();
		}
	}

	public void animateGroup(final GroupAnimation animation, final boolean isGroupAnimation) {
		if (isGroupAnimation) {
			checkQueue(animation);
		} else {
			animation.animate();
		}
	}

	/**
	 * The animation is added first and started only if the queue was empty, so the running head
	 * stays queued until a wrapper's end removes it. Example: A starts on an empty queue, then B
	 * and C are only added; when A's wrapper ends, A is removed and B starts.
	 */
	private void checkQueue(final BaseAnimation animation) {
		if (animationQueue.isEmpty()) {
			animationQueue.add(animation);
			animationQueue.peek().animate();
		} else {
			animationQueue.add(animation);
		}
	}

	public boolean isQueueEmpty() {
		return animationQueue.isEmpty();
	}

	public class CallbackWrapper implements OnCardAnimationListener {

		private final boolean removePreviousAnimation;

		private final OnCardAnimationListener callback;

		/**
		 * The default wrapper advances the queue and forwards to no callback.
		 */
		public CallbackWrapper() {
			removePreviousAnimation = true;
			callback = null;
		}

		public CallbackWrapper(final boolean removePreviousAnimation, final OnCardAnimationListener callback) {
			this.removePreviousAnimation = removePreviousAnimation;
			this.callback = callback;
		}

		@Override
		public void onAnimationStart() {
			if (callback != null) callback.onAnimationStart();
		}

		@Override
		public void onAnimationEnd() {
			// Only a true flag advances the queue; with false the end is just forwarded to the
			// callback.
			if (removePreviousAnimation) {
				try {
					// remove() throws on an empty queue, for instance after clearAnimationQueue
					// ran mid-animation; the catch absorbs that and the callback below still runs.
					animationQueue.remove();
					if (!animationQueue.isEmpty()) {
						animationQueue.peek().animate();
					}
				} catch (final Exception e) {
					Log.e("Animation Manager", "animationQueue is null");
				}
			}
			if (callback != null) callback.onAnimationEnd();
		}
	}
}
