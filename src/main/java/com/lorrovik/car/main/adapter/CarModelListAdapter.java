/*
 * Shows a list of car models as single-text rows, one vehicle name per row.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrovik.car.R;
import com.lorrovik.car.main.model.CarModel;

import java.util.List;

/**
 * @see 车型列表
 * Keeps the caller's list itself; the caller changes it and calls notifyDataSetChanged.
 */
public class CarModelListAdapter extends BaseAdapter {
    private Context context;
    private List<CarModel> list;

    public CarModelListAdapter(Context context, List<CarModel> list) {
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
        // Ids are list positions, so they change whenever the caller reorders or removes items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The row layout's root must be the TextView that the
        // cast below expects.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_text, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getVehicle_name());
        return convertView;
    }
}
