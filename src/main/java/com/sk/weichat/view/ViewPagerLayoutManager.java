/*
 * A PagerSnapHelper, attached when the manager joins a RecyclerView, makes scrolls come to rest on
 * one page. The manager watches its own scroll state and the detaching of child views to report
 * pages to the listener. onInitComplete is sent at the first completed layout that has children
 * and a listener set, so a listener set late still gets it at the next layout.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A linear layout that snaps to one page per screen and tells its listener of the pages.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /**
     * Set once, so onInitComplete fires a single time even across later layouts.
     */
    private boolean mInitComplete;
    /**
     * The distance of the scroll under way, 0 outside a scroll.
     */
    private int mDrift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper and the detach listener are added only here, so paging and release
        // events begin only once the manager is set on a RecyclerView.
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!mInitComplete && getChildCount() > 0 && mOnViewPagerListener != null) {
            mInitComplete = true;
            mOnViewPagerListener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only the idle state counts; dragging and settling are skipped, so each finished scroll
        // is reported once.
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null) {
            return;
        }
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView != null) {
            int position = getPosition(snapView);
            // isBottom compares with the last index: with 10 items, position 9 is the bottom.
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The step's direction is recorded while the base class scrolls, because views detached
        // during that call are the ones scrolled off; finally resets it even if scrolling throws.
        // Only vertical scrolls set it.
        mDrift = dy;
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } finally {
            mDrift = 0;
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    /**
     * Only a page scrolled off the screen is released; a relayout after the data changed rebinds
     * the pages in place.
     */
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (mDrift != 0 && mOnViewPagerListener != null) {
            // A positive dy is a forward scroll, so the released page lies before the new one and
            // isNext is true.
            mOnViewPagerListener.onPageRelease(mDrift > 0, getPosition(view));
        }
    }
}
