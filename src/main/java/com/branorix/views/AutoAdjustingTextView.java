/*
 * A single-line text view that picks the largest whole-pixel text size, up to a set maximum, whose
 * text bounds fit the available space, then draws the text at a point chosen by gravity. Measuring
 * and drawing share one Paint and per-size caches of text width and height, which the setters
 * clear when the text, typeface or shadow changes. onMeasure searches a size against the offered
 * space for non-exact specs; onDraw recomputes size and position from the measured size minus
 * padding whenever mNeedToCalculatePosition is set. The styled attributes are read before init,
 * because init sizes the caches from mMaxTextSize.
 */
package com.branorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * This autofitting TextView adjusts its text size to fit into the current bounds of the view.
 * You can change text anchor position using gravity property.
 */
public class AutoAdjustingTextView extends View {

    private static final String TAG = AutoAdjustingTextView.class.getSimpleName();

    private static final int DEFAULT_GRAVITY = Gravity.LEFT | Gravity.TOP;

    private static final int DEFAULT_COLOR = 0xFF000000;

    /**
     * Default upper bound in pixels for the size search; it is also the highest cache index.
     */
    protected static final int DEFAULT_MAX_TEXT_SIZE = 256;

    /**
     * Scratch rectangle that every getTextBounds call overwrites, including the calls inside
     * fitsInBounds.
     */
    private final Rect mBounds = new Rect();

    private Paint mPaint;

    /**
     * Indexed by text size from 0 to mMaxTextSize, with -1 marking a size not yet measured for the
     * current text, typeface and shadow. The entries do not depend on the view's size, so they
     * stay valid across relayouts.
     */
    private int[] mTextHeightCache;
    private int[] mTextWidthCache;

    /**
     * Baseline origin for drawText, valid only while mNeedToCalculatePosition is false.
     */
    private PointF mTextPosition;

    private String mText = "";
    private int mTextColor = DEFAULT_COLOR;
    private int mGravity = DEFAULT_GRAVITY;
    private int mMaxTextSize = DEFAULT_MAX_TEXT_SIZE;

    /**
     * Integer.MAX_VALUE means onMeasure applies no clamp.
     */
    private int mMaxHeight = Integer.MAX_VALUE;
    private int mMaxWidth = Integer.MAX_VALUE;

    /**
     * Starts true so the first onDraw computes a position before it reads mTextPosition.
     */
    private boolean mNeedToCalculatePosition = true;

    public AutoAdjustingTextView(Context context) {
        super(context);
        init();
    }

