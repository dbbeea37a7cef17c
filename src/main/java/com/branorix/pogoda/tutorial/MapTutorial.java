/*
 * Builds the map tutorial overlay from two images placed by screen bounds. The first sits with its
 * top at the top of the day_picker view, centred horizontally with 16 dp side margins. The second
 * is inset 32 dp from the left and vertically centred in the gap between the tops of map_container
 * and day_picker. The bounds map must hold both ids.
 */
package com.branorix.pogoda.tutorial;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branorix.pogoda.utils.Utils;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class MapTutorial extends TutorialDialogFragment {

    public static TutorialDialogFragment getInstance(HashMap<Integer, Rect> viewBounds) {
        final MapTutorial dialog = new MapTutorial();
        dialog.setViewBounds(viewBounds);

        return dialog;
    }

    @Override
    public void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds) {
        final Rect dayPickerBounds = tutorialViewsBounds.get(R.id.day_picker);

        final ImageView dayPicker = new ImageView(getActivity());
        dayPicker.setAdjustViewBounds(true);
        dayPicker.setImageResource(R.drawable.help_map_change_day);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        int horizontalMargin = 16;
        params.leftMargin = (int) Utils.convertDpToPixel(horizontalMargin, getActivity());
        params.rightMargin = (int) Utils.convertDpToPixel(horizontalMargin, getActivity());
        params.topMargin = dayPickerBounds.top;

        layout.addView(dayPicker, params);

        final Rect mapContainerBounds = tutorialViewsBounds.get(R.id.map_container);

        final ImageView zoomMap = new ImageView(getActivity());
        zoomMap.setAdjustViewBounds(true);
        zoomMap.setImageResource(R.drawable.help_map_zoom);
        // Measuring with UNSPECIFIED specs yields the image's natural size, which the top margin
        // below needs before any layout pass has run.
        zoomMap.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) Utils.convertDpToPixel(32, getActivity());
        // Example: map_container top 100, day_picker top 700 and a measured height of 80 give 100
        // + 600 / 2 - 80 / 2 = 360.
        params.topMargin = mapContainerBounds.top + (dayPickerBounds.top
                - mapContainerBounds.top) / 2 - zoomMap.getMeasuredHeight() / 2;

        layout.addView(zoomMap, params);
    }
}
