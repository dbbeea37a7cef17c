package com.branorix.pogoda;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's ViewAnimator for every test (robolectric.properties): Robolectric's own shadow keeps
 * the shown child in a field of its own, which ViewSwitcher.getNextView does not read, so every
 * other text set on a switcher went to the hidden child. With this shadow the framework's own
 * ViewAnimator code runs.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
