package com.cynebex.icomfort.view.customspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Set-point wheel. It tells its OnCustomSpinnerScrollListener when the user starts moving it and
 * when it has come to rest; a single step (a tap on the wheel's ends) counts as both. Values set
 * from code are not reported.
 */
public class CustomSpinnerView extends NumberPicker implements NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener {

    private OnCustomSpinnerScrollListener scrollListener;
    private int scrollState = SCROLL_STATE_IDLE;

    public CustomSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnScrollListener(this);
        setOnValueChangedListener(this);
    }

    public void setOnCustomSpinnerScrollListener(OnCustomSpinnerScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int state) {
        if (scrollListener != null) {
            if (scrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
                scrollListener.onScrollingStarted(this);
            } else if (scrollState != SCROLL_STATE_IDLE && state == SCROLL_STATE_IDLE) {
                scrollListener.onScrollingFinished(this);
            }
        }
        scrollState = state;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (scrollListener != null && scrollState == SCROLL_STATE_IDLE) {
            scrollListener.onScrollingStarted(this);
            scrollListener.onScrollingFinished(this);
        }
    }
}
