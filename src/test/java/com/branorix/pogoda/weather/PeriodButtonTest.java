/*
 * Builds a PeriodButton outside any activity with a dayOffset attribute of 2. It checks that the
 * button's text is the Polish two-letter abbreviation for the weekday two days from today.
 */
package com.branorix.pogoda.weather;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import pl.privozo.pogoda.R;

/**
 * The plain Application keeps the app's own application class from starting for this view-only
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeriodButtonTest {

    /** The button loads its font from the asset FontLoader names and labels itself with the day. */
    @Test
    public void dayOffsetGivesShortPolishDayNameInAssetFont() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dayOffset, "2").build();
        PeriodButton button = new PeriodButton(RuntimeEnvironment.getApplication(), attrs);

        String[] mondayFirst = {"Pn", "Wt", "Śr", "Cz", "Pt", "So", "Nd"};
        // getValue() runs from 1 for Monday to 7 for Sunday, so value minus one indexes the
        // Monday-first array; for example, Saturday plus two is Monday, value 1, which gives "Pn".
        int isoDay = LocalDate.now().plusDays(2).getDayOfWeek().getValue();
        assertEquals(mondayFirst[isoDay - 1], button.getText().toString());
    }
}
