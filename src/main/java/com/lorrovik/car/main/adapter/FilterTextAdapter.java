/*
 * Shows the chosen filter conditions as tappable chips and reports each tap to a listener, which
 * may call removeItem to drop that chip.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.view.listener.AbOnCheckedChangedListener;
import com.lorrovik.car.R;

import java.util.List;

/**
 * @see 已选筛选条件
 * A tap on a chip calls onCheckedChanged(position, true); the listener decides whether to remove
 * it. Keeps the caller's list itself, so removeItem changes that list too.
 */
public class FilterTextAdapter extends BaseAdapter {
    private Context context;
    private List<AbSampleItem> list;
    /**
     * Optional; while it is null, tapping a chip does nothing.
     */
    private AbOnCheckedChangedListener listener;

    public FilterTextAdapter(Context context, List<AbSampleItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnCheckedChangedListener(AbOnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the chip from the caller's list and redraws. Every later chip moves down one
     * position, and the rebind picks up the new positions.
     */
    public void removeItem(int position) {
        list.remove(position);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(list.get(position).getText());
        // A new listener is made on each bind with the current position, so after a removal the
        // listener receives the shifted index, not the old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The second argument is always true, so only the position tells the listener
                    // which chip was tapped.
                    listener.onCheckedChanged(position, true);
                }
            }
        });
        return convertView;
    }
}
