/*
 * Builds the pressure tutorial overlay from two images. One is centred on
 * weather_pressure_status_layout; the other has its top at the top of
 * weather_pressure_status_scroll and is centred horizontally with 16 dp side margins.
 * GemiusHelper.sendPartialRequest runs both when the content is built and after dismissal.
 */
package com.branorix.pogoda.tutorial;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branorix.pogoda.utils.GemiusHelper;
import com.branorix.pogoda.utils.Utils;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class WeatherPressureTutorial extends TutorialDialogFragment {

    private static final String TAG = WeatherPressureTutorial.class.getSimpleName();

    public static TutorialDialogFragment getInstance(HashMap<Integer, Rect> viewBounds) {
        final WeatherPressureTutorial dialog = new WeatherPressureTutorial();
        dialog.setViewBounds(viewBounds);
        return dialog;
    }

    @Override
    public void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds) {
        GemiusHelper.sendPartialRequest(getContext());

        final ImageView pressureDesc = new ImageView(getActivity());
        pressureDesc.setAdjustViewBounds(true);
        pressureDesc.setImageResource(R.drawable.help_weather_pressure_desc);
        // Measured up front so addViewCenteredToRect has a real size to centre on the rect;
        // unmeasured, the image would be given zero width and height.
        pressureDesc.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewCenteredToRect(layout, pressureDesc, tutorialViewsBounds.get(R.id.weather_pressure_status_layout));

        // add detail view text
        final Rect detailViewBounds = tutorialViewsBounds.get(R.id.weather_pressure_status_scroll);
        final ImageView moreDetails = new ImageView(getActivity());
        moreDetails.setAdjustViewBounds(true);
        moreDetails.setImageResource(R.drawable.help_weather_pressure_more_details);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) Utils.convertDpToPixel(16, getActivity());
        params.rightMargin = (int) Utils.convertDpToPixel(16, getActivity());
        // The bounds map must hold both weather_pressure_status_layout and
        // weather_pressure_status_scroll.
        params.topMargin = detailViewBounds.top;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(moreDetails, params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class has already reported the dismissal to the MessageBus.
        GemiusHelper.sendPartialRequest(getContext());
    }

}
