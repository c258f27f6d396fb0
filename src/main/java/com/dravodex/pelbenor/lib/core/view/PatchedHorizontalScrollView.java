/*
 * Flips the sign of a fling's velocity whenever it disagrees with the direction of the most recent
 * scroll movement, judged from scroll positions sampled on touch events.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose fling direction follows
 * the direction of the latest scroll movement
 *
 */
public class PatchedHorizontalScrollView extends HorizontalScrollView
{
    /**
     * Scroll X at the previous and the latest touch events; comparing them gives the direction of
     * the latest movement.
     */
    int olderScrollX = 0;
    int lastScrollX = 0;

    public PatchedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PatchedHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PatchedHorizontalScrollView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Sampled before the event is handled, so the pair always trails the current event by one
        // step.
        olderScrollX = lastScrollX;
        lastScrollX = getScrollX();
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityX)
    {
        // Example: older 100 and last 140 mean a move toward larger X, so a velocity of -800
        // becomes 800; equal positions leave the velocity unchanged.
        if(lastScrollX > olderScrollX)
        {
            if(velocityX < 0)
            {
                velocityX = -velocityX;
            }
        }
        else if(lastScrollX < olderScrollX)
        {
            if(velocityX > 0)
            {
                velocityX = -velocityX;
            }
        }

        super.fling(velocityX);
    }
}
