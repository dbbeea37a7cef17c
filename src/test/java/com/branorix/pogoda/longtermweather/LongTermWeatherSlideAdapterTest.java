/*
 * Wraps a LongTermWeatherAdapter of two periods in LongTermWeatherSlideAdapter on a ListView
 * inside a bare Activity. The test taps the rows' main layouts and checks which details are
 * visible and which expanded and collapsed events reach MessageBus. An anonymous
 * MessageBusFragment records each event in mEvents. The tap and detailsVisibility helpers both
 * read mList, which the test sets before it calls them. Each tap idles the main looper for a
 * second so posted work can finish.
 */
package com.branorix.pogoda.longtermweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.Period;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongTermWeatherSlideAdapterTest {

    /**
     * Holds the bus events in arrival order; JUnit makes a new instance, and so a new list, for
     * each test.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private ListView mList;

    /**
     * A tap on a row slides its details open; opening another row closes the first, and every
     * open and close, that one too, turns the row's arrow (told on the bus as expanded/collapsed).
     */
    @Test
    public void rowsSlideOpenOneAtATimeWithTheirArrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new ListView(activity);
        activity.setContentView(mList);
        List<Period> periods = Arrays.asList(period("05.01.2026"), period("06.01.2026"));
        mList.setAdapter(new LongTermWeatherSlideAdapter(new LongTermWeatherAdapter(activity, periods), mList));
        MessageBusFragment subscriber = new MessageBusFragment() {
            @Override
            public void onLongTermWeatherFragmentDetailExpanded() {
                mEvents.add("expanded");
            }

            @Override
            public void onLongTermWeatherFragmentDetailCollapsed() {
                mEvents.add("collapsed");
            }
        };
        MessageBus.INSTANCE.register(subscriber);
        // One idle before the first tap lets the list lay out its two rows, so getChildAt can find
        // them.
        idle();

        tap(0);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), detailsVisibility());
        // Opening row 1 while row 0 is open collapses row 0 and expands row 1, which sends two
        // events.
        tap(1);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), detailsVisibility());
        tap(0);
        // The first of these taps reopens row 0, closing row 1, and the second tap on the same row
        // closes it.
        tap(0);
        assertEquals(Arrays.asList(View.GONE, View.GONE), detailsVisibility());

        // Traced: tap 0 gives expanded; tap 1 gives collapsed for row 0 and expanded for row 1;
        // tap 0 gives collapsed for row 1 and expanded for row 0; the last tap gives collapsed for
        // row 0.
        assertEquals(Arrays.asList("expanded", "collapsed", "expanded", "collapsed", "expanded", "collapsed"), mEvents);
        // Takes the subscriber off the shared INSTANCE so later tests do not record into this
        // list.
        MessageBus.INSTANCE.unregister(subscriber);
    }

    private void tap(int position) {
        mList.getChildAt(position).findViewById(R.id.long_term_item_main_layout).performClick();
        idle();
    }

    /**
     * Reads only the rows currently laid out as children, two here.
     */
    private List<Integer> detailsVisibility() {
        List<Integer> visibility = new ArrayList<Integer>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            visibility.add(mList.getChildAt(i).findViewById(R.id.long_term_item_details).getVisibility());
        }
        return visibility;
    }

    private static void idle() {
        // Advances the looper's clock by one second and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Each period gets the same fixed values and only the date differs, so the two rows can be
     * told apart only by position.
     */
    private static Period period(String date) {
        Period period = new Period();
        period.setDate(date);
        period.setStatus("Słonecznie");
        period.setTempMax(10f);
        period.setTempMin(2f);
        period.setRainFallAmount(0f);
        period.setSnowFallAmount(0f);
        period.setSunrise("7:44");
        period.setSunset("15:52");
        period.setWindDir(45);
        period.setWindSpeed(12);
        period.setHumidity(80);
        period.setPressure(1013);
        return period;
    }
}
