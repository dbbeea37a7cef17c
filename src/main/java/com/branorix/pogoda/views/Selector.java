/*
 * Horizontal option picker: a SeekBar laid over a bottom-aligned row of equal-width labels, with
 * one seekbar step per label. setLabels sets the maximum to count minus one and fills the row.
 * onMeasure gives each label width/count and pads the seekbar left and right by half a label
 * width, so each thumb stop sits over a label's centre. A pre-draw listener stretches the seekbar
 * to the selector's inner height. Every progress change, including one set in code, reaches the
 * optional listener as an option index.
 */
package com.branorix.pogoda.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.branorix.pogoda.utils.Utils;

import java.util.List;

import pl.privozo.pogoda.R;

public class Selector extends FrameLayout implements
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = Selector.class.getSimpleName();

    public interface OnOptionChangeListener {
        void onOptionSelected(int optionNumber);
    }

    private SeekBar seekbar;
    private LinearLayout labelContainer;
    private OnOptionChangeListener onOptionChangeListener;

    public Selector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Selector(Context context) {
        super(context);
        init();
    }

    @SuppressLint("NewApi")
    public Selector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        labelContainer = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Labels sit at the bottom of the frame; the seekbar, added later, is drawn over them.
        params.gravity = Gravity.BOTTOM;
        addView(labelContainer, params);

        seekbar = new SeekBar(getContext());
        seekbar.setProgressDrawable(getResources().getDrawable(
                R.drawable.seekbar_progress));
        seekbar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
        seekbar.setOnSeekBarChangeListener(this);

        // Only the top padding is set here; left and right are set by calculateSeekbarPadding and
        // bottom by the pre-draw listener.
        seekbar.setPadding(0, (int) Utils.convertDpToPixel(4, getContext()), 0,
                0);

        final LayoutParams seekbarParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Registered on the seekbar's observer and removed in onDetachedFromWindow, so the
        // listener does not outlive the view's attachment.
        seekbar.getViewTreeObserver().addOnPreDrawListener(
                mSeekbarOnPreDrawListener);
        addView(seekbar, seekbarParams);
    }

    
    @Override
    protected void onDetachedFromWindow() {
        seekbar.getViewTreeObserver().removeOnPreDrawListener(
                mSeekbarOnPreDrawListener);
        super.onDetachedFromWindow();
    }
    
    // stretches the seekbar to the selector's inner height before drawing
    private ViewTreeObserver.OnPreDrawListener mSeekbarOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        
        @Override
        public boolean onPreDraw() {
            // Runs only once the selector has a height and the seekbar differs from the inner
            // height. For example, with height 200, top and bottom padding of 10 and a seekbar 60
            // tall: the minimum height becomes 180 and the bottom padding 200 - 60 - 10 - 10 =
            // 120.
            if (Selector.this.getHeight() != 0 &&
                    seekbar.getHeight() != Selector.this.getHeight()
                    - Selector.this.getPaddingBottom()
                    - Selector.this.getPaddingTop()) {
                seekbar.setMinimumHeight(Selector.this.getHeight()
                        - Selector.this.getPaddingBottom()
                        - Selector.this.getPaddingTop());
                seekbar.setPadding(
                        seekbar.getPaddingLeft(),
                        seekbar.getPaddingTop(),
                        seekbar.getPaddingRight(),
                        Selector.this.getHeight() - seekbar.getHeight()
                        - Selector.this.getPaddingBottom()
                        - Selector.this.getPaddingTop());
            }
            // Returning true lets the current frame draw.
            return true;
        }
    };
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as the measured size first, so that getMeasuredWidth in
        // resizeChildren reads the new width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        resizeChildren();
        // Reads the first label's measured width as it is before the super call below measures the
        // children again.
        calculateSeekbarPadding();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLabels(final List<View> labels) {
        // Fewer than three labels is rejected with IllegalArgumentException.
        if (labels.size() < 3) {
            throw new IllegalArgumentException(
                    "You should set at least 3 labels.");
        }

        // Seven labels give a maximum of 6, so progress runs from 0 to 6 and matches the label
        // indices.
        seekbar.setMax(labels.size() - 1); // -1 because we have 0-based seekbar
        labelContainer.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final View label = labels.get(i);
            // Before the first measure, getMeasuredWidth is 0 and every width is 0 until
            // resizeChildren fixes them. Integer division leaves any remainder unused; for
            // example, 703 / 7 gives 100 pixels each, with 3 pixels spare.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getMeasuredWidth()
                    / labels.size(), LinearLayout.LayoutParams.WRAP_CONTENT);
            labelContainer.addView(label, i, params);
        }
        // Padding is skipped before the first measure, because the labels have no width yet;
        // onMeasure computes it later.
        if (getMeasuredWidth() != 0) {
            calculateSeekbarPadding();
        }
        invalidate();
    }

    private void resizeChildren() {
        for (int i = 0; i < labelContainer.getChildCount(); i++) {
            final View child = labelContainer.getChildAt(i);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
                    .getLayoutParams();
            params.width = getMeasuredWidth() / labelContainer.getChildCount();
            child.setLayoutParams(params);
        }
    }

    private void calculateSeekbarPadding() {
        final int labelsCount = labelContainer.getChildCount();
        if (labelsCount != 0) {
            // With 700 pixels and 7 labels of 100, the padding is 50 on each side. The 600-pixel
            // track then has 6 steps of 100, putting the stops at 50, 150 and so on up to 650, the
            // centre of each label.
            final int padding = labelContainer.getChildAt(0).getMeasuredWidth() / 2;
            seekbar.setPadding(padding, seekbar.getPaddingTop(),
                    padding, seekbar.getPaddingBottom());
        }
    }

    public void setOnOptionChangeListener(
            OnOptionChangeListener onSelectorOptionChangeListener) {
        this.onOptionChangeListener = onSelectorOptionChangeListener;
    }

    /* OnSeekBarChangeListener delegate methods */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress maps directly to the label index; fromUser is not checked, so changes made in
        // code are reported too.
        if (onOptionChangeListener != null) {
            onOptionChangeListener.onOptionSelected(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
