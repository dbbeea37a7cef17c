package com.tjerkw.slideexpandable.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.WeakHashMap;

/**
 * Stand-in for SlideExpandableListView's AbstractSlideExpandableListAdapter, in the modified form
 * the app uses: it wraps a ListAdapter, and a click on a row's toggle button slides that row's
 * expandable view open or closed. One row is open at a time: opening a row closes the open one.
 * The expand callback hears every open and close, that closing included.
 */
public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {

    private static final int SLIDE_DURATION = 300; // milliseconds

    public interface ExpandCallback {
        /**
         * Called with the row view whenever that row opens or closes.
         */
        void onExpand(View parent);
    }

    private final ListAdapter mWrapped;
    private ExpandCallback mExpandCallback;
    private ListView mLastParent;
    private int mOpenPosition = -1;
    /** The slide running on each expandable view; a view bound to another row drops its slide. */
    private final WeakHashMap<View, ValueAnimator> mSlides = new WeakHashMap<View, ValueAnimator>();

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
    }

    public void setExpandCallback(ExpandCallback callback) {
        mExpandCallback = callback;
    }

    /** The view in the row that opens and closes it on click. */
    public abstract View getExpandToggleButton(View parent);

    /** The view in the row that slides open and closed. */
    public abstract View getExpandableView(View parent);

    /** The list showing the rows; by default the one that last asked for a row. */
    public ListView getListView() {
        return mLastParent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (parent instanceof ListView) {
            mLastParent = (ListView) parent;
        }
        final View row = mWrapped.getView(position, convertView, parent);
        View expandable = getExpandableView(row);
        cancelSlide(expandable);
        setOpen(expandable, position == mOpenPosition);
        getExpandToggleButton(row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(row, position);
            }
        });
        return row;
    }

    private void toggle(View row, int position) {
        if (mOpenPosition == position) {
            mOpenPosition = -1;
            slide(row, false);
            return;
        }
        if (mOpenPosition != -1) {
            int openPosition = mOpenPosition;
            mOpenPosition = -1;
            slide(getRowView(openPosition), false);
        }
        mOpenPosition = position;
        slide(row, true);
    }

    /**
     * The row shown in the list for the position, or, when it is scrolled away, a row made for it
     * so the callback still learns which row closed.
     */
    private View getRowView(int position) {
        ListView list = getListView();
        int index = position + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        if (index >= 0 && index < list.getChildCount()) {
            return list.getChildAt(index);
        }
        return mWrapped.getView(position, null, list);
    }

    private void slide(View row, final boolean open) {
        final View expandable = getExpandableView(row);
        if (mExpandCallback != null) {
            mExpandCallback.onExpand(row);
        }
        cancelSlide(expandable);
        if (!row.isShown()) {
            setOpen(expandable, open);
            return;
        }
        int from = expandable.getVisibility() == View.VISIBLE ? expandable.getHeight() : 0;
        int to = 0;
        if (open) {
            View container = (View) expandable.getParent();
            int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
            boolean fill = expandable.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
            expandable.measure(View.MeasureSpec.makeMeasureSpec(width, fill ? View.MeasureSpec.EXACTLY
                    : View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            to = expandable.getMeasuredHeight();
        }
        expandable.getLayoutParams().height = from;
        expandable.setVisibility(View.VISIBLE);
        expandable.requestLayout();
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                expandable.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                expandable.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlides.get(expandable) == animator) {
                    mSlides.remove(expandable);
                    setOpen(expandable, open);
                }
            }
        });
        mSlides.put(expandable, animator);
        animator.start();
    }

    private void cancelSlide(View expandable) {
        ValueAnimator running = mSlides.remove(expandable);
        if (running != null) {
            running.cancel();
        }
    }

    private static void setOpen(View expandable, boolean open) {
        expandable.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        expandable.setVisibility(open ? View.VISIBLE : View.GONE);
        expandable.requestLayout();
    }

    // ------------------------------------------------------------
    // ListAdapter, delegated to the wrapped adapter

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mWrapped.isEmpty();
    }
}
