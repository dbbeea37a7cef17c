/*
 * ImageSwitcher that fades between images given as resource ids and ignores a repeat of the
 * current id. The first id goes onto the current child without animation. Later, different ids go
 * through ImageSwitcher's animated path. Drawables are rejected because the resource id is the
 * only thing this class tracks.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import pl.privozo.pogoda.R;

public class PogodaImageSwitcher extends ImageSwitcher {

    private static final int INVALID_IMAGE_RESOURCE = -1;

    private int currentImageResource = INVALID_IMAGE_RESOURCE;

    public PogodaImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        this.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
    }

    /**
     * Requires the switcher to already have children, since it casts the current view to
     * ImageView. This sets the image directly, with no fade.
     */
    public void setCurrentImageResource(int resid) {
        ImageView image = (ImageView) this.getCurrentView();
        image.setImageResource(resid);
        currentImageResource = resid;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        throw new UnsupportedOperationException("Use setImageResource(int)");
    }

    @Override
    public void setImageResource(int resid) {

        // For ids A, A, B: the first call shows A at once, the second is ignored, and the third
        // fades to B.
        if (currentImageResource == INVALID_IMAGE_RESOURCE) {
            setCurrentImageResource(resid);
        } else if (resid != currentImageResource) {
            currentImageResource = resid;
            super.setImageResource(resid);
        }
    }
}
