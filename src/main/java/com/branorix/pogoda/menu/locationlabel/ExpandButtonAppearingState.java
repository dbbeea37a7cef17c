/*
 * The expand button while it fades in. A show request starts the fade unless one is already
 * running, and the state becomes visible when the fade ends. A hide request cancels the fade and
 * hands over to the disappearing state.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.view.View;

public class ExpandButtonAppearingState extends ExpandButtonState {

	private final ExpandButtonStateContext mStateContext;

	public ExpandButtonAppearingState(ExpandButtonStateContext stateContext,
			View button) {
		super(button);
		this.mStateContext = stateContext;
	}

	@Override
	public void showButton() {
		// A repeated show during the fade is ignored; starting a second fade would throw.
		if (!isAnimationRunning()) {
			startFadeInAnimation(new Runnable() {

				@Override
				public void run() {
					mStateContext.setCurrentState(new ExpandButtonVisibleState(
							mStateContext, mButton));
				}
			});
		}
	}

	@Override
	public void hideButton() {
		cancelAnimation();
		// The new state is installed before its hideButton runs, so its fade-out callback replaces
		// the right state.
		ExpandButtonState newState = new ExpandButtonDisappearingState(
				mStateContext, mButton);
		mStateContext.setCurrentState(newState);
		newState.hideButton();
	}
}
