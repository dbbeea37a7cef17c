/*
 * Follows the one-time hint dialogs on a first launch. The favourites hint must be showing at
 * start, and a tap on its content dismisses it. After the side menu is opened and its first item
 * chosen, the temperature-page hint must be the added dialog.
 */
package com.branorix.pogoda.tutorial;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.StartAppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.privozo.pogoda.R;

/** One-time hints: the favourites' at the first launch, then the temperature page's. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * Runs after the test, even a failing one, so the server is down before the next test class
     * starts.
     */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    @Test
    public void favouritesHintThenTemperatureHintWhenTheMenuCloses() throws Exception {
        MainActivity main = StartAppTest.start(null);
        // Hints live in the child fragment manager of the fragment tagged "tutorial", not in the
        // activity's own manager.
        FragmentManager hints = main.getSupportFragmentManager().findFragmentByTag("tutorial").getChildFragmentManager();
        TutorialDialogFragment hint = (TutorialDialogFragment) hints.findFragmentByTag("tutorial_dialog_tag");
        assertTrue(hint instanceof FavouritesTutorial);
        // a tap on the hint closes it
        ((ViewGroup) hint.getDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        Host.run(500);

        main.findViewById(R.id.actionbar_left_icon).performClick();
        Host.run(1000);
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // "Pogoda" closes the menu
        Host.run(1000);

        // Every hint uses the same tag, so finding the temperature hint under it shows that it
        // replaced the favourites hint; isAdded rules out one already removed.
        Fragment shown = hints.findFragmentByTag("tutorial_dialog_tag");
        assertTrue(String.valueOf(shown), shown instanceof WeatherTemperatureMainTutorial && shown.isAdded());
    }
}
