/*
 * Feeds the search history grid: each QueryText becomes one item_grid_text cell showing its text.
 * removeAll empties the list and refreshes the grid straight away.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrovik.car.R;
import com.lorrovik.car.main.model.QueryText;

import java.util.List;

/**
 * @see 搜索历史
 * Keeps the caller's list itself, so removeAll empties that list too. Clicks are left to the
 * grid's OnItemClickListener.
 */
public class QueryTextAdapter extends BaseAdapter {
    private Context context;
    private List<QueryText> list;

    public QueryTextAdapter(Context context, List<QueryText> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * After the clear, getCount returns 0 on the next layout. Only the in-memory list changes
     * here; no database row is touched.
     */
    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast below assumes item_grid_text's root is itself a TextView. No holder is
            // needed because the cell has no children to look up.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_text, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getText());
        return convertView;
    }
}
