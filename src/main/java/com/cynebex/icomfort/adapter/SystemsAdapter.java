package com.cynebex.icomfort.adapter;

import android.content.Context;

import com.cynebex.icomfort.model.HvacSystem;

import java.util.List;

/**
 * Binds HvacSystem items to one-line list rows showing their names.
 */
public class SystemsAdapter extends NamesAdapter<HvacSystem> {

    public SystemsAdapter(Context c, List<HvacSystem> dataList) {
        super(c, dataList);
    }

    @Override
    String getName(HvacSystem item) {
        return item.systemName;
    }
}
