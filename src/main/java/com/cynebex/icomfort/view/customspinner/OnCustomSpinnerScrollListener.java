package com.cynebex.icomfort.view.customspinner;

/**
 * Told when the user starts and stops scrolling a {@link CustomSpinnerView}.
 */
public interface OnCustomSpinnerScrollListener {

    void onScrollingStarted(CustomSpinnerView spinner);

    void onScrollingFinished(CustomSpinnerView spinner);
}
