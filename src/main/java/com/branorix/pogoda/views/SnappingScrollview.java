package com.branorix.pogoda.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.branorix.pogoda.utils.Utils;

import java.lang.reflect.Field;

/**
 * Horizontal scroller that pages through adapter items in groups of mPageElemCount, each page
 * spanning the view's width, and snaps to a page boundary when a drag ends.
 */
public class SnappingScrollview extends HorizontalScrollView {

    private static final String TAG = SnappingScrollview.class.getSimpleName();

    private static final int MIN_FLING_VELOCITY = 400; // dips
    private static final int MINIMAL_X_DISTANCE_TO_START_MOVING = 3;
    private static final int INVALID_POINTER_ID = -1;

    private static final int MAX_SETTLE_DURATION = 600; // ms

    private PointF mLastPosition;
    private PointF mInitialTouchPosition;
    private float mMinimalVelocity;
    private boolean mAlreadyMoved = false;
    private int mActivePointerId;
    private LinearLayout mContainer;
    private int mPageElemCount = 4;
    private int mChildViewWidth;
    private int mPageExtraWidth;
    private OverScroller mScroller;
    private float mMinimalXDistanceToStartMoving;
    private int mOldWidth = 0;
    private VelocityTracker mVelocityTracker;
    private int mCurrentPage = 0;
    private DataSetObserver mDataObserver;
    private Adapter mAdapter;
    private OnPageChangeListener mOnPageChangeListener;

    public interface OnPageChangeListener {
        public void onPageChanged(SnappingScrollview view, int pageNr);
    }

    /**
     * Default constructor for the scrollview.
     * 
     * @param context
     *            {@link Context}
     */
    public SnappingScrollview(Context context) {
        super(context);

        init();
    }

    /**
     * Default constructor for the scrollview.
     * 
     * @param context
     *            {@link Context}
     */
    public SnappingScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Default constructor for the scrollview.
     * 
     * @param context
     *            {@link Context}
     */
    public SnappingScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Initialization of basic scrollview parameters (minimal values needed to start moving, scroller, vertical scroll)
     */
    private void init() {
        // 3 dp becomes whole pixels, so at density 1.5 the threshold is 4 px.
        mMinimalXDistanceToStartMoving = (int) Utils.convertDpToPixel(MINIMAL_X_DISTANCE_TO_START_MOVING, getContext());

        final float density = getResources().getDisplayMetrics().density;
        // Fling threshold in px/s; at density 2 it is 800 px/s.
        mMinimalVelocity = MIN_FLING_VELOCITY * density;

        initScroller();

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(mContainer, layoutParams);

        mDataObserver = new SnappingScrollviewDataObserver();
    }

    /**
     * Gets the scroller field as private from the {@link HorizontalScrollView}
     */
    private void initScroller() {
        // Reflection takes the parent's private scroller so snap can choose the settle duration.
        // If the field lookup fails, mScroller stays null and snap starts no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Class<?> cls = getClass();
                do {
                    cls = cls.getSuperclass();
                } while (!cls.getName().equals("android.widget.HorizontalScrollView"));
                final Field scroller = cls.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                mScroller = (OverScroller) scroller.get(this);
            } catch (final NoSuchFieldException e) {
                e.printStackTrace();
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handling the changing size of the scrollview - resizing all its childs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Children are resized before super measures them, so the new widths count in this same
        // pass.
        if (width != mOldWidth) {
            resizeChildren(width);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mOldWidth = getMeasuredWidth();
    }

    /**
     * Handling of the relayout in case when the scrollview is not placed on the right page.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After any layout, such as a resize or new children, the view is put back on the current
        // page's boundary.
        if (getScrollX() != getPageScrollX(mCurrentPage)) {
            scrollTo(getPageScrollX(mCurrentPage), 0);
        }
    }

    /**
     * Checking whether on the scroll change scrollview is on the left border of the page, if so - notyfying the
     * listener
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The page is reported only at an exact boundary or at the end position; the zero check
        // avoids a modulo by zero before the first measure.
        if (((getPageWidth() != 0) && (l % getPageWidth() == 0)) || isOnLastPage(l)) {
            final int page = getPageNumber(l);

            if (page != mCurrentPage) {
                mCurrentPage = page;

                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageChanged(this, page);
                }
            }
        }
    };

    /**
     * Inflates (builds, adds) views to the container.
     */
    private void addViews() {
        // Every item is rebuilt with no convert view, so no views are reused.
        mContainer.removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            mContainer.addView(mAdapter.getView(i, null, null));
        }
    }

