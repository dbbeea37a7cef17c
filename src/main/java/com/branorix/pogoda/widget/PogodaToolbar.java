/*
 * Custom toolbar that inflates its own layout of left, right, refresh, logo and name views. Clicks
 * on the left, right and refresh icons are forwarded to the one Listener given to setListener. The
 * ActionBarIconsManager methods let other code swap icons, switch between the refresh icon and the
 * progress bar, and show or hide the logo and city name. Clicks that arrive before a listener is
 * set do nothing.
 */
package com.branorix.pogoda.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branorix.pogoda.ActionBarIconsManager;
import com.branorix.pogoda.utils.GemiusHelper;

import pl.privozo.pogoda.R;

public class PogodaToolbar extends FrameLayout implements ActionBarIconsManager {

    /**
     * Protected so subclasses can reach the side icons directly.
     */
    protected ImageView mLeftIcon;
    protected ImageView mRightIcon;
    private ProgressBar mRefreshProgressBar;
    private ImageView mRefreshIcon;
    private ImageView mLogoIcon;
    private TextView mNameLabel;
    private Listener mListener;

    public PogodaToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All child lookups happen here, so every setter works straight after construction.
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true adds the layout's views as children of this FrameLayout, which lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.action_bar, this, true);

        mRefreshProgressBar = (ProgressBar) findViewById(R.id.actionbar_refresh_progress_bar);
        mRefreshIcon = (ImageView) findViewById(R.id.actionbar_refresh_icon);

        // Starts with the refresh icon shown and the progress bar hidden.
        setRefreshIconVisibility(true);
        setRefreshProgressBarVisibility(false);

        mLeftIcon = (ImageView) findViewById(R.id.actionbar_left_icon);
        mRightIcon = (ImageView) findViewById(R.id.actionbar_right_icon);

        mLogoIcon = (ImageView) findViewById(R.id.actionbar_center_icon);
        mNameLabel = (TextView) findViewById(R.id.actionbar_center_text);

        mLeftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLeftBtnClick();
                }
            }
        });

        mRightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightBtnClick();
                }
            }
        });

        mRefreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener is set, both the partial request and the callback are skipped.
                if (mListener != null) {
                    GemiusHelper.sendPartialRequest(getContext());
                    mListener.onRefreshBtnClick();
                }
            }
        });

    }

    @Override
    public void setActionBarRightIconDrawable(Drawable drawable) {
        mRightIcon.setImageDrawable(drawable);
    }

    @Override
    public void setActionBarRightIconClickable(boolean clickable) {
        mRightIcon.setClickable(clickable);
    }

    @Override
    public void setActionBarLeftIconDrawable(Drawable drawable) {
        mLeftIcon.setImageDrawable(drawable);
    }

    @Override
    public void setActionBarLeftIcon(int resourceId) {
        mLeftIcon.setImageResource(resourceId);
    }

    @Override
    public void setActionBarRightIcon(int resourceId) {
        mRightIcon.setImageResource(resourceId);
    }

    @Override
    public void setRefreshIconVisibility(boolean shown) {
        // INVISIBLE keeps the icon's space, so the toolbar does not reflow. Clickability follows
        // visibility, so a hidden icon ignores taps.
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        mRefreshIcon.setVisibility(visibility);
        mRefreshIcon.setClickable(shown);
    }

    @Override
    public void setRefreshProgressBarVisibility(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        mRefreshProgressBar.setVisibility(visibility);
    }

    @Override
    public boolean isRefreshProgressBarShown() {
        // View.isShown also requires every ancestor to be visible, so this returns false while the
        // toolbar is hidden even if the bar itself is VISIBLE.
        return mRefreshProgressBar.isShown();
    }

    @Override
    public void setLogoVisibility(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        mLogoIcon.setVisibility(visibility);

    }

    @Override
    public View getRightIcon() {
        return mRightIcon;
    }

    @Override
    public void setNameLabelText(String cityName) {
        mNameLabel.setText(cityName);

    }

    @Override
    public void setNameLabelVisibility(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        mNameLabel.setVisibility(visibility);
    }

    /**
     * Replaces any earlier listener; passing null turns off all three callbacks.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {

        void onLeftBtnClick();

        void onRightBtnClick();

        void onRefreshBtnClick();
    }
}
