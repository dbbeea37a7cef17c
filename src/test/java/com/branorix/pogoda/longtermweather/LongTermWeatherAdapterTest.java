/*
 * Builds one row of LongTermWeatherAdapter for a single Period under the Polish locale and checks
 * the row's day, date and temperature, and all ten detail texts. The row comes from getView with
 * no view to reuse and a FrameLayout as parent. The details are read through the views of
 * SnappingScrollview, taking the current view of each PogodaTextSwitcher in order.
 */
package com.branorix.pogoda.longtermweather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.views.PogodaTextSwitcher;
import com.branorix.pogoda.views.SnappingScrollview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

/**
 * The pl-rPL qualifier supplies the Polish day abbreviation and the comma decimal separator that
 * the asserts expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "pl-rPL")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongTermWeatherAdapterTest {

    /** A row in its asset fonts: day name and date from Period.date, temperature and detail units. */
    @Test
    public void rowShowsDayTemperatureAndDetailsWithUnits() {
        Period period = new Period();
        period.setDate("05.01.2026"); // a Monday
        period.setStatus("Słonecznie");
        period.setTempMax(21.6f);
        period.setTempMin(-3.6f);
        period.setSunrise("7:44");
        period.setSunset("15:52");
        period.setWindDir(45);
        period.setWindSpeed(12);
        period.setRainFallAmount(1.5f);
        period.setSnowFallAmount(0f);
        period.setHumidity(80);
        period.setPressure(1013);

        Context context = RuntimeEnvironment.getApplication();
        View row = new LongTermWeatherAdapter(context, Collections.singletonList(period))
                .getView(0, null, new FrameLayout(context));

        // The date 05.01.2026 gives Pn for the day and 05.01 for the date, which shows day and
        // month only.
        assertEquals("Pn", text(row.findViewById(R.id.long_term_item_day)));
        assertEquals("05.01", text(row.findViewById(R.id.long_term_item_day_date)));
        // the row cuts the maximum to whole degrees, the detail strip rounds it
        assertEquals("21°", text(row.findViewById(R.id.long_term_item_temperature)));

        SnappingScrollview details = (SnappingScrollview) row.findViewById(R.id.long_term_item_details);
        List<String> detailTexts = new ArrayList<String>();
        for (int i = 0; i < details.getViewCount(); i++) {
            PogodaTextSwitcher switcher = (PogodaTextSwitcher) details.getView(i).findViewById(R.id.weather_detail_item_text);
            detailTexts.add(text(switcher.getCurrentView()));
        }
        // The strip's order is sunrise, sunset, minimum -3.6 rounded to -4°, maximum 21.6 rounded
        // to 22°, wind direction 45 shown as NE, wind speed, rain and snow with one decimal each,
        // humidity, and pressure.
        assertEquals(Arrays.asList("7:44", "15:52", "-4°", "22°", "NE", "12 km/h", "1,5 mm", "0,0 cm", "80%", "1013 hPa"),
                detailTexts);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
