/*
 * Callbacks from ViewPagerLayoutManager: onInitComplete at most once, at the first layout with
 * children, onPageSelected when a scroll stops, and onPageRelease for pages scrolled out of view.
 */
package com.sk.weichat.view;

public interface OnViewPagerListener {
    /**
     * The first page has been laid out.
     */
    void onInitComplete();

    /**
     * The page at position has left the screen; isNext tells it was scrolled away forwards.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * A scroll has settled on the page at position; isBottom tells it is the last item.
     */
    void onPageSelected(int position, boolean isBottom);
}
