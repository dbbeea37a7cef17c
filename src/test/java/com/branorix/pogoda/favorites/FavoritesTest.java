/*
 * Drives the favourites screen of MainActivity under Robolectric by typing into the cities list's
 * search field and clicking rows and toolbar icons, then reads back the stored favourite ids and
 * the rows shown. The first test starts the app through StartAppTest.launch. The other two seed
 * PogodaPreferences and build the activity themselves with start, which keeps the controller in
 * mController so stopApp can tear it down. Every helper reaches the list through the same path,
 * favorites_fragment and then cities_list_fragment_tag inside it. The search and favorites helpers
 * poll Host.runUntil for up to 5000 ms, so the asserts see filled lists.
 */
package com.branorix.pogoda.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.StartAppTest;
import com.branorix.pogoda.server.BackendService;
import com.mobeta.android.dslv.DragSortController;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.privozo.pogoda.R;

/** The favourites screen: adding a searched city, the rows' icon view, and the places kept for a rebuilt screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Set only by start, so it stays null in the test that launches through StartAppTest, and
     * stopApp then skips the lifecycle calls.
     */
    private ActivityController<MainActivity> mController;

    @After
    public void stopApp() throws Exception {
        if (mController != null) {
            // Pause, stop and destroy run in lifecycle order before the server is stopped.
            mController.pause().stop().destroy();
        }
        // This runs after every test, whichever way the test started the app.
        Host.stopServer();
    }

    /** At the first launch the favourites show; a searched city is added after "Tak". */
    @Test
    public void searchedCityIsAddedAfterConfirm() throws Exception {
        // The false answer to the first launch's location question leaves location services off,
        // as LocationAccessQuestionTest checks.
        MainActivity main = StartAppTest.launch(null, false);
        ListView results = search(main, "kra");
        // Clicking result row 0 opens a confirmation dialog in the cities list's child fragment
        // manager, which is then found by its tag.
        results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));
        Host.run(200);
        Fragment cities = citiesList(main);
        DialogFragment confirm = (DialogFragment) cities.getChildFragmentManager()
                .findFragmentByTag("favorites_dialog_tag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(1000);

        // After the positive button, Kraków's id 9107 is the only stored favourite.
        assertEquals(Collections.singletonList(9107L), new PogodaPreferences(main).getFavoriteCities());
        main.findViewById(R.id.actionbar_right_icon).performClick();
        // Two rows are awaited, and Kraków's label is read from the second of them.
        ListView favorites = favorites(main, 2);
        assertEquals("Kraków", ((TextView) favorites.getChildAt(1).findViewById(R.id.label)).getText());
    }

    /** A search row hides the layout's icon; the favourites drag from that same view. */
    @Test
    public void searchRowIconAndDragHandleAreTheLayoutIcon() throws Exception {
        PogodaPreferences prefs = new PogodaPreferences(RuntimeEnvironment.getApplication());
        prefs.setFirstLaunch(false);
        // With two stored ids the list is awaited at three rows below, one more than the ids, as a
        // single id gave two rows in the first test.
        prefs.setFavoriteCities(Arrays.asList(9106L, 9107L));
        MainActivity main = start();
        main.findViewById(R.id.actionbar_right_icon).performClick();
        ListView results = search(main, "kra");
        assertEquals(View.GONE, results.getChildAt(0).findViewById(R.id.icon).getVisibility());

        // the places came when the favourites first showed; the list reads them when shown again
        search(main, "");
        // The search("") call above returns without waiting, because its condition is true for
        // empty text.
        main.findViewById(R.id.actionbar_left_icon).performClick();
        Host.run(1000);
        main.findViewById(R.id.actionbar_right_icon).performClick();
        ListView favorites = favorites(main, 3);
        main.findViewById(R.id.actionbar_right_icon).performClick(); // ordering mode
        Host.run(200);
        // The drag handle is looked up as the same icon view that the search row hid, here on row
        // 1.
        View handle = favorites.getChildAt(1).findViewById(R.id.icon);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        int[] list = new int[2];
        favorites.getLocationOnScreen(list);
        // The touch lands at the handle's centre in screen coordinates.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] + handle.getWidth() / 2, at[1] + handle.getHeight() / 2, 0);
        // Shifting by the list's screen position makes the point relative to the list, as its
        // touch listener sees it; for example, a centre at (300, 450) in a list at (0, 100)
        // becomes (300, 350).
        touch.offsetLocation(-list[0], -list[1]);
        // The list's touch listener is cast to DragSortController, whose dragHandleHitPosition
        // gives the row whose handle is under the touch, row 1 here.
        DragSortController controller = (DragSortController) shadowOf(favorites).getOnTouchListener();
        assertEquals(1, controller.dragHandleHitPosition(touch));
    }

    /** Typed before the places came: once they are there, a rebuilt screen (say, turned) does not fetch them again. */
    @Test
    public void placesFoundDuringASearchStayForTheRebuiltScreen() throws Exception {
        PogodaPreferences prefs = new PogodaPreferences(RuntimeEnvironment.getApplication());
        prefs.setFirstLaunch(false);
        prefs.setFavoriteCities(Arrays.asList(9106L));
        MainActivity main = start();
        main.findViewById(R.id.actionbar_right_icon).performClick();
        search(main, "kra");
        // The count after the search is the baseline, and recreating the activity and running for
        // 1 s must leave it unchanged.
        int downloads = Host.hits("getAllCities");

        Host.recreate(mController);
        Host.run(1000);
        assertEquals(downloads, Host.hits("getAllCities"));
    }

    /**
     * Starts the server and binds BackendService before the activity is built and set up, and
     * keeps the controller for stopApp.
     */
    private MainActivity start() throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(500);
        return mController.get();
    }

    private static Fragment citiesList(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("favorites_fragment")
                .getChildFragmentManager().findFragmentByTag("cities_list_fragment_tag");
    }

    /** Types into the search field; the rows once the places are there. */
    private static ListView search(MainActivity main, String text) throws Exception {
        ((TextView) citiesList(main).getView().findViewById(R.id.find_city)).setText(text);
        ListView results = (ListView) citiesList(main).getView().findViewById(R.id.cities_search_list);
        // The wait passes at once for empty text; otherwise the test fails if no row shows within
        // 5000 ms.
        assertTrue(Host.runUntil(5000, () -> text.isEmpty() || results.getChildCount() > 0));
        return results;
    }

    private static ListView favorites(MainActivity main, int rows) throws Exception {
        ListView favorites = (ListView) citiesList(main).getView().findViewById(R.id.cities_selected_list);
        // Waits for exactly the given number of children, so a list that settles at any other
        // count fails after 5000 ms.
        assertTrue(Host.runUntil(5000, () -> favorites.getChildCount() == rows));
        return favorites;
    }
}
