package com.branorix.pogoda.widget.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.widget.WeatherWidgetUpdaterService;

/**
 * Redraws the home-screen widgets and turns a widget view into the bitmap they show.
 */
public class WidgetHelper {

    /**
     * Widget sizes in dp, as the provider infos give them: small 110x110, large 250x110.
     */
    private static final int SMALL_WIDGET_WIDTH_DP = 110;
    private static final int LARGE_WIDGET_WIDTH_DP = 250;
    private static final int WIDGET_HEIGHT_DP = 110;
    private static final float CORNER_RADIUS_DP = 8;

    /**
     * Redraws every widget from the stored data at once. The intent has no action, so the
     * service updates all widgets and then releases the wake lock.
     */
    public static void updateWidgets(Context context) {
        context.startService(new Intent(context, WeatherWidgetUpdaterService.class));
    }

    /**
     * The view is not attached to a window, so it is measured at the widget's exact size; measured
     * without bounds its auto-sizing city text would be 0x0.
     */
    public static Bitmap loadBitmapFromView(WidgetView view) {
        Context context = view.getContext();
        int widthDp = view instanceof LargeWidgetView ? LARGE_WIDGET_WIDTH_DP : SMALL_WIDGET_WIDTH_DP;
        int width = (int) Utils.convertDpToPixel(widthDp, context);
        int height = (int) Utils.convertDpToPixel(WIDGET_HEIGHT_DP, context);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy of the bitmap with transparent rounded corners.
     */
    public static Bitmap roundCorners(Bitmap bitmap, Context context) {
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Utils.convertDpToPixel(CORNER_RADIUS_DP, context);
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return rounded;
    }
}
