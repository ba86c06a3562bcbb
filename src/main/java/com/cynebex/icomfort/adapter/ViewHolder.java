package com.cynebex.icomfort.adapter;

import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * Row views of a list, kept as the row's tag so a recycled row needs no new lookups. An adapter
 * also keeps one instance just for its inflater.
 */
class ViewHolder {

    LayoutInflater inflater;
    TextView textview;
    TextView textview2;
}
