/*
 * Cross-fades between two full-size stacked child views whose backgrounds are drawable resources.
 * On the first call, or when animation is off, showNext paints the current view directly.
 * Otherwise it paints the hidden next view and swaps the two references. It then fades the
 * outgoing view out and the incoming one in, and hides the outgoing view when the fade-in ends.
 * mCurrentBackgroundResource holds the last requested resource, so an animated request for the
 * same background does nothing.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import pl.privozo.pogoda.R;

public class BackgroundSwitcher extends FrameLayout {

    /**
     * Sentinel meaning no background has been shown yet; while it is stored, showNext takes the
     * instant, non-animated path.
     */
    public static final int INVALID_BACKGROUND_RESOURCE = -1;

    protected static final String TAG =
            BackgroundSwitcher.class.getSimpleName();

    private View mNextView;
    private View mCurrentView;

    private Animation mInAnimation;
    private Animation mOutAnimation;

    private int mCurrentBackgroundResource = INVALID_BACKGROUND_RESOURCE;

    public BackgroundSwitcher(Context context) {
        this(context, null);
    }

    public BackgroundSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_in);
        mOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_out);

        // Both children fill the whole frame; the view added later, mCurrentView, starts on top in
        // drawing order.
        mNextView = new View(getContext());
        addView(mNextView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mCurrentView = new View(getContext());
        addView(mCurrentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public View getCurrentView() {
        return mCurrentView;
    }

    public void showNext(int backgroundResId, boolean animate) {
        // No fade is possible before any background exists, so the resource goes straight onto the
        // current view; the next view keeps whatever background it had.
        if (mCurrentBackgroundResource == INVALID_BACKGROUND_RESOURCE
                || !animate) {
            mCurrentBackgroundResource = backgroundResId;
            mCurrentView.setBackgroundResource(mCurrentBackgroundResource);
            return;
        }

        // The same id as the one already shown leaves everything as it is, so no fade is
        // restarted.
        if (backgroundResId != mCurrentBackgroundResource) {
            mNextView.setBackgroundResource(backgroundResId);
            mCurrentBackgroundResource = backgroundResId;

            mCurrentView.setVisibility(VISIBLE);
            mNextView.setVisibility(VISIBLE);
            mCurrentView.setAnimation(mOutAnimation);
            mNextView.setAnimation(mInAnimation);

            // After the swap, mCurrentView and getCurrentView refer to the incoming view, and
            // mNextView to the outgoing one.
            View tmp = mNextView;
            mNextView = mCurrentView;
            mCurrentView = tmp;

            // The listener is replaced on each call and reads mNextView only when the fade-in
            // ends, so it hides whichever view is the next one at that moment, after this swap the
            // outgoing view.
            mInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNextView.setVisibility(View.INVISIBLE);
                }
            });

            // Both animations start together, so the fade-out and fade-in overlap.
            mInAnimation.startNow();
            mOutAnimation.startNow();
        }
    }

    public int getCurrentBackgroundResource() {
        return mCurrentBackgroundResource;
    }
}
