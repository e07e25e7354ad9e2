/*
 * Binds sorted cities to rows with a letter header and answers letter-to-row lookups for fast
 * scrolling. getView shows a row's header only when the two SectionIndexer methods say this row is
 * the first with its initial.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrovik.car.R;
import com.lorrovik.car.main.model.City;

import java.util.List;

/**
 * @see 城市列表
 * The list must be sorted by initial. A row shows its letter above the name when the initial
 * differs from the row before. Sections are letters: getPositionForSection takes a letter's char
 * code ('A'..'Z', '#') and gives the first row with that initial, or -1; AbLetterFilterListView
 * jumps with it.
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<City> list;

    public CityListAdapter(Context context, List<City> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Copies the cities into the held list (the caller's list) and redraws.
     */
    public void updateListView(List<City> cities) {
        // cities must be a different list from the held one; if it were the same list, clear would
        // empty it before addAll ran.
        list.clear();
        list.addAll(cities);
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

    /**
     * Caches the two child views in the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView letter;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, parent, false);
            holder.letter = (TextView) convertView.findViewById(R.id.city_letter);
            holder.name = (TextView) convertView.findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        City city = list.get(position);
        // For the list [Beijing B, Baoding B, Chengdu C], row 1 maps to section 'B', whose first
        // row is 0, so row 1 hides its letter and row 0 shows it.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(city.getInitial());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(city.getCityname());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section labels are given; callers use only the char-code lookups below.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan, so binding each row can cost up to one full pass over the list.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getInitial().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the initial's char code, for example 'B' gives 66. Every initial
        // must be non-empty for charAt(0) to work.
        return list.get(position).getInitial().charAt(0);
    }
}
