package com.norrifen.fallah.utils;

import com.nineoldandroids.animation.Animator;

/**
 * Animator listener with empty callbacks, so callers override only the ones they need.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}
}
