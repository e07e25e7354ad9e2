/*
 * Shows quality inspection requests, one item_quality row per Quality, with its brand, city,
 * registration time, phone and request time. A row is inflated once and its five TextViews are
 * held in a ViewHolder, which getView rebinds from the list on every call.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrovik.car.R;
import com.lorrovik.car.main.model.Quality;

import java.util.List;

/**
 * @see 质检申请列表
 * Keeps the caller's list itself; the caller changes it and calls notifyDataSetChanged.
 */
public class QualityListAdapter extends BaseAdapter {
    private Context context;
    private List<Quality> list;

    public QualityListAdapter(Context context, List<Quality> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView brand;
        TextView city;
        TextView onTime;
        TextView tel;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
            holder.brand = (TextView) convertView.findViewById(R.id.quality_brand);
            holder.city = (TextView) convertView.findViewById(R.id.quality_city);
            holder.onTime = (TextView) convertView.findViewById(R.id.quality_on_time);
            holder.tel = (TextView) convertView.findViewById(R.id.quality_tel);
            holder.time = (TextView) convertView.findViewById(R.id.quality_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must be below list.size(). The view learns that the list has shrunk only after
        // notifyDataSetChanged.
        Quality quality = list.get(position);
        holder.brand.setText(quality.getBrand());
        // Every field except brand gets a fixed label prefix. Values are concatenated as they are,
        // so a null field shows the text null after its label.
        holder.city.setText("所在城市：" + quality.getCity());
        holder.onTime.setText("上牌时间：" + quality.getOn_time());
        holder.tel.setText("联系电话：" + quality.getTel());
        holder.time.setText("申请时间：" + quality.getTime());
        return convertView;
    }
}
