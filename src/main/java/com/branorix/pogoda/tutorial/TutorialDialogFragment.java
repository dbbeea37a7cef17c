/*
 * Base class of the full-screen tutorial overlays. setViewBounds stores a map of view id to screen
 * rectangle in the fragment arguments. onCreateDialog reads the map back, builds a translucent
 * black RelativeLayout, and lets the subclass add its images through setupContent. It then wraps
 * the layout in a title-less dialog that fills the window. A tap anywhere on the overlay dismisses
 * it, and each dismissal is reported to the MessageBus.
 */
package com.branorix.pogoda.tutorial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.branorix.pogoda.messagebus.MessageBus;

import java.util.HashMap;

public abstract class TutorialDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Alpha 200 of 255 on black, so the screen beneath stays faintly visible.
     */
    private static final int TUTORIAL_BACKGROUND_COLOR = Color.argb(200, 0, 0, 0);
    private static final String EXTRA_VIEW_BOUNDS = "view_bounds";

    public abstract void setupContent(RelativeLayout layout, HashMap<Integer, Rect> tutorialViewsBounds);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(TUTORIAL_BACKGROUND_COLOR);

        @SuppressWarnings("unchecked")
        final HashMap<Integer, Rect> viewBounds = (HashMap<Integer, Rect>) getArguments().getSerializable(EXTRA_VIEW_BOUNDS);
        setupContent(root, viewBounds);

        root.setOnClickListener(this);

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        setupDialogWindow(dialog);

        return dialog;
    }

    private void setupDialogWindow(Dialog dialog) {
        // A transparent window background and zero dim leave the root layout's own colour as the
        // only shading.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.dimAmount = 0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        MessageBus.INSTANCE.tutorialDialogDismissed();
    }

    protected void setViewBounds(HashMap<Integer, Rect> viewBounds) {
        // Reuses any existing arguments so entries already stored there are kept.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putSerializable(EXTRA_VIEW_BOUNDS, viewBounds);
        setArguments(bundle);
    }

    protected void addRectView(RelativeLayout layout, Rect rect) {
        final View view = new View(getActivity());
        // Places a translucent red view exactly over the rect, using margins measured from the
        // layout's top-left corner.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;

        view.setBackgroundColor(Color.argb(100, 255, 0, 0));
        layout.addView(view, params);
    }

    protected void addViewCenteredToRect(RelativeLayout layout, View viewToAdd, Rect rect) {
        final int rectCenterX = rect.left + rect.width() / 2;
        final int rectCenterY = rect.top + rect.height() / 2;

        // The view must already be measured, or its measured size is 0 and it collapses to a point
        // at the rect centre. Example: a rect spanning x 100 to 300 and y 50 to 150 with an 80 by
        // 40 view gives left 200 - 40 = 160 and top 100 - 20 = 80.
        final int viewLeft = rectCenterX - viewToAdd.getMeasuredWidth() / 2;
        final int viewTop = rectCenterY - viewToAdd.getMeasuredHeight() / 2;

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewToAdd.getMeasuredWidth(),
                viewToAdd.getMeasuredHeight());
        params.leftMargin = viewLeft;
        params.topMargin = viewTop;
        layout.addView(viewToAdd, params);
    }
}
