/*
 * Builds the bitmap shown for a map marker: a city label with a weather icon and a temperature
 * label below it, the icon optional. getIconWidth and getIconHeight measure the labels with the
 * same paint builders that the drawing uses, so the measured bitmap fits what is drawn. createIcon
 * sizes the bitmap from those two methods and then draws top to bottom. Each draw step returns a
 * Point, which becomes the anchor for the next step. The resource id -1 means "no icon" and gives
 * it zero width and height.
 */
package com.branorix.pogoda.menu.map.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.Utils;

public abstract class MarkerIconFactory {

	/**
	 * Temperature text size; like every size here, it goes through Utils.convertDpToPixel before
	 * use.
	 */
	private static final float TEMP_SIZE = 33f;

	private static final float TEXT_SIZE = 18f;

	private static final String TAG = MarkerIconFactory.class.getSimpleName();

	private static final int TEXT_COLOR = Color.WHITE;
	/**
	 * Gap between the city label and the row below it; it is added both when drawing and in
	 * getIconHeight, so the two must stay equal.
	 */
	private static final int SPACE_DP = 9;
	/**
	 * RIGHT_PADDING and BOTTOM_PADDING are added only to the measured size; no draw step reads
	 * them.
	 */
	private static final int RIGHT_PADDING = 2;
	private static final int BOTTOM_PADDING = 2;

	/**
	 * Passes no reusable bitmap, so a new bitmap is allocated on every call.
	 */
	public static Bitmap createIcon(Context ctx, String cityName, String temperature, int imageIdRes) {
		return createIcon(ctx, null, cityName, temperature, imageIdRes);
	}

	/**
	 * Text-only variant with no reusable bitmap: city name above the temperature, and no icon.
	 */
	public static Bitmap createIcon(Context ctx, String cityName, String temperature) {
		return createIcon(ctx, null, cityName, temperature);
	}

