/*
 * Shows AbSampleItem texts as a single-choice grid in which the index held in checked decides each
 * cell's colors. getView colors each cell and installs its click listener. A click updates
 * checked, calls notifyDataSetChanged so every cell repaints, and then reports the change to the
 * optional AbOnCheckedChangedListener.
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
 * @see 单选的文字格子
 * One cell is checked, item 0 at first. A tap on another cell fires onCheckedChanged(old, false)
 * and then (new, true); a tap on the checked cell does nothing. setChedcked fires nothing.
 */
public class SampleTextCheckedAdapter extends BaseAdapter {
    private Context context;
    private List<AbSampleItem> list;
    private AbOnCheckedChangedListener listener;
    /**
     * An index into list with no bounds check. A value outside 0..size-1 matches no position, so
     * every cell is drawn unchecked.
     */
    private int checked = 0;

    public SampleTextCheckedAdapter(Context context, List<AbSampleItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnCheckedChangedListener(AbOnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the cell at position without calling the listener; the caller notifies.
     */
    public void setChedcked(int position) {
        checked = position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_text, parent, false);
        }
        TextView text = (TextView) convertView;
        text.setText(list.get(position).getText());
        // 选中的格子蓝底白字
        if (position == checked) {
            text.setBackgroundResource(R.color.colorPrimary);
            text.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            text.setBackgroundResource(R.color.bg_page);
            text.setTextColor(context.getResources().getColor(R.color.text_main));
        }
        // The listener is replaced on every bind, so a recycled cell always reports the position
        // it now shows. Because the TextView itself is now clickable and consumes the tap, the
        // grid's OnItemClickListener does not fire for these cells.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == checked) {
                    return;
                }
                int old = checked;
                // checked changes before the repaint and before the callbacks, so a listener that
                // reads the adapter already sees the new choice. For example, with 0 checked, a
                // tap on 2 sets checked to 2 and then reports (0, false) and (2, true).
                checked = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCheckedChanged(old, false);
                    listener.onCheckedChanged(position, true);
                }
            }
        });
        return convertView;
    }
}
