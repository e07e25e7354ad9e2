/*
 * Fills a grid of hot cities with one text cell each; tapping a cell ends the city picker with
 * that city as its result.
 */
package com.lorrovik.car.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrovik.car.R;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.model.City;

import java.util.List;

/**
 * @see 热门城市
 * context must be the CityListActivity: a tap on a city returns it as the picker's list does
 * (RESULT_OK with "CITY_ID" as a String and "CITY_NAME") and finishes the Activity.
 */
public class CityGridAdapter extends BaseAdapter {
    private Context context;
    private List<City> list;

    public CityGridAdapter(Context context, List<City> list) {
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

    /**
     * position is final so the click listener can read it. The listener is set again on every
     * bind, so a recycled cell always picks the city it currently shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_text, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getCityname());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                City city = list.get(position);
                CityListActivity activity = (CityListActivity) context;
                // The result reuses the Intent that started the picker, so any extras the caller
                // put in travel back along with CITY_ID and CITY_NAME.
                Intent intent = activity.getIntent();
                // The id goes out as a String, so the receiver must read it with getStringExtra,
                // not getIntExtra.
                intent.putExtra("CITY_ID", String.valueOf(city.getCityid()));
                intent.putExtra("CITY_NAME", city.getCityname());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.hideKeyBoard(v);
                activity.finish();
            }
        });
        return convertView;
    }
}
