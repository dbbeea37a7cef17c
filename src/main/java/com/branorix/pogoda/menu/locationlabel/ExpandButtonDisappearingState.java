/*
 * The expand button while it fades out. A hide request starts the fade unless one is running, and
 * the state becomes hidden when the fade ends. A show request cancels the fade and hands over to
 * the appearing state.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.view.View;

public class ExpandButtonDisappearingState extends ExpandButtonState {

	private ExpandButtonStateContext mStateContext;

	public ExpandButtonDisappearingState(ExpandButtonStateContext stateContext,
			View button) {
		super(button);
		this.mStateContext = stateContext;
	}

	@Override
	public void showButton() {
		// Stops the fade-out so it does not run alongside the fade-in that the new state starts.
		cancelAnimation();
		ExpandButtonAppearingState newState = new ExpandButtonAppearingState(
				mStateContext, mButton);
		mStateContext.setCurrentState(newState);
		newState.showButton();
	}

	@Override
	public void hideButton() {
		// A repeated hide during the fade is ignored; starting a second fade would throw.
		if (!isAnimationRunning()) {
			startFadeOutAnimation(new Runnable() {

				@Override
				public void run() {
					mStateContext
							.setCurrentState(new ExpandButtonHiddenState(
									mStateContext, mButton));
				}
			});
		}
	}
}
