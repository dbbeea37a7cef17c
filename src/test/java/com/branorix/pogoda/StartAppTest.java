package com.branorix.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branorix.pogoda.server.BackendService;
import com.branorix.views.AutoAdjustTextViewSwitcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pl.privozo.pogoda.R;

/**
 * The app's start, and the start command of the README: the launcher activity under Robolectric
 * with the stand-in server; prints the texts on the weather screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashLeadsToTheWeatherOfTheLivePlace() throws Exception {
        Host.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.run(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        MainActivity main = start(next);

        printTexts(main.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            Host.draw(main).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AutoAdjustTextViewSwitcher city = (AutoAdjustTextViewSwitcher) main.findViewById(R.id.location_label_city);
        assertEquals("Kraków", city.getCurrentText());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("favorites_fragment"));
        assertTrue(temperature(main), temperature(main).matches("-?\\d+°"));
    }

    /** Frees the port for tests that start their own server. */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /**
     * The app's start up to the weather of the live place: MainActivity launched with the intent
     * (null for a plain launch), the user allows the location at the first launch, the device then
     * has a fix in Kraków, and the user leaves the (empty) favourites for the weather.
     */
    public static MainActivity start(Intent launch) throws Exception {
        final MainActivity main = launch(launch, true);
        Host.setLocation(50.06, 19.94);
        Host.runUntil(5000, () -> new PogodaPreferences(main).getLiveLocationId() != null);
        main.findViewById(R.id.actionbar_left_icon).performClick();
        Host.runUntil(5000, () -> temperature(main) != null && temperature(main).endsWith("°"));
        // the favourites slide away as the screen is drawn; the slide's end shows the main screen
        Host.draw(main);
        Host.run(1000);
        Host.draw(main);
        Host.run(500);
        return main;
    }

    /** MainActivity launched with the stand-in server and the first-launch location question answered. */
    public static MainActivity launch(Intent launch, boolean allowLocation) throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        DialogFragment question = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("location_access_dialog_tag");
        ((AlertDialog) question.getDialog()).getButton(allowLocation
                ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        return main;
    }

    public static String temperature(MainActivity main) {
        View value = main.findViewById(R.id.weather_temperature_value);
        return value != null && value.isShown() ? ((AutoAdjustTextViewSwitcher) value).getCurrentText() : null;
    }

    public static String city(MainActivity main) {
        return ((AutoAdjustTextViewSwitcher) main.findViewById(R.id.location_label_city)).getCurrentText();
    }

    /** Opens the sliding menu with the toolbar's left button and taps the item at the position. */
    public static void openMenuItem(MainActivity main, int position) throws Exception {
        main.findViewById(R.id.actionbar_left_icon).performClick();
        Host.run(500);
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
        Host.run(500);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof AutoAdjustTextViewSwitcher) {
            System.out.println(((AutoAdjustTextViewSwitcher) view).getCurrentText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
