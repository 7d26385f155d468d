/*
 * Common type for animations held in the queue; the constants select which move
 * SingleAnimation.animate performs.
 */
package com.norroza.PishpirikOnline.animation.animations;

public interface BaseAnimation {

	public static final int ANIMATION_IN = 1;

	public static final int ANIMATION_OUT = 2;

	public static final int ANIMATION_CENTER = 3;

	public static final int ANIMATION_TO_PLAYER = 4;

	public static final int ANIMATION_TO_OPPONENT = 5;

	public void animate();

}
