/*
 * Reuses SampleTextAdapter's binding and only passes item_list_text as the row layout. That
 * layout's root must be a TextView because the parent class casts the inflated view.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;

import com.andbase.library.app.model.AbSampleItem;
import com.lorrovik.car.R;

import java.util.List;

/**
 * @see 下拉面板里的文字列表（排序等）
 * The same as SampleTextAdapter with list rows: each row is a TextView with id R.id.text showing
 * the item's text.
 */
public class ListSampleTextAdapter extends SampleTextAdapter {

    public ListSampleTextAdapter(Context context, List<AbSampleItem> list) {
        super(context, list, R.layout.item_list_text);
    }
}
