/*
 * Binds AbSampleItem text into cells inflated from the layout chosen at construction. The default
 * is item_grid_text, and a subclass can pass another single-TextView layout to the protected
 * constructor. Each getView call only sets the text of a new or recycled cell.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.andbase.library.app.model.AbSampleItem;
import com.lorrovik.car.R;

import java.util.List;

/**
 * @see 网格里的文字格子
 * Cells only show the text; clicks are left to the grid's OnItemClickListener.
 */
public class SampleTextAdapter extends BaseAdapter {
    private Context context;
    private List<AbSampleItem> list;
    /** 单元格布局，根是 TextView */
    private int layout;

    public SampleTextAdapter(Context context, List<AbSampleItem> list) {
        this(context, list, R.layout.item_grid_text);
    }

    /**
     * Protected, so only subclasses such as ListSampleTextAdapter choose a layout. The layout's
     * root must be a TextView, or the cast in getView fails.
     */
    protected SampleTextAdapter(Context context, List<AbSampleItem> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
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
            // Recycled cells are reused without checks, which works because every cell comes from
            // the same layout.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getText());
        return convertView;
    }
}
