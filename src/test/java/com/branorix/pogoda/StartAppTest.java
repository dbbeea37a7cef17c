package com.branorix.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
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
        Host.bind(BackendService.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.run(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.run(500);

        // the user allows the location at the first launch; the device then has a fix in Kraków
        DialogFragment question = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("location_access_dialog_tag");
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(500);
        Host.setLocation(50.06, 19.94);
        Host.runUntil(5000, () -> new PogodaPreferences(main).getLiveLocationId() != null);
        // with a city to show, the user leaves the favourites for the weather
        main.findViewById(R.id.actionbar_left_icon).performClick();
        Host.runUntil(5000, () -> temperature(main) != null && temperature(main).endsWith("°"));

        View screen = main.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AutoAdjustTextViewSwitcher city = (AutoAdjustTextViewSwitcher) main.findViewById(R.id.location_label_city);
        assertEquals("Kraków", city.getCurrentText());
        assertTrue(temperature(main), temperature(main).matches("-?\\d+°"));
    }

    /** Frees the port for tests that start their own server. */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    private static String temperature(MainActivity main) {
        View value = main.findViewById(R.id.weather_temperature_value);
        return value != null && value.isShown() ? ((AutoAdjustTextViewSwitcher) value).getCurrentText() : null;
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
