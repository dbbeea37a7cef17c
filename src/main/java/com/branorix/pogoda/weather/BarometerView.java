/*
 * Gauge widget that stacks a dial image and a centred pointer, and keeps the pointer swinging
 * while the view is attached. The constructor starts a quick overshooting rotation from MIN_ANGLE
 * to MAX_ANGLE. The end listener of each leg starts the reverse leg, so a slow 2500 ms return
 * alternates with the quick 350 ms swing. onDetachedFromWindow breaks the chain through a shared
 * flag.
 */
package com.branorix.pogoda.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pl.privozo.pogoda.R;

public class BarometerView extends RelativeLayout {

    private static final int DURATION_REVERSE_ANIM = 2500;

    private static final int DURATION = 350;

    /**
     * Negative degrees turn counter-clockwise, so the quick leg rotates the pointer 175 degrees,
     * from 10 to -165.
     */
    private static final int MAX_ANGLE = -165;

    private static final int MIN_ANGLE = 10;

    private ImageView arrow;

    private RotateAnimation mAnimation;

    /**
     * Set on detach and never cleared. Once it is true, a finished leg no longer schedules the
     * next one.
     */
    private boolean mAnimationCancelled = false;

    public BarometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ImageView barometerImageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barometerImageView.setImageResource(R.drawable.gauger);
        barometerImageView.setLayoutParams(params);

        arrow = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(CENTER_IN_PARENT);
        arrow.setImageResource(R.drawable.gauger_pointer);
        arrow.setLayoutParams(arrowParams);

        addView(barometerImageView);
        addView(arrow);
        
        animateBarometerArrow(MIN_ANGLE, MAX_ANGLE, DURATION, new OvershootInterpolator(0.3f));
    }

    private void animateBarometerArrow(final int fromDegrees, final int toDegrees, final int duration,
            Interpolator interpolator) {
        // The pivot sits at half the arrow's own width and height, so the pointer turns about its
        // own centre.
        mAnimation = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        if (interpolator != null) {
            mAnimation.setInterpolator(interpolator);
        }
        mAnimation.setDuration(duration);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each leg is identified only by its duration. After the 350 ms swing from 10 to
                // -165 comes a 2500 ms return from -165 to 10 with the default interpolator, and
                // after that the quick overshooting swing starts again.
                if (mAnimationCancelled == false) {
                    if (duration == DURATION) {
                        animateBarometerArrow(toDegrees, fromDegrees, DURATION_REVERSE_ANIM, null);
                    } else {
                        animateBarometerArrow(toDegrees, fromDegrees, DURATION, new OvershootInterpolator(0.3f));
                    }
                }
            }
        });
        arrow.startAnimation(mAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimation != null) {
            // The flag is raised before cancel() so that an end callback for the cancelled leg
            // does not start a new leg.
            mAnimationCancelled = true;
            mAnimation.cancel();
        }
        super.onDetachedFromWindow();
    }
}
