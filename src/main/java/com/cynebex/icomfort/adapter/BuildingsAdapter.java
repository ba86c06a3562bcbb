package com.cynebex.icomfort.adapter;

import android.content.Context;

import com.cynebex.icomfort.model.Building;

import java.util.List;

/**
 * Binds Building items to one-line list rows showing their names.
 */
public class BuildingsAdapter extends NamesAdapter<Building> {

    public BuildingsAdapter(Context c, List<Building> dataList) {
        super(c, dataList);
    }

    @Override
    String getName(Building item) {
        return item.buildingName;
    }
}
