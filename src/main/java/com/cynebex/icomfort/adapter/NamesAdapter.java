/*
 * Adapts a list to rows of the name_list_item layout, each showing in its one TextView the text
 * that a subclass's getName gives for the item. A row is inflated only when no recycled view is
 * passed in; the new row keeps its ViewHolder as its tag, so a recycled row reuses its TextView
 * without another lookup.
 */
package com.cynebex.icomfort.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynebex.icomfort.root.R;

import java.util.List;

/**
 * Binds items to one-line list rows showing their names; the subclasses tell the name.
 */
abstract class NamesAdapter<T> extends BaseAdapter {

    private Context mContext;
    /**
     * Holds only the inflater; each row gets its own holder.
     */
    private ViewHolder data = new ViewHolder();
    /**
     * Read directly by getCount and getView, so it must not be null.
     */
    public List<T> dataList = null;

    NamesAdapter(Context c, List<T> dataList) {
        mContext = c;
        this.dataList = dataList;
        data.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    abstract String getName(T item);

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
            convertView = data.inflater.inflate(R.layout.name_list_item, null);
            holder = new ViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.name_list_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textview.setText(getName(dataList.get(position)));

        return convertView;
    }

}
