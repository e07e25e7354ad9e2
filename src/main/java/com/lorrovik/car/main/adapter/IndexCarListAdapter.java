/*
 * Fills the home page car grid, one item_index_car cell per Car, showing a photo, the name, the
 * current price and the registration time. getView inflates a cell only when there is no recycled
 * view to reuse, keeps its four child views in a ViewHolder, and on every call rebinds them from
 * the Car at the requested position.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.image.AbImageLoader;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.main.model.Car;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @see 首页车辆格子（超值好车、精品车）
 * Keeps the caller's list itself. The photo box is width × height. Clicks are left to the grid's
 * OnItemClickListener.
 */
public class IndexCarListAdapter extends BaseAdapter {
    private Context context;
    private List<Car> list;
    private int width;
    private int height;

    /**
     * imageLoader, tag ("Affordable" or "Boutique") and isLocal are not needed to draw the cells.
     */
    public IndexCarListAdapter(Context context, List<Car> list, int width, int height,
                               AbImageLoader imageLoader, String tag, boolean isLocal) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    /**
     * isLocal: true when the rows came from the cache file. Cells look the same either way.
     */
    public void setIsLocal(boolean isLocal) {
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are just positions, so an item's id changes when items are inserted or removed ahead of
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView carPhoto;
        TextView carName;
        TextView carPrice;
        TextView boardTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index_car, parent, false);
            holder.carPhoto = (ImageView) convertView.findViewById(R.id.car_photo);
            holder.carName = (TextView) convertView.findViewById(R.id.car_name);
            holder.carPrice = (TextView) convertView.findViewById(R.id.car_price);
            holder.boardTime = (TextView) convertView.findViewById(R.id.car_board_time);
            // The photo box is set only when a cell is first inflated, and reused cells keep it.
            // The LayoutParams type assumes the photo's parent in item_index_car is a
            // LinearLayout.
            holder.carPhoto.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Car car = list.get(position);
        // Picasso shows car_default until the image arrives, then scales and center-crops it to
        // exactly width × height so it fills the box set above. A new load into a recycled
        // ImageView replaces that view's earlier request.
        Picasso.with(context).load(Constant.urlFillFEC(car.getCarImg())).placeholder(R.drawable.car_default)
                .resize(width, height).centerCrop().into(holder.carPhoto);
        holder.carName.setText(car.getCarName());
        // The raw getNowPrice value sits between a ¥ prefix and a 万 suffix, so 8.35 shows as
        // ¥8.35万. A null price prints as the text null.
        holder.carPrice.setText("¥" + car.getNowPrice() + "万");
        holder.boardTime.setText(car.getOnboardTime() + "上牌");
        return convertView;
    }
}
