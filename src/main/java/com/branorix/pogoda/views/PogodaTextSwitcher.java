/*
 * TextSwitcher with fade-in and fade-out animations that shows the first text at once and ignores
 * text equal to the last one set.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import pl.privozo.pogoda.R;

public class PogodaTextSwitcher extends TextSwitcher {

    private CharSequence mCurrentText;

    public PogodaTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        setInAnimation(AnimationUtils
                .loadAnimation(context, R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(
                context, R.anim.fade_out));
    }
    /**
     * The non-animated branch calls setCurrentText directly and leaves mCurrentText as it was, so
     * the next setText(text) still compares against the last value that went through it.
     */
    public void setText(CharSequence text, boolean animate) {
        if (animate) {
            this.setText(text);
        } else {
            this.setCurrentText(text);
        }
    }

    @Override
    public void setText(CharSequence text) {
        // Null means no text has been set yet, so the first text appears without a fade.
        if (mCurrentText == null) {
            mCurrentText = text;
            setCurrentText(text);
        } else if (!mCurrentText.equals(text)) {
            mCurrentText = text;
            super.setText(text);
        }
    }

}
