package com.branorix.pogoda.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import pl.privozo.pogoda.BuildConfig;

/**
 * Small static helpers for views, system settings and debug messages.
 */
public class Utils {

    /**
     * View.setBackground exists only from API 16; older systems take setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * True when either the GPS or the network location provider is switched on.
     */
    public static boolean systemLocationSettingsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The view's rectangle in screen coordinates, which the full-screen tutorial dialogs use as
     * margins.
     */
    public static Rect getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void showToastDebugMessage(Context context, String message) {
        showToastDebugMessage(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the toast in debug builds only; release builds show nothing.
     */
    public static void showToastDebugMessage(Context context, String message, int duration) {
        if (BuildConfig.DEBUG) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
