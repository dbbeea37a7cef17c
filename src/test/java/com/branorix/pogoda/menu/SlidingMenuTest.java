/*
 * Starts MainActivity through StartAppTest.start, opens the sliding menu with the toolbar's left
 * icon and picks its settings row. It then checks whether the menu is showing, the fragment in
 * secondary_content, the toolbar title and the order of the menu's bus events. An anonymous
 * MessageBusFragment records opened and closed into mEvents between register and unregister.
 */
package com.branorix.pogoda.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.StartAppTest;
import com.branorix.pogoda.menu.settings.SettingFragment;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidingMenuTest {

    private final List<String> mEvents = new ArrayList<String>();

    /** The toolbar's left button slides the menu open; its settings row opens settings and closes it. */
    @Test
    public void leftButtonOpensMenuAndSettingsRowClosesIt() throws Exception {
        MainActivity main = StartAppTest.start(null);
        MessageBusFragment subscriber = new MessageBusFragment() {
            @Override
            public void onSlidingMenuOpened() {
                mEvents.add("opened");
            }

            @Override
            public void onSlidingMenuClosed() {
                mEvents.add("closed");
            }
        };
        MessageBus.INSTANCE.register(subscriber);

        main.findViewById(R.id.actionbar_left_icon).performClick();
        Host.run(500);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        ListView list = (ListView) main.findViewById(R.id.menu_list);
        assertTrue(list.isShown());

        // Index 2 is the row whose item is the label Ustawienia, and the next assert fails first
        // if the menu order changes.
        int settings = 2;
        assertEquals("Ustawienia", list.getItemAtPosition(settings));
        list.performItemClick(list.getChildAt(settings), settings, list.getItemIdAtPosition(settings));
        // Half a second lets the menu close and the settings fragment appear.
        Host.run(500);

        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.secondary_content) instanceof SettingFragment);
        assertTrue(main.findViewById(R.id.settings_location_service).isShown());
        assertEquals("Ustawienia", ((TextView) main.findViewById(R.id.actionbar_center_text)).getText().toString());
        // Exactly one open and one close are expected, so picking settings closes the menu without
        // sending a second open.
        assertEquals(Arrays.asList("opened", "closed"), mEvents);
        MessageBus.INSTANCE.unregister(subscriber);
    }
}
