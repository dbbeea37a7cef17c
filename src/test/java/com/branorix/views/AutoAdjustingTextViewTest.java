/*
 * Builds an AutoAdjustingTextView from attributes giving maxTextSize 12px and the text Kraków, and
 * checks that it measures to a height above 0 and no more than 12 px.
 */
package com.branorix.views;

import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoAdjustingTextViewTest {

    /** The app's attr/maxTextSize must keep the id the checked-in com.branorix.views.R names. */
    @Test
    public void maxTextSizeFromXmlCapsTheText() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(pl.privozo.pogoda.R.attr.maxTextSize, "12px")
                .addAttribute(android.R.attr.text, "Kraków")
                .build();
        AutoAdjustingTextView view = new AutoAdjustingTextView(RuntimeEnvironment.getApplication(), attrs);
        // AT_MOST 1000 lets the view take up to 1000 px in each direction, so only the text size
        // cap can hold the height to 12.
        int atMost = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        view.measure(atMost, atMost);
        assertTrue("height " + view.getMeasuredHeight(), view.getMeasuredHeight() > 0 && view.getMeasuredHeight() <= 12);
    }
}
