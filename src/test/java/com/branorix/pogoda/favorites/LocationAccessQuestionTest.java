package com.branorix.pogoda.favorites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.server.BackendService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first launch asks, with the device's location on, whether the app may use it. */
@RunWith(RobolectricTestRunner.class)
public class LocationAccessQuestionTest {

    private ActivityController<MainActivity> mController;

    @After
    public void stopApp() throws Exception {
        mController.pause().stop().destroy();
        Host.stopServer();
    }

    @Test
    public void yesTurnsTheLocationOn() throws Exception {
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void noLeavesItOff() throws Exception {
        assertFalse(answer(DialogInterface.BUTTON_NEGATIVE));
    }

    /** Starts the app for the first time, answers the question; the app's location setting after. */
    private boolean answer(int button) throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mController.get();
        LocationAccessEnabledDialog question = (LocationAccessEnabledDialog) main.getSupportFragmentManager()
                .findFragmentByTag("location_access_dialog_tag");
        ((AlertDialog) question.getDialog()).getButton(button).performClick();
        Host.run(200);
        assertTrue(question.isDismissed());
        return new PogodaPreferences(main).getLocationServices();
    }
}
