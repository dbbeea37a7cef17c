/*
 * Opens the about screen through StartAppTest's helpers. It then checks the screen's text views
 * and the ACTION_VIEW intents that its two link views start.
 */
package com.branorix.pogoda.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.StartAppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.BuildConfig;
import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {

    /**
     * StartAppTest.start runs the local server, so it is stopped after each test to free its port
     * for the next one.
     */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /** "O aplikacji" from the menu: the text (its HTML read), the version, and the two links. */
    @Test
    public void aboutShowsTextVersionAndLinks() throws Exception {
        MainActivity main = StartAppTest.start(null);
        StartAppTest.openMenuItem(main, 3); // "O aplikacji"

        TextView info = (TextView) main.findViewById(R.id.about_info_text);
        assertTrue(info.isShown());
        // The actual text is passed as the failure message, so a mismatch shows what the screen
        // held.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Pogoda pokazuje prognozę"));
        // The expected label is built from BuildConfig.VERSION_NAME, so the check follows whatever
        // version the build sets.
        assertEquals("Wersja " + BuildConfig.VERSION_NAME,
                ((TextView) main.findViewById(R.id.about_version)).getText().toString());

        main.findViewById(R.id.about_terms_of_use).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // sees only the privacy link's intent.
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://company.example/terms", terms.getDataString());
        main.findViewById(R.id.about_privacy_policy).performClick();
        assertEquals("http://company.example/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
