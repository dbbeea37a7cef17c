package com.branorix.pogoda.tutorial;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import pl.privozo.pogoda.R;

/**
 * Hints for the temperature page: a tap on the page opens its details, and the day buttons below
 * change the day shown.
 */
public class WeatherTemperatureMainTutorial extends TutorialDialogFragment {

    public static TutorialDialogFragment getInstance(HashMap<Integer, Rect> viewBounds) {
        final WeatherTemperatureMainTutorial dialog = new WeatherTemperatureMainTutorial();
        dialog.setViewBounds(viewBounds);

        return dialog;
    }

    @Override
    public void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds) {
        // Needs R.id.weather_temperature_root and R.id.btn_today in the map. The controller shows
        // this tutorial only while the temperature page is displayed, which supplies the root.
        final ImageView moreDetails = new ImageView(getActivity());
        moreDetails.setAdjustViewBounds(true);
        moreDetails.setImageResource(R.drawable.help_weather_temperature_more_details);
        // Measured first, because addViewCenteredToRect sizes and places it from its measured size.
        moreDetails.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewCenteredToRect(layout, moreDetails, tutorialViewsBounds.get(R.id.weather_temperature_root));

        final Rect todayButtonBounds = tutorialViewsBounds.get(R.id.btn_today);
        final ImageView changeDay = new ImageView(getActivity());
        changeDay.setAdjustViewBounds(true);
        changeDay.setImageResource(R.drawable.help_weather_temperature_change_day);
        changeDay.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The day hint stands on the today button, its bottom at the button's top.
        params.leftMargin = todayButtonBounds.left;
        params.topMargin = todayButtonBounds.top - changeDay.getMeasuredHeight();

        layout.addView(changeDay, params);
    }
}
