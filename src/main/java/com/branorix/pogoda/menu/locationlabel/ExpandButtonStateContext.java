/*
 * Holds the expand button's current state and passes show and hide requests to it. It starts in
 * the hidden state, and each state replaces itself through setCurrentState.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.view.View;

public class ExpandButtonStateContext {

	private ExpandButtonState mCurrentState;

	public ExpandButtonStateContext(View button) {
		this.mCurrentState = new ExpandButtonHiddenState(this, button);
	}

	/**
	 * Called by the states themselves, directly or from a fade-end callback.
	 */
	protected void setCurrentState(ExpandButtonState currentState) {
		this.mCurrentState = currentState;
	}

	public void showButton() {
		mCurrentState.showButton();
	}

	public void hideButton() {
		mCurrentState.hideButton();
	}

}