	/**
	 * Reuses reusableBitmap only when its width and height equal the newly measured size;
	 * otherwise it allocates a fresh ARGB_8888 bitmap and leaves reusableBitmap untouched.
	 */
	public static Bitmap createIcon(Context ctx, Bitmap reusableBitmap, String cityName, String temperature,
									int iconIdRes) {
		int iconWidth = getIconWidth(ctx, cityName, temperature, iconIdRes);
		int iconHeight = getIconHeight(ctx, cityName, temperature, iconIdRes);

		Bitmap bitmap = null;
		if (reusableBitmap != null && iconWidth == reusableBitmap.getWidth()
				&& iconHeight == reusableBitmap.getHeight()) {
			bitmap = reusableBitmap;
		} else {
			bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// Erases any pixels left in a reused bitmap; without this, the old label would show
		// through the new one.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		Point textPosition = MarkerIconFactory.drawCityName(ctx, canvas, cityName);
		textPosition.y += Utils.convertDpToPixel(SPACE_DP, ctx);
		// drawIcon returns x at the icon's right edge, so the temperature is drawn beside the icon
		// rather than under it.
		textPosition = MarkerIconFactory.drawIcon(ctx, canvas, iconIdRes, textPosition);
		MarkerIconFactory.drawTemperature(ctx, canvas, temperature, textPosition);

		return bitmap;
	}

	/**
	 * Same as the icon variant, but the temperature starts at x = 0 directly under the city name,
	 * matching the width and height measured with iconIdRes = -1.
	 */
	public static Bitmap createIcon(Context ctx, Bitmap reusableBitmap, String cityName, String temperature) {
		int iconWidth = getIconWidth(ctx, cityName, temperature);
		int iconHeight = getIconHeight(ctx, cityName, temperature);

		Bitmap bitmap = null;
		if (reusableBitmap != null && iconWidth == reusableBitmap.getWidth()
				&& iconHeight == reusableBitmap.getHeight()) {
			bitmap = reusableBitmap;
		} else {
			bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		Point textPosition = MarkerIconFactory.drawCityName(ctx, canvas, cityName);
		textPosition.y += Utils.convertDpToPixel(SPACE_DP, ctx);

		MarkerIconFactory.drawTemperature(ctx, canvas, temperature, textPosition);

		return bitmap;
	}

	public static int getIconWidth(Context ctx, String cityName, String temperature, int iconIdRes) {
		Rect bounds = new Rect();
		// calculate a width of a city label
		Paint textPaint = MarkerIconFactory.prepareCityPaint(ctx);
		// cityName and temperature must be non-null, because length() is called on them.
		textPaint.getTextBounds(cityName, 0, cityName.length(), bounds);
		int cityNameWidth = bounds.width();

		// calculate a width of a temperature label
		textPaint = MarkerIconFactory.prepareTemperaturePaint(ctx);
		textPaint.getTextBounds(temperature, 0, temperature.length(), bounds);
		int maxHorizontalSize = bounds.width();

		// calculate width of an icon
		if (iconIdRes != -1) { // if no icon - then width 0
			BitmapFactory.Options outdimens = new BitmapFactory.Options();
			// Decodes only the image's dimensions into outWidth and outHeight, without allocating
			// pixels.
			outdimens.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(ctx.getResources(), iconIdRes, outdimens);
			maxHorizontalSize += outdimens.outWidth;
		}

		// Example: a 120 px city label, a 50 px temperature and a 40 px icon give max(120, 50 +
		// 40) = 120, plus the right padding.
		int totalWidth = (int) (Math.max(cityNameWidth, maxHorizontalSize) + Utils.convertDpToPixel(RIGHT_PADDING, ctx));
		return totalWidth;
	}

	public static int getIconWidth(Context ctx, String cityName, String temperature) {
		return getIconWidth(ctx, cityName, temperature, -1);
	}

	public static int getIconHeight(Context ctx, String cityName, String temperature) {
		return getIconHeight(ctx, cityName, temperature, -1);
	}

	public static int getIconHeight(Context ctx, String cityName, String temperature, int iconIdRes) {
		Rect bounds = new Rect();
		// calculate a height of a city label
		Paint textPaint = MarkerIconFactory.prepareCityPaint(ctx);
		textPaint.getTextBounds(cityName, 0, cityName.length(), bounds);
		int cityNameSize = bounds.height();
		// calculate a height of a temp label
		textPaint = MarkerIconFactory.prepareTemperaturePaint(ctx);
		textPaint.getTextBounds(temperature, 0, temperature.length(), bounds);
		int tempSize = bounds.height();
		// calculate height of an icon
		int iconHeight = 0;
		if (iconIdRes != -1) { // if no icon - then height 0
			BitmapFactory.Options outdimens = new BitmapFactory.Options();
			outdimens.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(ctx.getResources(), iconIdRes, outdimens);
			iconHeight = outdimens.outHeight;
		}
		// Example: a 30 px temperature, a 40 px icon and a 20 px city label give 40 + 20 + space +
		// bottom padding; only the taller of the icon and the temperature counts, because they
		// share a row.
		int totalHeight = (int) (Math.max(tempSize, iconHeight) + cityNameSize
				+ Utils.convertDpToPixel(SPACE_DP, ctx) + Utils.convertDpToPixel(BOTTOM_PADDING, ctx));
		return totalHeight;
	}

	private static Point drawCityName(Context ctx, Canvas canvas, String name) {
		final Rect bounds = new Rect();
		Paint textPaint = prepareCityPaint(ctx);
		textPaint.getTextBounds(name, 0, name.length(), bounds);

		int x = 0;
		// The text is drawn with its baseline at the label's height, so the returned y is the
		// bottom of the city label.
		int y = bounds.height();
		canvas.drawText(name, x, y, textPaint);

		return new Point(x, y);
	}

	private static Point drawTemperature(Context ctx, Canvas canvas, String temperature, Point textPosition) {
		final Rect bounds = new Rect();
		Paint unitPaint = prepareTemperaturePaint(ctx);
		unitPaint.getTextBounds(temperature, 0, temperature.length(), bounds);

		int x = textPosition.x;
		// The baseline sits one temperature height below the incoming y, which places the label's
		// top near that y.
		int y = bounds.height() + textPosition.y;

		canvas.drawText(temperature, x, y, unitPaint);

		return new Point(x, y);
	}

	private static Point drawIcon(Context ctx, Canvas canvas, int resource, Point textPosition) {
		Bitmap iconBmp = BitmapFactory.decodeResource(ctx.getResources(), resource);
		Paint iconPaint = new Paint();
		iconPaint.setAntiAlias(true);

		int x = textPosition.x;
		int y = textPosition.y;

		// Raises the icon by a fifth of its width above the row; for example, a 40 px wide icon is
		// drawn 8 px higher.
		canvas.drawBitmap(iconBmp, x, y - iconBmp.getWidth() * 2 / 10, iconPaint);

		return new Point(iconBmp.getWidth() + x, y);
	}

	/**
	 * A new Paint is built on every call, so measuring and drawing always get the same size,
	 * typeface and shadow.
	 */
	private static Paint prepareCityPaint(Context ctx) {
		Paint paint = new Paint();
		paint.setTextSize(Utils.convertDpToPixel(TEXT_SIZE, ctx));
		paint.setColor(TEXT_COLOR);
		paint.setTypeface(FontLoader.getTypeface(ctx, 1));
		paint.setShadowLayer(2f, Utils.convertDpToPixel(1, ctx), Utils.convertDpToPixel(1, ctx), Color.rgb(20, 20, 20));
		paint.setAntiAlias(true);
		return paint;
	}

	private static Paint prepareTemperaturePaint(Context ctx) {
		Paint paint = new Paint();
		paint.setTextSize(Utils.convertDpToPixel(TEMP_SIZE, ctx));
		paint.setColor(TEXT_COLOR);
		paint.setAntiAlias(true);

		paint.setTypeface(FontLoader.getTypeface(ctx, 2));
		paint.setShadowLayer(2f, Utils.convertDpToPixel(1, ctx), Utils.convertDpToPixel(1, ctx), Color.rgb(20, 20, 20));
		return paint;
	}
}
