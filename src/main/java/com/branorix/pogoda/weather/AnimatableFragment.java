/*
 * Fades a fragment's content view in when it is created and out on request. onCreateView is final:
 * subclasses build their view in onCreateLayout, and the base class then reads a boolean from the
 * fragment arguments, set earlier by animateLayoutAfterCreating, to decide whether to play the
 * fade-in. When the fade-in ends, the onFadeInAnimationEnd hook runs. Both fades last 300 ms.
 */
package com.branorix.pogoda.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.branorix.pogoda.messagebus.MessageBusFragment;

import pl.privozo.pogoda.R;

public abstract class AnimatableFragment extends MessageBusFragment {
    /**
     * Argument key for the fade-in flag. The flag stays in the arguments, so each later recreation
     * of the view fades in too.
     */
    private static final String EXTRAS_ANIMATE_LAYOUT_AFTER_CREATING = "animate_layout";

    private static final int ANIMATION_DURATION = 300;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = onCreateLayout(inflater, container, savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean(EXTRAS_ANIMATE_LAYOUT_AFTER_CREATING, false)) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fadeInAnimation.setDuration(ANIMATION_DURATION);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onFadeInAnimationEnd();
                }
            });
            root.startAnimation(fadeInAnimation);
        }
        return root;
    }

    /**
     * Hook that runs when the fade-in ends. It is never called when the flag is unset, because the
     * listener exists only in that branch.
     */
    protected void onFadeInAnimationEnd() {

    }

    /**
     * Plays the fade-out on the root view, so onCreateView must already have run. The listener may
     * be null, which is what the overload below passes.
     */
    public void hideLayoutWithAnimation(Animation.AnimationListener animationListener) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(animationListener);
        fadeOutAnimation.setDuration(ANIMATION_DURATION);
        getView().startAnimation(fadeOutAnimation);
    }

    public void hideLayoutWithAnimation() {
        hideLayoutWithAnimation(null);
    }

    public abstract View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The flag is read only in onCreateView, so this must be called before the view is created to
     * have any effect. A Bundle is created first if the fragment has no arguments yet.
     */
    public void animateLayoutAfterCreating() {
        if (getArguments() == null) {
            Bundle arguments = new Bundle();
            setArguments(arguments);
        }
        getArguments().putBoolean(EXTRAS_ANIMATE_LAYOUT_AFTER_CREATING, true);
    }
}