    /**
     * Calculates new width and resizes childs.
     * 
     * @param width
     *            the width the scrollview
     */
    private void resizeChildren(int width) {
        if ((width == 0) || (mContainer.getChildCount() == 0)) {
            return;
        }

        // The remainder goes to the first child of each page, so a page fills the width exactly:
        // width 1083 with 4 per page gives 273, 270, 270, 270.
        mChildViewWidth = width / mPageElemCount;
        mPageExtraWidth = width % mPageElemCount;

        for (int i = 0; i < mContainer.getChildCount(); i++) {
            final View child = mContainer.getChildAt(i);

            int newChildWidth = mChildViewWidth;

            if ((i % mPageElemCount == 0)) {
                newChildWidth += width % mPageElemCount;
            }

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newChildWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(layoutParams);
        }

        mContainer.requestLayout();
    }

    /**
     * A down taken by a clickable child never reaches onTouchEvent, though the base view takes the
     * rest of the gesture once the finger moves sideways, so the down is handed to it here too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Controls touch event behavior, with respect to how many pages we have in the scrollview. In case of more than 1
     * pages, control the page changing after the swipe event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With a single page all touches go unhandled, so a parent can take them.
        if (!isOnlyOnePage()) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }

            mVelocityTracker.addMovement(ev);

            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mAlreadyMoved = false;
                mActivePointerId = ev.getPointerId(ev.getActionIndex());

                mInitialTouchPosition = new PointF(ev.getX(), ev.getY());
                mLastPosition = new PointF(ev.getX(ev.getActionIndex()), ev.getY(ev.getActionIndex()));
                // Claiming the down event is what delivers the rest of the gesture here.
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);

                if (mActivePointerId != INVALID_POINTER_ID) {
                    snap();
                }

                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId != INVALID_POINTER_ID) {
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);

                    // findPointerIndex returns -1 once the tracked pointer has left the event.
                    if (((ev.getPointerCount() - 1) < pointerIndex) || (pointerIndex == -1)) {
                        return true;
                    }

                    float currentX = ev.getX(pointerIndex);
                    float currentY = ev.getY(pointerIndex);

                    // After the threshold is crossed once, every later move scrolls, even if the
                    // finger comes back near its start.
                    if (Math.abs(currentX - mInitialTouchPosition.x) > mMinimalXDistanceToStartMoving
                            || mAlreadyMoved) {
                        // Stops the parent from intercepting while the user drags horizontally;
                        // released on up or cancel.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mAlreadyMoved = true;

                        // Scrolls by the finger's movement since the last event; a finger moving
                        // left scrolls the content right.
                        scrollBy((int) (mLastPosition.x - currentX), 0);
                    }

                    mLastPosition = new PointF(currentX, currentY);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (mActivePointerId != INVALID_POINTER_ID) {
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);

                    // Lifting the tracked finger ends the drag; other fingers are ignored until
                    // the next down.
                    if (pointerId == mActivePointerId) {
                        snap();
                        mActivePointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            }

            return true;
        }

        return false;
    }

    /**
     * Control's the page traversal after the swipe event.
     */
    @SuppressLint("NewApi")
    private void snap() {
        final int pageWidth = getPageWidth();

        if (pageWidth == 0) {
            return; // detected, that view didnt settle up yet
        }

        int dstScrollX;
        final int localScrollX = Math.abs(getScrollX() % pageWidth);
        boolean switchToLeftPage = false;
        boolean switchToRightPage = false;

        // Velocity is in px/s.
        mVelocityTracker.computeCurrentVelocity(1000);

        final int valX = (int) VelocityTrackerCompat.getXVelocity(mVelocityTracker, mActivePointerId);

        // A leftward fling (negative velocity) goes to the next boundary to the right, a rightward
        // fling to the current page's left boundary.
        if (valX < -mMinimalVelocity) {
            switchToRightPage = true;
        } else if (valX > mMinimalVelocity) {
            switchToLeftPage = true;
        }

        dstScrollX = 0;

        if (switchToRightPage) {
            dstScrollX = getRightPageX();
        }

        if (switchToLeftPage) {
            dstScrollX = getLeftPageX();
        }

        if (!switchToLeftPage && !switchToRightPage) {
            // Near the partly filled last page, the threshold is half the width of its items. With
            // 10 children, 4 per page and 270 px each, 2 are left over, giving 270 px.
            if ((isLastPageVisible())
                    && (localScrollX > (mContainer.getChildCount() % mPageElemCount) * mChildViewWidth / 2)) {
                dstScrollX = getRightPageX();
            } else if (localScrollX <= pageWidth / 2) {
                dstScrollX = getLeftPageX();
            } else {
                dstScrollX = getRightPageX();
            }
        }

        dstScrollX = validateScrollXDst(dstScrollX);

        // The tracker is released after every snap; onTouchEvent obtains a new one on the next
        // event.
        mVelocityTracker.recycle();
        mVelocityTracker = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (mScroller != null) {
                // The velocity floor keeps the division below finite even when the finger stopped.
                float velocity = Math.max(mMinimalVelocity, Math.abs(valX));

                // Time to cover the distance at release speed, times 4, capped at 600 ms: 270 px
                // at 3600 px/s gives 75 ms, then 300 ms.
                final int duration = Math.min(
                        Math.round(1000 * Math.abs((dstScrollX - getScrollX()) / velocity)) * 4, MAX_SETTLE_DURATION);
                mScroller.startScroll(getScrollX(), getScrollY(), dstScrollX - getScrollX(), 0, duration);

                // The redraw makes the scroll view's computeScroll step the started scroller.
                invalidate();
            }
        } else {
            smoothScrollTo(dstScrollX, getScrollY());
        }
    }

    /**
     * Checks if the destination x of a scroll is ok and returns correct one if so it is.
     * 
     * @param dstScrollX
     *            an x we are about to go to
     * @return correct scroll x to go to
     */
    private int validateScrollXDst(int dstScrollX) {
        dstScrollX = Math.max(dstScrollX, 0);
        // The highest start position shows the last full width of content.
        dstScrollX = Math.min(getAllPagesWidth() - getPageWidth(), dstScrollX);

        return dstScrollX;
    }

    /**
     * Checks if the x we are going to be is the right border of all pages
     * 
     * @param l
     *            an x we are about to go to
     * @return true, if the passed x is the on the right no more-pages border
     */
    private boolean isOnLastPage(int l) {
        // With a partly filled last page this end position is not a multiple of the page width.
        return l == getAllPagesWidth() - getPageWidth();
    }

    /**
     * Gets page number of the given x (<code>l<code>) coordinate
     * 
     * @param l
     *            the x position to check. Should be dividable by the width of a one page ({@link #getPageWidth()}
     * @return a page, that the last x ({@link #l}) stands for
     */
    private int getPageNumber(int l) {
        int page;

        if (getPageWidth() == 0) {
            page = 0;
        } else if (l == getAllPagesWidth() - getPageWidth()) {
            page = (int) Math.ceil(getViewCount() / mPageElemCount);
        } else if (l % getPageWidth() == 0) {
            page = l / getPageWidth();
        } else {
            // Callers only pass positions at a boundary or at the end.
            throw new IllegalArgumentException("This scroll doesnt mach any page");
        }

        return page;
    }

    /**
     * Gets x coordinate, that a page - given as a passed param - stands for
     * 
     * @param page
     *            a number of a page our back end knows of
     * @return a x coordinate of the left border of the page
     */
    private int getPageScrollX(int page) {
        int x;

        // Page number getPagesCount() stands for the end position, not for a multiple of the page
        // width.
        if (page == getPagesCount()) {
            x = getAllPagesWidth() - getPageWidth();
        } else {
            x = getPageWidth() * page;
        }

        return x;
    }

    /**
     * Returns number of pages in this scroll view (conditioned by number of view in the scroll and number of elements
     * on a single page)
     * 
     * @return number of pages in this scrollview
     */
    private int getPagesCount() {
        final int viewCount = mAdapter.getCount();
        return (int) Math.ceil((double) viewCount / mPageElemCount);
    }

    /**
     * Position of the left border of the current page
     * 
     * @return the x-coordinate of the left border of the current page
     */
    private int getLeftPageX() {
        return getPageWidth() == 0 ? 0 : (getScrollX() / getPageWidth()) * getPageWidth();

    }

    /**
     * Position of the right border of the current page
     * 
     * @return the x-coordinate of the right border of the current page
     */
    private int getRightPageX() {
        return getPageWidth() == 0 ? 0 : isLastPageVisible() ? (getAllPagesWidth() - getPageWidth())
                : ((getScrollX() / getPageWidth()) * getPageWidth()) + getPageWidth();
    }

    /**
     * Width of a single page
     * 
     * @return the width of a one page
     */
    private int getPageWidth() {
        return mPageElemCount * mChildViewWidth + mPageExtraWidth;
    }

    /**
     * The sum of widths of all pages
     * 
     * @return the width for the sum of all pages
     */
    private int getAllPagesWidth() {
        // The first child of each page is mPageExtraWidth wider.
        return mContainer.getChildCount() * mChildViewWidth + getPagesCount() * mPageExtraWidth;
    }

    /**
     * Should we switch to the last page now? Calculates the width available to the last page and checks whether the
     * current scroll is on this way
     * 
     * @return true if we are on the way to the last page
     */
    private boolean isLastPageVisible() {
        // With 10 children, 4 per page and 270 px each, this holds from scroll 1080 on (2700 - 540
        // - 1080).
        return getScrollX() >= (getAllPagesWidth()
                - ((mContainer.getChildCount() % mPageElemCount) * mChildViewWidth) - getPageWidth());
    }

    /**
     * This function might seem a little confusing in its meaning. When somebody could ask for such information, we are
     * going to say - yes, we have only ONE page, and swiping and scrolling should't work. But, as a matter of a fact,
     * the view consits of 1-n pages.
     * 
     * @return true, if we detect only one page in the view
     */
    private boolean isOnlyOnePage() {
        return getPagesCount() == 1;
    }

    /*
     * Public methods
     */

    public void setPageElemCount(int pageElemCount) {
        // Must be positive when there are children, since resizeChildren divides the width by it.
        this.mPageElemCount = pageElemCount;

        resizeChildren(getWidth());
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter newAdapter) {
        if (mAdapter != null) {
            // The old adapter must stop rebuilding this view.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }

        this.mAdapter = newAdapter;
        // newAdapter must be non-null; it is registered right away.
        this.mAdapter.registerDataSetObserver(mDataObserver);
        addViews();
        resizeChildren(getWidth());
        requestLayout();
    }

    public View getView(int position) {
        return mContainer.getChildAt(position);
    }

    public int getViewCount() {
        return mContainer != null ? mContainer.getChildCount() : 0;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * Sets the current visible page (from the numbers of pages built for this view)
     * 
     * @param position
     *            the page position to go to
     */
    public void setCurrentPage(int position) {
        // The upper bound is inclusive; getPagesCount() maps to the end position.
        if (position < 0 || position > getPagesCount()) {
            throw new IllegalArgumentException(String.format("pageNr should be in range [0,%d]", getPagesCount()));
        }

        mCurrentPage = position;

        scrollTo(getPageScrollX(position), 0);

        // force redraw
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Called on data set update
     */
    private void dataSetChanged() {
        addViews();
        resizeChildren(getWidth());
        requestLayout();
    }

    /**
     * Inner class, that handles changing field of the underlying adapter
     */
    private class SnappingScrollviewDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    }
}
