package com.branorix.pogoda.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.StartAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushRegistrationTest {

    /**
     * The push registration MainActivity asks for at its start (answered 1 s later) goes through
     * PushReceiver, the bus and the activity to BackendService, which asks for a new fix to
     * subscribe the device for warnings.
     */
    @Test
    public void registrationMakesTheServiceAskForAFix() throws Exception {
        MainActivity main = StartAppTest.launch(null, true);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // the fix the user's consent asked for comes before the registration
        Host.setLocation(50.06, 19.94);
        Host.run(100);
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        Host.run(1000);
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
