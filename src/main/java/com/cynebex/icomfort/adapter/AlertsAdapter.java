/*
 * Turns a list of Alert objects into two-line rows for an Android list view. getView inflates a
 * row only when the list offers no recycled view, and caches that row's two TextViews in a
 * ViewHolder stored as the view's tag. The first line is labelled by alarm type, and the second
 * shows the alert's description.
 */
package com.cynebex.icomfort.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.root.R;

import java.util.List;

public class AlertsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This holder only carries the LayoutInflater fetched in the constructor; each inflated row
     * gets its own separate ViewHolder.
     */
    private ViewHolder data = new ViewHolder();
    public List<Alert> dataList = null;

    public AlertsAdapter(Context c, List<Alert> dataList) {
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

        // A null convertView means nothing can be recycled, so a new row is built and tagged; a
        // recycled row already carries its holder in the tag.
        if (convertView == null) {
            convertView = data.inflater.inflate(R.layout.alert_list_item, null);
            holder = new ViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.alert_list_item_txt1);
            holder.textview2 = (TextView) convertView.findViewById(R.id.alert_list_item_txt2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Alert alert = dataList.get(position);
        // alarmType must be non-null here. "Critical" and "Moderate", in any letter case, get the
        // "Alert ID" label, and every other type gets "Reminder ID".
        if (alert.alarmType.equalsIgnoreCase("Critical") || alert.alarmType.equalsIgnoreCase("Moderate")) {
            holder.textview.setText("Alert ID: " + alert.alarmNbr);
        } else {
            holder.textview.setText("Reminder ID: " + alert.alarmNbr);
        }
        holder.textview2.setText(alert.alarmDescription);

        return convertView;
    }

}
