/*
 * Starts the app on a 322 dp wide screen and taps the temperature page, which swaps the first
 * pager page for the pressure fragment, whose value text is then checked. It then swipes the
 * pressure detail strip with synthetic touch events and checks that the strip moved exactly one
 * page. A MessageBusFragment registered only for the swipe counts the page-change notifications in
 * mPageChanges.
 */
package com.branorix.pogoda.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.StartAppTest;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.views.WeatherPressureDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w322dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PressurePageTest {

    /**
     * The bus subscriber increments this; one swipe must produce exactly one notification.
     */
    private int mPageChanges;

    /**
     * A tap on the temperature page turns it to the pressure page, whose detail strip pages on a
     * swipe; the screen's 322 px leave two over for the four items of a page.
     */
    @Test
    public void tapShowsPressureAndSwipePagesTheDetails() throws Exception {
        MainActivity main = StartAppTest.start(null);
        main.findViewById(R.id.weather_temperature_root).performClick();
        Host.run(1000);
        CitiesAdapter adapter = (CitiesAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        assertTrue(adapter.getFragment(0) instanceof WeatherPressureFragment);
        TextSwitcher pressure = (TextSwitcher) main.findViewById(R.id.weather_pressure_value);
        String value = ((TextView) pressure.getCurrentView()).getText().toString();
        // The value must be three or four digits followed by " hPa", for example "1013 hPa", and
        // the value itself is the failure message.
        assertTrue(value, value.matches("\\d{3,4} hPa"));

        // The subscriber is registered after the tap, so only page changes caused by the swipe are
        // counted.
        MessageBusFragment subscriber = new MessageBusFragment() {
            @Override
            public void onWeatherPressureFragmentDetailViewPageChanged() {
                mPageChanges++;
            }
        };
        MessageBus.INSTANCE.register(subscriber);
        WeatherPressureDetail details = (WeatherPressureDetail) main.findViewById(R.id.weather_pressure_status_scroll);
        int width = details.getWidth();
        // All events share this down time; the gesture starts at 90% of the strip's width, at y
        // 10.
        long down = SystemClock.uptimeMillis();
        details.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, 10, 0));
        // Five moves, 10 ms apart, each step 10% of the width to the left, reaching 40% at 50 ms;
        // the up event at 60 ms stays at 40%, so the finger travels half the width leftwards.
        for (int i = 1; i <= 5; i++) {
            details.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    width * (0.9f - 0.1f * i), 10, 0));
        }
        details.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, width * 0.4f, 10, 0));
        Host.run(1000);
        // the strip snaps as the screen is drawn
        Host.draw(main);

        // Page 1 at a scroll of one full width means each page is as wide as the strip.
        assertEquals(1, details.getCurrentPage());
        assertEquals(width, details.getScrollX());
        assertEquals(1, mPageChanges);
        MessageBus.INSTANCE.unregister(subscriber);
    }
}
