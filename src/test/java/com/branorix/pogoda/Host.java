package com.branorix.pogoda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.branorix.pogoda.messagebus.MessageBus;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The device's part for tests and the start command: Robolectric records started and bound services
 * but runs none, so this runs them, lets the clock and the worker threads go on, gives location
 * fixes, and keeps the stand-in server (at the {@code pogoda.server} address) running.
 */
public final class Host {

    private static final Map<Application, Map<Class<?>, Service>> SERVICES = new HashMap<>();
    private static final int FRAME = 20; // milliseconds
    private static int sStartId;

    private Host() {
    }

    /** Starts the stand-in server on the pogoda.server port unless one answers there already. */
    public static void startServer() throws IOException {
        try {
            StandInServer.start(serverUri().getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test in this JVM
        }
    }

    /**
     * Stops the stand-in server on the pogoda.server port, whichever test (or sandbox) started it,
     * and waits until it is down.
     */
    public static void stopServer() throws InterruptedException {
        try {
            get("/stand-in/stop");
            while (true) {
                Thread.sleep(20);
                get("/stand-in/hits");
            }
        } catch (IOException stopped) {
            // the port no longer answers
        }
    }

    public static URI serverUri() {
        return URI.create(System.getProperty("pogoda.server"));
    }

    /** The server's count of hits of one kind (0 when none), from GET /stand-in/hits. */
    public static int hits(String kind) throws IOException {
        String json = get("/stand-in/hits");
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"" + java.util.regex.Pattern.quote(kind) + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUri() + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Lets bindService reach the real service, as the system would. */
    public static <T extends Service> T bind(Class<T> serviceClass) {
        T service = service(serviceClass, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
        return service;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> serviceClass, Intent intent) {
        Map<Class<?>, Service> running = SERVICES.get(RuntimeEnvironment.getApplication());
        if (running == null) {
            newProcess();
            running = new HashMap<>();
            SERVICES.put(RuntimeEnvironment.getApplication(), running);
        }
        Service service = running.get(serviceClass);
        if (service == null) {
            service = Robolectric.buildService(serviceClass, intent).create().get();
            running.put(serviceClass, service);
        }
        return (T) service;
    }

    /**
     * A new application is a new process (the first service call of a test, before its screens
     * start): the last one's services are gone, and so is what it left in static fields, the
     * DataDroid stand-in's requests in flight (one sent but never run would take in every equal
     * request after it) and the bus's subscribers (screens never destroyed would still hear it).
     */
    private static void newProcess() {
        SERVICES.clear();
        try {
            Field pending = RequestManager.class.getDeclaredField("sPending");
            pending.setAccessible(true);
            Map<?, ?> requests = (Map<?, ?>) pending.get(null);
            synchronized (requests) {
                requests.clear();
            }
            Field subscribers = MessageBus.class.getDeclaredField("mSubscribers");
            subscribers.setAccessible(true);
            ((List<?>) subscribers.get(MessageBus.INSTANCE)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs onStartCommand for every service started since the last call. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(serviceClass, intent).onStartCommand(intent, 0, ++sStartId);
        }
    }

    /** Lets time pass: services run, worker threads answer and the main looper follows the clock. */
    public static void run(long millis) throws Exception {
        for (long passed = 0; passed < millis; passed += 100) {
            step();
        }
    }

    /** Runs until the condition holds, for at most the given time. */
    public static boolean runUntil(long millis, Callable<Boolean> condition) throws Exception {
        for (long passed = 0; passed < millis; passed += 100) {
            if (condition.call()) {
                return true;
            }
            step();
        }
        return condition.call();
    }

    /** Waits without letting the main looper or services go on (only threads already running work). */
    public static boolean await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return condition.call();
    }

    /**
     * Lets time pass message by message, each taking the main thread a millisecond, as on a
     * device: a runnable that posts itself again until its time is up (the favourites list's drag
     * animations) would otherwise run forever at one instant of Robolectric's clock.
     */
    public static void runMessages(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    private static void step() throws Exception {
        runStartedServices();
        Thread.sleep(20);
        // The display draws a frame per FRAME ms of the clock. Robolectric's own choreographer runs
        // frames back to back at once, so an animation that starts the next one when it ends (the
        // barometer's) never let the looper idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
        for (int frame = 0; frame < 100 / FRAME; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
        }
    }

    /**
     * The display shows the activity's window once: Robolectric draws nothing itself, and view
     * animations start and end only as their view is drawn, at the frame's time (which the window
     * sets only as it draws on a surface, and Robolectric's window has none).
     */
    public static Bitmap draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Rebuilds the activity as a rotation does. The display's next frame comes as it is rebuilt:
     * with frames paused, Robolectric's rebuild waits for a window that never comes.
     */
    public static <T extends Activity> T recreate(ActivityController<T> controller) {
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
        return controller.recreate().get();
    }

    /** Hands a running activity a tap's intent as the system does for a singleTask one. */
    public static void newIntent(Activity activity, Intent intent) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnNewIntent(activity, intent);
        instrumentation.callActivityOnResume(activity);
    }

    /** Turns the location providers on and gives the device a fix at these coordinates. */
    public static void setLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }
}
