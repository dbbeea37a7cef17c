package com.branorix.pogoda.widget;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.db.WeatherContentProvider;
import com.branorix.pogoda.widget.picker.WeatherWidgetConfigureActivity;
import com.branorix.pogoda.widget.views.WidgetHelper;
import com.branorix.pogoda.widget.views.WidgetView;
import com.branorix.views.AutoAdjustingTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;


import pl.privozo.pogoda.R;

/**
 * The launcher's part for the widget tests: binds a widget id to a provider, runs the configure
 * activity for it, and shows what was drawn. Tests using it run with
 * {@code @Config(shadows = Widgets.Drawn.class, instrumentedPackages = "com.branorix.pogoda.widget.views")}.
 */
public final class Widgets {

    private static int sNextId = 1;

    private Widgets() {
    }

    /**
     * Binds a new widget id to the provider and configures it: the place the picker selects (the
     * live place when known, else the first favourite) and the refresh rate at this spinner position.
     */
    public static int add(Class<? extends WeatherWidgetProvider> provider,
                          Class<? extends WeatherWidgetConfigureActivity> configure,
                          int refreshRatePosition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = sNextId++;
        Drawn.sLast = null;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        final WeatherWidgetConfigureActivity activity = Robolectric.buildActivity(configure, intent).setup().get();
        // the picker has fetched the places on its first run
        Host.runUntil(20000, () -> activity.getRightIcon().isClickable() && placesLoaded(app));
        ((Spinner) activity.findViewById(R.id.widget_refresh_spinner)).setSelection(refreshRatePosition);
        activity.getRightIcon().performClick();
        // the launcher keeps the widget only when the activity answers RESULT_OK with its id
        Intent result = shadowOf(activity).getResultIntent();
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK
                || result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) != id) {
            throw new IllegalStateException("widget " + id + " not kept");
        }
        return id;
    }

    private static boolean placesLoaded(Context context) {
        try (Cursor places = context.getContentResolver().query(WeatherContentProvider.URI_PLACES, null, null, null, null)) {
            return places.getCount() > 0;
        }
    }

    /** The widget as the launcher shows it. */
    public static View view(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
    }

    /** The bitmap the widget shows, or null before it is first drawn. */
    public static Bitmap bitmap(int widgetId) {
        View view = view(widgetId);
        ImageView placeholder = view != null ? (ImageView) view.findViewById(R.id.widget_placeholder) : null;
        return placeholder != null && placeholder.getDrawable() != null
                ? ((BitmapDrawable) placeholder.getDrawable()).getBitmap() : null;
    }

    /**
     * The city and temperature of the last widget view drawn, e.g. "Kraków 3°", or "" when it
     * showed no data.
     */
    public static String shown(int cityId, int tempId) {
        WidgetView view = Drawn.sLast;
        if (view == null || view.findViewById(R.id.root).getVisibility() != View.VISIBLE) {
            return "";
        }
        return ((AutoAdjustingTextView) view.findViewById(cityId)).getText() + " "
                + ((TextView) view.findViewById(tempId)).getText();
    }

    /** The bitmap drawn from the last widget view. */
    public static Bitmap drawn() {
        return Drawn.sBitmap;
    }

    /** When the last widget view was drawn (System.currentTimeMillis()). */
    public static long drawnAt() {
        return Drawn.sTime;
    }

    /** Draws a widget view as WidgetHelper does and keeps the view and its bitmap. */
    @Implements(WidgetHelper.class)
    public static class Drawn {
        static volatile WidgetView sLast;
        static volatile Bitmap sBitmap;
        static volatile long sTime;

        @Implementation
        protected static Bitmap loadBitmapFromView(WidgetView view) {
            Bitmap bitmap = reflector(HelperReflector.class).loadBitmapFromView(view);
            sBitmap = bitmap;
            sLast = view;
            sTime = System.currentTimeMillis();
            return bitmap;
        }
    }

    @ForType(WidgetHelper.class)
    interface HelperReflector {
        @Static
        @Direct
        Bitmap loadBitmapFromView(WidgetView view);
    }
}
