package com.cynebex.icomfort.adapter;

import android.content.Context;

import com.cynebex.icomfort.model.Thermostat;

import java.util.List;

/**
 * Binds Thermostat items (the zones of one system) to one-line list rows showing their names.
 */
public class ZonesAdapter extends NamesAdapter<Thermostat> {

    public ZonesAdapter(Context c, List<Thermostat> dataList) {
        super(c, dataList);
    }

    @Override
    String getName(Thermostat item) {
        return item.getZoneName();
    }
}
