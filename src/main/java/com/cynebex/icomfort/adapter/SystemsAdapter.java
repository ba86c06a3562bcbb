package com.cynebex.icomfort.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.root.R;

import java.util.List;

/**
 * Binds HvacSystem items to one-line list rows showing their names.
 */
public class SystemsAdapter extends BaseAdapter {

    private Context mContext;
    private ViewHolder data = new ViewHolder();
    public List<HvacSystem> dataList = null;

    public SystemsAdapter(Context c, List<HvacSystem> dataList) {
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
            convertView = data.inflater.inflate(R.layout.system_list_item, null);
            holder = new ViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.system_list_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textview.setText(dataList.get(position).systemName);

        return convertView;
    }

}
