/*
 * Base class for the expand button's states, each of which decides what show and hide do. The base
 * class gives each state object its own AnimatorSet, which fades the button's alpha between 0 and
 * 1. Starting a fade while that set runs throws IllegalStateException, so subclasses check
 * isAnimationRunning first. A Runnable passed to a fade runs when the fade ends, and the
 * subclasses use it to install the next state in ExpandButtonStateContext.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Abstract class expand action button state class. It encapsulates show / hide
 * actions logic.
 */
public abstract class ExpandButtonState {

	/**
	 * Fade length in milliseconds, the unit ObjectAnimator.setDuration takes.
	 */
	final private static int ANIMATION_DURATION = 400;

	/**
	 * One set per state object, so cancelAnimation stops only the fade this state started.
	 */
	private final AnimatorSet mAnimatorSet;
	protected final View mButton;

	public ExpandButtonState(View button) {
		this.mButton = button;
		mAnimatorSet = new AnimatorSet();
	}

	public abstract void showButton();

	public abstract void hideButton();

	protected void startFadeInAnimation(final Runnable actionAfterAnimationEnd) {
		if (mAnimatorSet.isRunning()) {
			throw new IllegalStateException("Animation already running");
		}
		// Made visible before the alpha runs from 0 to 1; an invisible view would not show the
		// fade.
		mButton.setVisibility(View.VISIBLE);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mButton,
				"alpha", 0f, 1f).setDuration(ANIMATION_DURATION);
		mAnimatorSet.playTogether(objectAnimator);
		mAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// This is where the subclass's next-state switch happens.
				actionAfterAnimationEnd.run();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mAnimatorSet.start();
	}

	protected void startFadeOutAnimation(final Runnable actionAfterAnimationEnd) {
		if (mAnimatorSet.isRunning()) {
			throw new IllegalStateException("Animation already running");
		}
		// Kept visible so the fade from alpha 1 to 0 can be seen even if the view was invisible
		// before.
		mButton.setVisibility(View.VISIBLE);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mButton,
				"alpha", 1f, 0f).setDuration(ANIMATION_DURATION);
		mAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At alpha 0 the button is also made INVISIBLE, so it no longer takes touches,
				// before the next state is installed.
				mButton.setVisibility(View.INVISIBLE);
				actionAfterAnimationEnd.run();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mAnimatorSet.playTogether(objectAnimator);
		mAnimatorSet.start();
	}

	protected void cancelAnimation() {
		mAnimatorSet.cancel();
	}

	protected boolean isAnimationRunning() {
		return mAnimatorSet.isRunning();
	}

}
