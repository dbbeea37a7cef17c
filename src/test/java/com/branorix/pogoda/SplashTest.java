/*
 * Starts SplashActivity under Robolectric and checks the splash settings it saves in
 * SplashPreferences and when it hands on to MainActivity. The first test counts the local server's
 * hits around a first start, then builds a second activity that reads the saved settings. It steps
 * the main looper's clock by hand to find the moment of the hand-on. The second test presses Back,
 * destroys the activity, then idles past the delay to check that no start stays queued.
 */
package com.branorix.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.onetsplashapi.utils.SplashPreferences;
import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    /**
     * The first start fetches the stand-in's splash (version 1, its amber image, "#1565C0", "2" s);
     * the next start shows it for 2 s on that colour, then hands on to MainActivity.
     */
    @Test
    public void firstStartSavesTheSplashAndTheNextShowsIt() throws Exception {
        Host.startServer();
        // The hit counts are taken as baselines, so the checks below compare the increase from
        // this start and not the totals.
        int splashes = Host.hits("splash");
        int images = Host.hits("splashImage");
        final SplashPreferences preferences = new SplashPreferences(RuntimeEnvironment.getApplication());

        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The saved version turns 1 only once the download has been stored. The result of the wait
        // is not asserted here; the checks that follow fail if nothing was saved.
        Host.runUntil(5000, () -> preferences.getVersion() == 1);
        // without a splash yet, the first start hands on after 0.3 s
        Host.run(300);
        assertNotNull(shadowOf(first).getNextStartedActivity());
        assertEquals(splashes + 1, Host.hits("splash"));
        assertEquals(images + 1, Host.hits("splashImage"));
        assertEquals(2f, preferences.getSplashDuration(), 0f);
        assertEquals("#1565C0", preferences.getBackground());

        // This second activity reads the splash the first start saved, so it takes the 2 s path
        // and not the 0.3 s one.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
        assertEquals(0xFFFFC107, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(Color.parseColor("#1565C0"),
                ((ColorDrawable) splash.findViewById(R.id.splash_root).getBackground()).getColor());
        // The clock is moved 1900 ms and then 100 ms more, so 1900 + 100 = 2000 ms equals the
        // saved duration of 2 s. That pins the hand-on to the end of the splash, neither earlier
        // nor later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back pressed while the splash shows leaves the app: the main screen does not start later. */
    @Test
    public void backDuringTheSplashStartsNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The activity is destroyed before the clock moves, so a start posted before Back would
        // still show up in the check.
        splash.pause().stop().destroy();
        // 1000 ms is longer than the 0.3 s delay of a start without a saved splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
