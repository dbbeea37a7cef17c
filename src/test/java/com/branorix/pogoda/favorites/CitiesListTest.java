/*
 * Stores favourite cities in PogodaPreferences, starts MainActivity with the server bound, and
 * opens the favourites list. It then drives the list with item clicks or synthetic touch gestures
 * aimed at the rows' handles. Results are read back from preferences and from the list's rows.
 * openFavorites sets mMain, which the gesture helpers dispatch into, so it must run first in each
 * test.
 */
package com.branorix.pogoda.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.server.BackendService;
import com.branorix.views.AutoAdjustTextViewSwitcher;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

/** The favourites list: a tap shows the city's weather; in ordering mode rows move and go. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CitiesListTest {

    /**
     * Set only by openFavorites; touch sends events to it.
     */
    private MainActivity mMain;

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    @Test
    public void tapShowsTheFavouritesWeather() throws Exception {
        // The list holds one extra row ahead of the favourites, so favourite n sits at position n.
        // Here Kraków is at 2.
        ListView list = openFavorites(9106L, 9107L); // Warszawa, Kraków
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // the favourites slide away as the screen is drawn
        Host.draw(mMain);
        // The first draw starts the slide, the 500 ms run moves it on, and the second draw lets it
        // end so that the weather screen is shown.
        Host.run(500);
        Host.draw(mMain);
        assertTrue(Host.runUntil(5000, () -> "Kraków".equals(((AutoAdjustTextViewSwitcher) mMain
                .findViewById(R.id.location_label_city)).getCurrentText())));
        assertNull(mMain.getSupportFragmentManager().findFragmentByTag("favorites_fragment"));
    }

    /** Łódź dragged by its handle from third to first place, then Łódź flung aside. */
    @Test
    public void dragReordersAndFlingRemoves() throws Exception {
        ListView list = openFavorites(9106L, 9107L, 9108L); // Warszawa, Kraków, Łódź
        mMain.findViewById(R.id.actionbar_right_icon).performClick(); // ordering mode
        Host.run(200);
        PogodaPreferences prefs = new PogodaPreferences(mMain);

        // Dragging the third row's handle onto the first row's handle over ten 100 ms steps moves
        // Łódź ahead of the others, giving 9108, 9106, 9107.
        gesture(handle(list, 3), handle(list, 1), 100);
        assertEquals(Arrays.asList(9108L, 9106L, 9107L), prefs.getFavoriteCities());
        assertEquals("Łódź", ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText().toString());

        int[] start = handle(list, 1);
        // A sideways move of three quarters of the list's width, for example 360 px on a 480 px
        // list, is made in 10 ms steps. The short steps make it fast enough to count as a fling.
        gesture(start, new int[] {start[0] + list.getWidth() * 3 / 4, start[1]}, 10);
        assertEquals(Arrays.asList(9106L, 9107L), prefs.getFavoriteCities());
        // Three rows remain: the extra row and the two favourites left.
        assertEquals(3, list.getCount());
    }

    /** The app started with these favourites (location off), their list then shown. */
    private ListView openFavorites(Long... favorites) throws Exception {
        PogodaPreferences prefs = new PogodaPreferences(RuntimeEnvironment.getApplication());
        // Marking the first launch done keeps the first-launch path, with its location question,
        // from running.
        prefs.setFirstLaunch(false);
        prefs.setFavoriteCities(Arrays.asList(favorites));
        Host.startServer();
        Host.bind(BackendService.class);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        mMain.findViewById(R.id.actionbar_right_icon).performClick();
        ListView list = (ListView) mMain.findViewById(R.id.cities_selected_list);
        // favorites.length + 1 children means every favourite's row and the extra row have been
        // laid out.
        assertTrue(Host.runUntil(5000, () -> list.getChildCount() == favorites.length + 1));
        return list;
    }

    /** The middle of a row's drag handle on the screen. */
    private static int[] handle(ListView list, int row) {
        View handle = list.getChildAt(row).findViewById(R.id.icon);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The handle's middle is its top-left corner on screen plus half its width and height.
        return new int[] {at[0] + handle.getWidth() / 2, at[1] + handle.getHeight() / 2};
    }

    /** A finger put on the screen, moved in ten steps (each after stepMillis) and lifted. */
    private void gesture(int[] from, int[] to, long stepMillis) {
        // Every event of the gesture shares this down time, as MotionEvent expects for one
        // gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 10; i++) {
            Host.runMessages(stepMillis);
            // Each step adds i tenths of the distance in integer maths. For example, from y 300 to
            // 100, step 3 gives 300 + (-200) * 3 / 10 = 240.
            touch(down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10);
        }
        touch(down, MotionEvent.ACTION_UP, to[0], to[1]);
        // Queued messages run for 1000 ms after the lift, so the list can finish its drop or fling
        // and save the order.
        Host.runMessages(1000);
    }

    private void touch(long down, int action, int x, int y) {
        // The event's time is the current uptime. It is recycled after dispatch returns.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        mMain.dispatchTouchEvent(event);
        event.recycle();
    }
}
