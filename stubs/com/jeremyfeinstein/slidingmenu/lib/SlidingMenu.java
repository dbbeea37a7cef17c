package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu view: the content lies above a "behind" view
 * (the menu) and slides right to uncover it. Only the members the app calls are here.
 */
public class SlidingMenu extends ViewGroup {

    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_NONE = 2;
    private static final int MARGIN_DP = 48;
    /**
     * Every slide takes this fixed time, whereas the library's own scroll time depends on the
     * distance left and the swipe speed.
     */
    private static final int SLIDE_DURATION = 250; // milliseconds

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;

    private OnOpenListener mOpenListener;
    private OnClosedListener mClosedListener;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mBehindScrollScale;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mUseHardwareLayers = true;

    private boolean mMenuShowing;
    /** 0 with the content in place, 1 with the menu fully uncovered. */
    private float mOpenFraction;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownY;
    private boolean mClosingTap;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        mBehind.setVisibility(View.INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** The width of content that stays in sight while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How far the menu moves along with the content: 0 keeps it still, 1 moves it as far. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        applyOpenFraction();
    }

    /** How dark the menu is while covered: 0 never darkens, 1 is black when closed. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    /** 0: a swipe from the left edge opens the menu, 1: a swipe anywhere, 2: no swipe. */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** Whether both views are drawn into hardware layers while sliding. */
    public void useHardwareLayers(boolean use) {
        mUseHardwareLayers = use;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu(boolean animate) {
        slideTo(true, animate);
    }

    public void showContent(boolean animate) {
        slideTo(false, animate);
    }

    public void toggle(boolean animate) {
        slideTo(!mMenuShowing, animate);
    }

    private void slideTo(final boolean open, boolean animate) {
        if (open == mMenuShowing) {
            return;
        }
        mMenuShowing = open;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mBehind.setVisibility(View.VISIBLE);
        if (!animate) {
            finishSlide(open);
            return;
        }
        final int layerType = mUseHardwareLayers ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        mAbove.setLayerType(layerType, null);
        mBehind.setLayerType(layerType, null);
        mAnimator = ValueAnimator.ofFloat(mOpenFraction, open ? 1f : 0f);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOpenFraction = (Float) animation.getAnimatedValue();
                applyOpenFraction();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAbove.setLayerType(View.LAYER_TYPE_NONE, null);
                mBehind.setLayerType(View.LAYER_TYPE_NONE, null);
                if (!mCancelled) {
                    mAnimator = null;
                    finishSlide(open);
                }
            }
        });
        mAnimator.start();
    }

    private void finishSlide(boolean open) {
        mOpenFraction = open ? 1f : 0f;
        applyOpenFraction();
        if (open) {
            if (mOpenListener != null) {
                mOpenListener.onOpen();
            }
        } else {
            // Covered by the content, the menu takes no focus or touches.
            mBehind.setVisibility(View.INVISIBLE);
            if (mClosedListener != null) {
                mClosedListener.onClosed();
            }
        }
    }

    private int getBehindWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void applyOpenFraction() {
        int behindWidth = getBehindWidth();
        mAbove.setTranslationX(behindWidth * mOpenFraction);
        mBehind.setTranslationX(-behindWidth * mBehindScrollScale * (1f - mOpenFraction));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
        mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
        applyOpenFraction();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == mBehind) {
            int contentLeft = (int) mAbove.getTranslationX();
            if (mFadeDegree > 0) {
                int alpha = (int) (255 * mFadeDegree * (1f - mOpenFraction));
                canvas.save();
                canvas.clipRect(0, 0, contentLeft, getHeight());
                canvas.drawColor(Color.argb(alpha, 0, 0, 0));
                canvas.restore();
            }
            if (mShadowDrawable != null && mShadowWidth > 0) {
                mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
                mShadowDrawable.draw(canvas);
            }
        }
        return more;
    }

    /**
     * While the menu shows, the content in sight takes no touches and a tap on it closes the menu.
     * While it is closed, a swipe to the right opens it as the touch mode allows.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mClosingTap = mMenuShowing && mDownX >= mAbove.getTranslationX();
            return mClosingTap;
        case MotionEvent.ACTION_MOVE:
            return openBySwipe(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mClosingTap || mTouchModeAbove != TOUCHMODE_NONE;
        // Moves never drag an open menu shut here, unlike the library, where the content can be
        // dragged back; a touch that begins on the visible content closes the menu on ACTION_UP,
        // however far it moved.
        case MotionEvent.ACTION_MOVE:
            openBySwipe(ev);
            return true;
        case MotionEvent.ACTION_UP:
            if (mClosingTap) {
                showContent(true);
            }
            mClosingTap = false;
            return true;
        default:
            return true;
        }
    }

    private boolean openBySwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        boolean allowedStart = mTouchModeAbove != TOUCHMODE_NONE && (mTouchModeAbove != TOUCHMODE_MARGIN
                || mDownX < MARGIN_DP * getResources().getDisplayMetrics().density);
        // A swipe past the touch slop starts the full animated opening at once; unlike the
        // library, the content does not follow the finger, cannot be let go halfway, and the swipe
        // speed plays no part.
        if (!mMenuShowing && allowedStart && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            showMenu(true);
            return true;
        }
        return false;
    }
}
