package com.branorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

/**
 * Switches a text between two AutoAdjustingTextViews, which the factory set by the caller makes.
 * A TextSwitcher would refuse them, as it accepts only TextViews.
 */
public class AutoAdjustTextViewSwitcher extends ViewSwitcher {

    public AutoAdjustTextViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the text on the next view and shows it with the in and out animations. Null shows an
     * empty text.
     */
    public void setText(String text) {
        ((AutoAdjustingTextView) getNextView()).setText(text);
        showNext();
    }

    /**
     * With animate false the current view takes the text at once, without switching.
     */
    public void setText(String text, boolean animate) {
        if (animate) {
            setText(text);
        } else {
            ((AutoAdjustingTextView) getCurrentView()).setText(text);
        }
    }

    public String getCurrentText() {
        return ((AutoAdjustingTextView) getCurrentView()).getText();
    }
}
