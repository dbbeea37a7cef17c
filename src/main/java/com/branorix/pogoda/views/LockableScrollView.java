/*
 * ScrollView whose touch scrolling can be switched on and off, and which tells a listener when it
 * reaches the top or the bottom. Scrolling starts disabled. While disabled, it neither intercepts
 * touches meant for its children nor accepts a new down gesture itself. onScrollChanged reports
 * every scroll change no matter where it came from.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    private static final String TAG = LockableScrollView.class.getSimpleName();

    private boolean mScrollable = false;
    private ScrollListener mOnScrollListener;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, ACTION_DOWN returns false, so the framework does not deliver the rest of
        // that gesture to this view; all other actions go to ScrollView as usual.
        boolean scrollEventConsumed = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scrollEventConsumed = false;
            if (mScrollable) {
                scrollEventConsumed = super.onTouchEvent(ev);
            }
            break;

        default:
            scrollEventConsumed = super.onTouchEvent(ev);
            break;
        }
        return scrollEventConsumed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch with the children while scrolling is locked.
        if (!mScrollable)
            return false;
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        int currentScrollY = t;

        // A top offset of 0 means the content is scrolled fully to the top.
        if (currentScrollY == 0) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrolledToTop();
            }
        }

        // The bottom is detected only on exact equality. For example, a last child with bottom
        // 1500, a view height of 800 and a scrollY of 700 give a diff of 0; at scrollY 699 the
        // diff is 1 and no callback fires.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + currentScrollY));
        if (diff == 0 && mOnScrollListener != null) {
            mOnScrollListener.onScrolledToBottom();
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public void setScrollListener(ScrollListener scrollListener) {
        this.mOnScrollListener = scrollListener;
    }
    
    public static interface ScrollListener {
        void onScrolledToTop();
        void onScrolledToBottom();
    }
}
