/*
 * Immutable holder for a splash bitmap, its duration and its background color string, which is
 * parsed only when requested.
 */
package pl.privozo.onetsplashapi.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Splash {

	private final Bitmap image;
	private final float time;
	private final String backgroundColor;

	public Splash(Bitmap image, float time, String backgroundColor) {
		super();
		this.image = image;
		this.time = time;
		this.backgroundColor = backgroundColor;
	}

	public Bitmap getImage() {
		return image;
	}

	public float getDuration() {
		return time;
	}

	/**
	 * Returns white when parsing throws, for example on a null or malformed string; the stored
	 * default "#FFFFFF" also gives white.
	 */
	public int getBackgroundColor() {
		int result = Color.WHITE;
		try {
			result = Color.parseColor(backgroundColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString() {
		return "Splash [image=" + image + ", time=" + time + ", backgroundColor=" + backgroundColor + "]";
	}
	
	
}
