package com.branorix.pogoda.tutorial;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import pl.privozo.pogoda.R;

/**
 * Hint that a swipe across the pager moves between the cities. Shown once there are at least two.
 */
public class WeatherTemperatureSecondaryTutorial extends TutorialDialogFragment {

    public static TutorialDialogFragment getInstance(HashMap<Integer, Rect> viewBounds) {
        final WeatherTemperatureSecondaryTutorial dialog = new WeatherTemperatureSecondaryTutorial();
        dialog.setViewBounds(viewBounds);

        return dialog;
    }

    @Override
    public void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds) {
        // Only R.id.pager is read: this tutorial also shows over the empty page, whose map has no
        // temperature bounds.
        final ImageView swipeCities = new ImageView(getActivity());
        swipeCities.setAdjustViewBounds(true);
        swipeCities.setImageResource(R.drawable.help_weather_swipe_cities);
        swipeCities.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewCenteredToRect(layout, swipeCities, tutorialViewsBounds.get(R.id.pager));
    }
}
