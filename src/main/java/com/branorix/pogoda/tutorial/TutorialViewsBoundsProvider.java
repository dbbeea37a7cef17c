/*
 * Supplies the map from view id to on-screen rectangle that tutorials use for placement.
 */
package com.branorix.pogoda.tutorial;

import android.graphics.Rect;

import java.util.HashMap;

public interface TutorialViewsBoundsProvider {

    public HashMap<Integer, Rect> getTutorialViewsBounds();
}
