package com.cynebex.icomfort.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.root.R;

import java.util.List;

/**
 * Binds Thermostat items (the zones of one system) to one-line list rows showing their names.
 */
public class ZonesAdapter extends BaseAdapter {

    private Context mContext;
    private ViewHolder data = new ViewHolder();
    public List<Thermostat> dataList = null;

    public ZonesAdapter(Context c, List<Thermostat> dataList) {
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
            convertView = data.inflater.inflate(R.layout.zone_list_item, null);
            holder = new ViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.zone_list_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textview.setText(dataList.get(position).getZoneName());

        return convertView;
    }

}
