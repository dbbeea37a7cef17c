/*
 * Shows one full-screen image for the pressure detail view, centred on screen. Unlike the other
 * tutorials it ignores the bounds map, although getInstance still stores it.
 */
package com.branorix.pogoda.tutorial;

import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class WeatherPressureDetailViewTutorial extends TutorialDialogFragment {

    public static TutorialDialogFragment getInstance(HashMap<Integer, Rect> viewBounds) {
        final WeatherPressureDetailViewTutorial dialog = new WeatherPressureDetailViewTutorial();
        dialog.setViewBounds(viewBounds);

        return dialog;
    }

    @Override
    public void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds) {
        final ImageView mainImage = new ImageView(getActivity());

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainImage.setImageResource(R.drawable.help_weather_pressure_details_view);
        // CENTER_INSIDE shrinks the image to fit the screen while keeping its aspect ratio, and
        // never enlarges it.
        mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout.addView(mainImage, params);
    }
}
