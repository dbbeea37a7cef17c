/*
 * The expand button fully shown at rest. Showing it again only keeps it visible; hiding it hands
 * over to the disappearing state, which starts a fade-out.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.view.View;

public class ExpandButtonVisibleState extends ExpandButtonState {

	private ExpandButtonStateContext mStateContext;

	public ExpandButtonVisibleState(ExpandButtonStateContext stateContext,
			View button) {
		super(button);
		this.mStateContext = stateContext;
	}

	@Override
	public void showButton() {
		// No animation here, because the button is already at full alpha.
		mButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideButton() {
		// The state is installed before hideButton runs, so the fade-end callback moves the
		// context on from the disappearing state.
		ExpandButtonDisappearingState newState = new ExpandButtonDisappearingState(
				mStateContext, mButton);
		mStateContext.setCurrentState(newState);
		newState.hideButton();
	}

}
