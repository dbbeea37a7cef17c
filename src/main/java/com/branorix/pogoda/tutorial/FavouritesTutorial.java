/*
 * Builds the favourites tutorial overlay: getInstance stores the bounds map in the fragment
 * arguments, and setupContent later adds one image whose top edge sits at the vertical middle of
 * the find_city view, inset 32 dp on both sides and centred horizontally.
 * GemiusHelper.sendFullRequest runs when the content is built, and sendPartialRequest runs after
 * dismissal.
 */
package com.branorix.pogoda.tutorial;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branorix.pogoda.utils.GemiusHelper;
import com.branorix.pogoda.utils.Utils;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class FavouritesTutorial extends TutorialDialogFragment {

    public static TutorialDialogFragment getInstance(HashMap<Integer, Rect> viewBounds) {
        final FavouritesTutorial dialog = new FavouritesTutorial();
        dialog.setViewBounds(viewBounds);

        return dialog;
    }

    @Override
    public void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds) {
        GemiusHelper.sendFullRequest(getContext());

        final Rect findCityBounds = tutorialViewsBounds.get(R.id.find_city);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The bounds map must hold an entry for R.id.find_city. Example: bounds with top 200 and
        // bottom 300 give a top margin of 200 + 100 / 2 = 250.
        params.topMargin = findCityBounds.top + (findCityBounds.height() / 2);
        params.leftMargin = (int) Utils.convertDpToPixel(32, getActivity());
        params.rightMargin = (int) Utils.convertDpToPixel(32, getActivity());

        final ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.help_favourites_find_city);
        imageView.setAdjustViewBounds(true);

        layout.addView(imageView, params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class has already reported the dismissal to the MessageBus.
        GemiusHelper.sendPartialRequest(getContext());
    }
}
