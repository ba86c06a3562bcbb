/*
 * Spinner adapter over a list of strings. The closed spinner shows the selected string in a
 * freshly inflated button layout, centred at 16sp. The drop-down rows reuse ArrayAdapter's own row
 * view with white text. Both views read their text from the list passed to the constructor.
 */
package com.cynebex.icomfort.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynebex.icomfort.root.R;

import java.util.List;

public class ThermostatSpinnerAdapter extends ArrayAdapter<String> {

    public LayoutInflater inflater;
    private Context context;
    private List<String> data;
    private int NUMBER_OF_ITEMS = 4;

    public ThermostatSpinnerAdapter(Context context,
                                    int textViewResourceId, List<String> objects,
                                    boolean shouldSetHold) {
        super(context, textViewResourceId, objects);
        this.context = context;
        data = objects;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new button layout is inflated on every call. Only its inner
        // TextView is returned, not the inflated root.
        convertView = inflater.inflate(R.layout.spinner_button, null);
        TextView txt = (TextView) convertView.findViewById(R.id.spinner_button_txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt.setGravity(Gravity.CENTER);
        txt.setText(data.get(position));
        return txt;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // setPadding takes pixels, so the drop-down container gets 10 px on each side, reapplied
        // for every row built.
        parent.setPadding(10, 10, 10, 10);
        // The superclass builds or recycles the row from textViewResourceId, so that resource must
        // be a TextView for this cast to hold.
        TextView txt = (TextView) super.getDropDownView(position, convertView, parent);
        txt.setTextColor(Color.WHITE);
        txt.setText(data.get(position));
        return txt;
    }

}
