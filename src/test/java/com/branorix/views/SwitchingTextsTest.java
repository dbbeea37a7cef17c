/*
 * Starts the app and records today's temperature and status, then clicks the tomorrow and today
 * buttons. After each click it compares the label date and the first page's temperature and status
 * with what that day should show. Tomorrow's values come from the CitiesFragment's daily weather
 * for the first page's location.
 */
package com.branorix.views;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.StartAppTest;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.weather.CitiesAdapter;
import com.branorix.pogoda.weather.CitiesFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchingTextsTest {

    /**
     * text() reads its views, so this must be set first.
     */
    private MainActivity mMain;

    /**
     * Choosing tomorrow switches the label's date and the page's temperature and status to that
     * day's; choosing today again switches them back.
     */
    @Test
    public void dayButtonsSwitchTheDateAndTheTemperature() throws Exception {
        mMain = StartAppTest.start(null);
        String todaysTemperature = StartAppTest.temperature(mMain);
        String todaysStatus = text(R.id.weather_temperature_status);
        assertEquals(date(0), text(R.id.location_label_date));

        mMain.findViewById(R.id.btn_tomorrow).performClick();
        Host.run(1000);
        CitiesAdapter adapter = (CitiesAdapter) ((ViewPager) mMain.findViewById(R.id.pager)).getAdapter();
        // Page 0's fragment sits inside a CitiesFragment, which holds the daily weather keyed by
        // the page's location id.
        Period tomorrow = ((CitiesFragment) adapter.getFragment(0).getParentFragment())
                .getDailyWeather(adapter.getLocationId(0));
        assertEquals(date(1), text(R.id.location_label_date));
        // intValue drops any fraction, so a maximum of 7.8 expects "7°".
        assertEquals(tomorrow.getTempMax().intValue() + "°", text(R.id.weather_temperature_value));
        assertEquals(tomorrow.getStatus(), text(R.id.weather_temperature_status));

        mMain.findViewById(R.id.btn_today).performClick();
        Host.run(1000);
        assertEquals(date(0), text(R.id.location_label_date));
        assertEquals(todaysTemperature, text(R.id.weather_temperature_value));
        assertEquals(todaysStatus, text(R.id.weather_temperature_status));
    }

    private String text(int id) {
        Object view = mMain.findViewById(id);
        // Some ids are AutoAdjustTextViewSwitchers, which keep their own current text. Any other
        // id must be a TextSwitcher whose current view is a TextView, or the casts throw.
        if (view instanceof AutoAdjustTextViewSwitcher) {
            return ((AutoAdjustTextViewSwitcher) view).getCurrentText();
        }
        return ((TextView) ((TextSwitcher) view).getCurrentView()).getText().toString();
    }

    /** The label's date: the Polish weekday name and dd-MM-yyyy. */
    private static String date(int dayOffset) {
        // Gives the full Polish weekday name, a comma, then a two-digit day and month and a
        // four-digit year, taken from the device's current date plus the offset.
        return LocalDate.now().plusDays(dayOffset)
                .format(DateTimeFormatter.ofPattern("EEEE, dd-MM-yyyy", new Locale("pl", "PL")));
    }
}
