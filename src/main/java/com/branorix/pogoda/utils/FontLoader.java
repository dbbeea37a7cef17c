package com.branorix.pogoda.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Typefaces from the app's assets by role: 1 for names, 2 ("Oswald") for numbers, 3 for status
 * texts. Each typeface is read from its file once and then shared.
 */
public class FontLoader {

    private static final SparseArray<Typeface> sTypefaces = new SparseArray<Typeface>();

    public static synchronized Typeface getTypeface(Context context, int font) {
        Typeface typeface = sTypefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), getFontPath(font));
            sTypefaces.put(font, typeface);
        }
        return typeface;
    }

    /**
     * The asset path of a role's font file.
     */
    public static String getFontPath(int font) {
        switch (font) {
        case 1:
            return "fonts/DejaVuSerifCondensed-Bold.ttf";
        case 2:
            return "fonts/Oswald-Regular.ttf";
        case 3:
            return "fonts/DejaVuSans-ExtraLight.ttf";
        default:
            throw new IllegalArgumentException("Unknown font: " + font);
        }
    }
}
