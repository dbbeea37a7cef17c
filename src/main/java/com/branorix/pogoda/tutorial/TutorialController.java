/*
 * Base fragment for tutorial controllers. It casts the host activity to the bounds provider on
 * attach, creates the preferences in onActivityCreated, and shows each tutorial as a child dialog
 * under one fixed tag. That tag lets isTutorialDialogHidden and onPause find the current overlay,
 * and onPause dismisses it so it does not outlive the paused screen.
 */
package com.branorix.pogoda.tutorial;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.messagebus.MessageBusFragment;

import java.util.HashMap;

public abstract class TutorialController extends MessageBusFragment {

    private static final String TUTORIAL_DIALOG_TAG = "tutorial_dialog_tag";

    private TutorialViewsBoundsProvider mViewBoundsProvider;

    private PogodaPreferences mPogodaPreferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences exist only from onActivityCreated onward; getPreferences returns null before
        // that.
        mPogodaPreferences = new PogodaPreferences(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mViewBoundsProvider = (TutorialViewsBoundsProvider) activity;
    }

    @Override
    public void onPause() {
        final TutorialDialogFragment existingDialog = (TutorialDialogFragment) getChildFragmentManager()
                .findFragmentByTag(TUTORIAL_DIALOG_TAG);
        if (existingDialog != null && existingDialog.isAdded()) {
            existingDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onTutorialSelected() {
        mPogodaPreferences.enableAllTutorials();
    }

    protected void showTutorialDialog(TutorialDialogFragment dialog) {
        dialog.show(getChildFragmentManager(), TUTORIAL_DIALOG_TAG);
        // Running pending transactions adds the dialog at once, so an isTutorialDialogHidden check
        // made straight after sees it as shown.
        getChildFragmentManager().executePendingTransactions();
    }

    protected HashMap<Integer, Rect> getTutorialViewBounds() {
        return mViewBoundsProvider.getTutorialViewsBounds();
    }

    protected PogodaPreferences getPreferences() {
        return mPogodaPreferences;
    }

    protected boolean isTutorialDialogHidden() {
        final TutorialDialogFragment tutorial = (TutorialDialogFragment) getChildFragmentManager()
                .findFragmentByTag(TUTORIAL_DIALOG_TAG);

        return tutorial == null || !tutorial.isAdded();
    }

}
