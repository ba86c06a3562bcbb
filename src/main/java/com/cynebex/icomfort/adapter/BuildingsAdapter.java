package com.cynebex.icomfort.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynebex.icomfort.model.Building;
import com.cynebex.icomfort.root.R;

import java.util.List;

/**
 * Binds Building items to one-line list rows showing their names.
 */
public class BuildingsAdapter extends BaseAdapter {

    private Context mContext;
    private ViewHolder data = new ViewHolder();
    public List<Building> dataList = null;

    public BuildingsAdapter(Context c, List<Building> dataList) {
        mContext = c;
        this.dataList = dataList;
        data.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = data.inflater.inflate(R.layout.building_list_item, null);
            holder = new ViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.building_list_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textview.setText(dataList.get(position).buildingName);

        return convertView;
    }

}
