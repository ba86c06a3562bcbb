package com.cynebex.icomfort.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The zone "curtain": a drawer whose content is pulled over the screen by its handle, or opened
 * and closed by a tap on the handle. The layout names the handle and content views
 * (android:handle, android:content).
 */
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
