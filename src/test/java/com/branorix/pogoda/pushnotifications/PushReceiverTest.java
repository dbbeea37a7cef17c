package com.branorix.pogoda.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.google.android.gcm.GCMRegistrar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /** The registration PushReceiver asks for comes back as a broadcast and is told on the bus. */
    @Test
    public void registrationResultReachesTheBus() {
        Context context = RuntimeEnvironment.getApplication();
        final int[] registered = { 0 };
        MessageBusFragment subscriber = new MessageBusFragment() {
            @Override
            public void onPushwooshRegistered() {
                registered[0]++;
            }
        };
        MessageBus.INSTANCE.register(subscriber);

        PushReceiver pushReceiver = new PushReceiver(context);
        pushReceiver.registerReceivers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, registered[0]);
        assertFalse(GCMRegistrar.getRegistrationId(context).isEmpty());
        pushReceiver.unregisterReceivers();
        MessageBus.INSTANCE.unregister(subscriber);
    }
}