    public AutoAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public AutoAdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AutoAdjustingTextView);

        mTextColor = array.getColor(R.styleable.AutoAdjustingTextView_android_textColor, DEFAULT_COLOR);

        // getString returns null when the attribute is absent, so mText is kept non-null for the
        // later length and bounds calls.
        mText = array.getString(R.styleable.AutoAdjustingTextView_android_text);
        if (mText == null) {
            mText = "";
        }

        mMaxHeight = array.getDimensionPixelSize(R.styleable.AutoAdjustingTextView_android_maxHeight, Integer.MAX_VALUE);
        mMaxWidth = array.getDimensionPixelSize(R.styleable.AutoAdjustingTextView_android_maxWidth, Integer.MAX_VALUE);
        mMaxTextSize = array.getDimensionPixelSize(R.styleable.AutoAdjustingTextView_maxTextSize, DEFAULT_MAX_TEXT_SIZE);
        // Stored as given, so a value that names only one axis leaves the other to the default
        // branch when positioning, unlike setGravity.
        mGravity = array.getInt(R.styleable.AutoAdjustingTextView_android_gravity, DEFAULT_GRAVITY);

        array.recycle();
    }

    private final void init() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        // The size is mMaxTextSize + 1 so the maximum size itself has a slot.
        mTextHeightCache = new int[mMaxTextSize + 1];
        mTextWidthCache = new int[mMaxTextSize + 1];
        clearTextSizeCaches();
    }

    private void clearTextSizeCaches() {
        for (int i = 0; i <= mMaxTextSize; i++) {
            mTextWidthCache[i] = -1;
            mTextHeightCache[i] = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any new measure pass can change the size, so the next draw must recompute the text size
        // and position.
        mNeedToCalculatePosition = true;

        int reqwidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), mMaxWidth);
        int reqheight = Math.min(MeasureSpec.getSize(heightMeasureSpec), mMaxHeight);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With no limit on either axis, the view takes no space at all.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(0, 0);
        } else if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // When both sizes are fixed, the view takes them as given, still clamped to the
            // maxima, and leaves the text size for onDraw.
            setMeasuredDimension(reqwidth, reqheight);
        } else {
            // For mixed or AT_MOST specs, an unspecified axis is bounded only by its maximum; the
            // size is searched against those bounds, and each non-exact axis then shrinks to the
            // text bounds (AT_MOST) or is set to them (UNSPECIFIED). Example: AT_MOST 300 wide and
            // EXACTLY 40 high, with text bounds of 180x30 at the chosen size, measures 180x40.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                reqwidth = mMaxWidth;
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                reqheight = mMaxHeight;
            }
            calculateTextSize(mPaint, reqwidth, reqheight);
            mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            if (widthMode == MeasureSpec.AT_MOST) {
                reqwidth = Math.min(reqwidth, mBounds.width());
            }
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                reqwidth = mBounds.width();
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                reqheight = Math.min(reqheight, mBounds.height());
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                reqheight = mBounds.height();
            }
            setMeasuredDimension(reqwidth, reqheight);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the final measured size; later draws reuse mTextPosition and the paint's text size
        // until a setter or a measure pass raises the flag again.
        if (mNeedToCalculatePosition) {
            mTextPosition = calculateTextPositionAndSize();
        }
        mNeedToCalculatePosition = false;
        canvas.drawText(mText, mTextPosition.x, mTextPosition.y, mPaint);
    }

    private PointF calculateTextPositionAndSize() {
        calculateTextSize();
        // fitsInBounds overwrites mBounds with trial sizes, so the bounds are read again at the
        // chosen size before positioning.
        mPaint.getTextBounds(mText, 0, mText.length(), mBounds);

        int positionY;
        // the computed y is the text baseline, so the bounds' top offset is subtracted
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL: {
                // Example: measured height 100, no padding, bounds height 30 and top -24 gives
                // (100 - 30) / 2 + 24 = 59, which puts the glyphs between 35 and 65.
                positionY = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop() - mBounds.height())
                        / 2 - mBounds.top + getPaddingTop();
                break;
            }
            case Gravity.TOP: {
                positionY = -mBounds.top + getPaddingTop();
                break;
            }
            case Gravity.BOTTOM: {
                // Puts the bottom of the bounds on the bottom padding edge, since y + top + height
                // equals the measured height minus the bottom padding.
                positionY = getMeasuredHeight() - getPaddingBottom() - mBounds.top - mBounds.height();
                break;
            }
            default: {
                // Any other vertical value, including none, puts the baseline at y 0.
                positionY = 0;
                break;
            }
        }

        int positionX;
        switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL: {
                positionX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mBounds.width()) / 2
                        - mBounds.left + getPaddingLeft();
                break;
            }
            case Gravity.LEFT: {
                // mBounds.left can be nonzero because of glyph side bearing, so it is subtracted
                // to place the ink edge on the left padding.
                positionX = -mBounds.left + getPaddingLeft();
                break;
            }
            case Gravity.RIGHT: {
                positionX = getMeasuredWidth() - getPaddingRight() - mBounds.left - mBounds.width();
                break;
            }
            default: {
                // As with the vertical axis, any other horizontal value draws from x 0.
                positionX = 0;
                break;
            }
        }
        return new PointF(positionX, positionY);
    }

    private void calculateTextSize() {
        // The text must fit inside the padding box, so padding is removed from both measured
        // sizes.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        calculateTextSize(mPaint, width, height);
    }

    private void calculateTextSize(Paint paint, int width, int height) {
        // Empty text keeps size 0 and skips the search.
        paint.setTextSize(0);
        if (mText.length() == 0) {
            return;
        }
        calculateTextSize(paint, 0, mMaxTextSize, width, height);
    }

    /**
     * Finds the biggest text size fitting the given bounds using a binary search,
     * followed by a linear check of the remaining range.
     */
    private void calculateTextSize(Paint paint, int minTextSize, int maxTextSize, int width, int height) {
        // The loop keeps minTextSize as the largest size known to fit, starting at 0, which is
        // never tested; maxTextSize is either the untested initial maximum or a size known not to
        // fit. Trace with a maximum of 256 and text that fits up to 40: mids 128 no, 64 no, 32
        // yes, 48 no, 40 yes, 44 no and 42 no leave min 40 and max 42.
        while ((maxTextSize - minTextSize) > 3) {
            int mid = (minTextSize + maxTextSize) / 2;
            boolean fits = fitsInBounds(paint, mid, width, height);
            if (fits) {
                minTextSize = mid;
            } else {
                maxTextSize = mid;
            }
        }
        // check the few sizes left after the search, starting from the biggest
        int textSize = minTextSize;
        // In the trace, 42 and then 41 fail, so 40 is kept; if nothing fits, the size ends up 0.
        for (int i = maxTextSize; i > minTextSize; i--) {
            if (fitsInBounds(paint, i, width, height)) {
                textSize = i;
                break;
            }
        }
        // Needed because fitsInBounds leaves the paint at whichever size it measured last.
        paint.setTextSize(textSize);
    }

    private boolean fitsInBounds(Paint paint, int textSize, int width, int height) {
        boolean result = false;
        // On a cache miss the paint's text size changes as a side effect; a hit leaves the paint
        // alone.
        if (mTextWidthCache[textSize] == -1 || mTextHeightCache[textSize] == -1) {
            paint.setTextSize(textSize);
            paint.getTextBounds(mText, 0, mText.length(), mBounds);
            mTextWidthCache[textSize] = mBounds.width();
            mTextHeightCache[textSize] = mBounds.height();
        }
        // The test is inclusive, so text exactly as wide or as tall as the space still fits.
        result = (mTextWidthCache[textSize] <= width && mTextHeightCache[textSize] <= height);
        return result;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // Null becomes empty text, which later gets size 0.
        mText = (text == null ? "" : text);
        mNeedToCalculatePosition = true;
        clearTextSizeCaches();
        // Only wrap_content depends on the text's extent, so exact sizes just redraw; the layout
        // params must already be set, or this throws NullPointerException.
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            requestLayout();
        }
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mPaint.setColor(color);
        invalidate();
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxTextSize(int maxTextSize) {
        mMaxTextSize = maxTextSize;
        mNeedToCalculatePosition = true;
        // The caches are reallocated for the new maximum, because fitsInBounds indexes them up to
        // it.
        mTextWidthCache = new int[mMaxTextSize + 1];
        mTextHeightCache = new int[mMaxTextSize + 1];
        clearTextSizeCaches();

        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            requestLayout();
        }

        invalidate();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTypeface(Typeface typeface) {
        if (typeface == null) {
            throw new NullPointerException("Typeface cannot be null");
        }
        mPaint.setTypeface(typeface);
        mNeedToCalculatePosition = true;
        clearTextSizeCaches();

        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            requestLayout();
        }

        invalidate();
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // A shadow change resets the cached sizes and remeasures under wrap_content, the same as a
        // text change.
        mPaint.setShadowLayer(radius, dx, dy, color);
        mNeedToCalculatePosition = true;
        clearTextSizeCaches();

        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            requestLayout();
        }

        invalidate();
    }

    public void clearShadowLayer() {
        mPaint.clearShadowLayer();
        clearTextSizeCaches();

        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            requestLayout();
        }

        invalidate();
    }

    public void setMaxWidth(int maxWidth) {
        // Always remeasures, because onMeasure clamps even exact sizes by the maxima.
        mMaxWidth = maxWidth;
        mNeedToCalculatePosition = true;

        requestLayout();
        invalidate();
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        mNeedToCalculatePosition = true;

        requestLayout();
        invalidate();
    }

    public void setGravity(int gravity) {
        // A missing axis defaults to LEFT or TOP, so the position switches never fall to their
        // default branch for lack of a flag.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        mGravity = gravity;
        mNeedToCalculatePosition = true;
        invalidate();
    }
}
