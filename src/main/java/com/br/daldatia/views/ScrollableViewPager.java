/*
 * Gates both touch entry points of a ViewPager on one flag. With the flag off, the pager neither
 * takes over a drag from its children nor handles one itself.
 */
package com.br.daldatia.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off with setCanScroll(false). Paging from code
 * (setCurrentItem) still works.
 */
public class ScrollableViewPager extends ViewPager {

    /**
     * Starts true, so a pager that never calls setCanScroll swipes like a plain ViewPager.
     */
    private boolean canScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: with canScroll false the parent's handler never runs and false is
        // returned, so the drag is not consumed.
        return canScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets children keep the whole touch stream.
        return canScroll && super.onInterceptTouchEvent(event);
    }
}
