/*
 * Shows an up or down arrow that bobs continuously to signal the pressure trend of a Period, or
 * hides the arrow when the trend is zero. Tendency.getForPeriod turns the period's trend value
 * into a direction. startAnimation(Tendency) then picks the drawable and builds a repeating
 * vertical translation. The running animation is kept in a field so that a later call, or
 * detaching the view, can cancel it.
 */
package com.branorix.pogoda.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.branorix.pogoda.model.Period;

import pl.privozo.pogoda.R;

public class PressureArrowView extends ImageView {
    private final static String TAG = PressureArrowView.class.getSimpleName();

    private int PRESSURE_ARROW_END_Y = 5;
    private int PRESSURE_ARROW_ANIM_DURATION = 450;

    public enum Tendency {
        NO_CHANGE,
        FALL,
        RAISE
        ;

        public static Tendency getForPeriod(Period period) {
            // Only the sign matters: a trend of 3 gives RAISE, -1 gives FALL and 0 gives
            // NO_CHANGE.
            return period.getPressureTend() == 0
                    ? Tendency.NO_CHANGE
                    : period.getPressureTend() > 0
                        ? Tendency.RAISE
                        : Tendency.FALL;
        }
    };

    private TranslateAnimation mTranslateAnimation;

    public PressureArrowView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
    }

    public void startAnimation(Tendency tendency) {
        // Cancelling first stops an earlier animation from staying on the view when the tendency
        // changes.
        if (mTranslateAnimation != null) {
            mTranslateAnimation.cancel();
            clearAnimation();
        }
        switch (tendency) {
            case NO_CHANGE:
                // INVISIBLE rather than GONE keeps the arrow's space in the layout.
                setVisibility(INVISIBLE);
                return;
            default:
                setVisibility(VISIBLE);
        }

        float toYDelta = 0;
        if (tendency == Tendency.FALL) {
            setImageResource(R.drawable.arrow_down);
            toYDelta = PRESSURE_ARROW_END_Y;
        } else if (tendency == Tendency.RAISE) {
            setImageResource(R.drawable.arrow_up);
            toYDelta = - PRESSURE_ARROW_END_Y;
        }

        // Moves the arrow by an absolute 5 pixels, down for FALL and up for RAISE, over 450 ms,
        // then reverses back and repeats without end.
        mTranslateAnimation =
                new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toYDelta);
        mTranslateAnimation.setDuration(PRESSURE_ARROW_ANIM_DURATION);
        mTranslateAnimation.setRepeatMode(Animation.REVERSE);
        mTranslateAnimation.setRepeatCount(Animation.INFINITE);

        // This calls the inherited View.startAnimation(Animation), not this overload.
        startAnimation(mTranslateAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTranslateAnimation != null)
            mTranslateAnimation.cancel();
        super.onDetachedFromWindow();
    }

}
