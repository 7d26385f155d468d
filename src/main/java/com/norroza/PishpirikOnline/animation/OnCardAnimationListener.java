/*
 * Callbacks fired when a card's translate animation starts and ends.
 */
package com.norroza.PishpirikOnline.animation;

public interface OnCardAnimationListener {

	void onAnimationStart();

	void onAnimationEnd();

}
