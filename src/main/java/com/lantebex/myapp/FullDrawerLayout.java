package com.lantebex.myapp;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * The player drawer. DrawerLayout leaves a margin beside an open drawer; this one measures its
 * drawer again at the layout's full width, so the open player covers the whole screen.
 */
public class FullDrawerLayout extends DrawerLayout
{
    public FullDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super measures first, so getMeasuredWidth and getMeasuredHeight are the layout's own
        // size below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);

            // Only the drawer has a gravity; the content keeps its measure.
            if (((LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY)
            {
                // EXACTLY overrides the narrower width super gave the drawer. Example: in a
                // 1080-pixel-wide layout the drawer is measured at exactly 1080.
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }
}
