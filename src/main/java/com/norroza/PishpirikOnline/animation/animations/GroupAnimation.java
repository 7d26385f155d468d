/*
 * Holds single card animations so they start together and take one queue slot; animate starts each
 * in insertion order without waiting for any to finish.
 */
package com.norroza.PishpirikOnline.animation.animations;

import java.util.ArrayList;
import java.util.List;

public class GroupAnimation implements BaseAnimation {

	private final List<SingleAnimation> animations = new ArrayList<SingleAnimation>();

	public void addAnimation(final SingleAnimation animation) {
		animations.add(animation);
	}

	public int getAnimationsCount() {
		return animations.size();
	}

	@Override
	public void animate() {
		final int len = animations.size();
		for (int i = 0; i < len; i++) {
			animations.get(i).animate();
		}
	}

}
