/*
 * Resting state of the expand button at rest and invisible, which is also the start state. Showing
 * it begins a fade-in; hiding it again only keeps it invisible.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.view.View;

public class ExpandButtonHiddenState extends ExpandButtonState {

	private ExpandButtonStateContext mStateContext;

	public ExpandButtonHiddenState(ExpandButtonStateContext stateContext,
			View button) {
		super(button);
		this.mStateContext = stateContext;
	}

	@Override
	public void showButton() {
		ExpandButtonState newState = new ExpandButtonAppearingState(
				mStateContext, mButton);
		mStateContext.setCurrentState(newState);
		newState.showButton();
	}

	@Override
	public void hideButton() {
		// The button is already hidden, so no fade is needed; this only re-asserts INVISIBLE.
		mButton.setVisibility(View.INVISIBLE);
	}

}
