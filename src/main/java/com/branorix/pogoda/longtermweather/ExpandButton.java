/*
 * An ImageView that marks a row as expanded or collapsed by rotating itself with view animations
 * rather than the rotation property. It tracks its current angle so that each animation starts
 * where the last one ended. startExpandAnimation turns a half turn over 300 ms, and setRotation
 * jumps to an angle instantly.
 */
package com.branorix.pogoda.longtermweather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ExpandButton extends ImageView {

    public ExpandButton(Context context) {
        super(context);
    }

    public ExpandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startExpandAnimation() {
        rotateTo(mCurrentRotation + 180f, ANIM_DURATION);
        // This update comes after rotateTo because rotateTo reads the old angle as its starting
        // point. For example, from 180 it animates 180 to 360 and then stores 0.
        mCurrentRotation += 180f;
        mCurrentRotation %= 360;
        mIsExpanded = !mIsExpanded;
    }

    private void rotateTo(float to, int duration) {
        RotateAnimation ra = new RotateAnimation(mCurrentRotation, to, getWidth() / 2, getHeight() / 2);
        ra.setDuration(duration);
        // Keeps the final angle on screen after the animation ends, since the animation itself
        // does not change the view's properties.
        ra.setFillAfter(true);
        startAnimation(ra);
    }

    private float mCurrentRotation = 0f;
    private boolean mIsExpanded;
    private static final int ANIM_DURATION = 300;

    @Override
    public void setRotation(float rotation) {
        rotateTo(rotation, 0);
        mCurrentRotation = rotation;
    }

}
