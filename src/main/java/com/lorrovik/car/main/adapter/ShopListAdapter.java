/*
 * Binds Shop records to item_shop rows with a photo, the store name, the address, a certified
 * badge, the sales count and the score. getView inflates a row once, keeps its six views in a
 * ViewHolder, and rewrites every view from the Shop at the position on each call, so recycled rows
 * carry nothing over.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.main.model.Shop;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @see 店铺列表
 * Keeps the caller's list itself; the caller changes it and calls notifyDataSetChanged. Clicks are
 * left to the list's OnItemClickListener.
 */
public class ShopListAdapter extends BaseAdapter {
    private Context context;
    private List<Shop> list;

    public ShopListAdapter(Context context, List<Shop> list) {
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
        ImageView photo;
        TextView name;
        TextView certified;
        TextView address;
        TextView sales;
        TextView score;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.shop_photo);
            holder.name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.certified = (TextView) convertView.findViewById(R.id.shop_certified);
            holder.address = (TextView) convertView.findViewById(R.id.shop_address);
            holder.sales = (TextView) convertView.findViewById(R.id.shop_sales);
            holder.score = (TextView) convertView.findViewById(R.id.shop_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Shop shop = list.get(position);
        holder.name.setText(shop.getStoreName());
        holder.address.setText(shop.getAddress());
        // 认证车商才显示标记；复用的行两种情况都要设
        holder.certified.setVisibility(Boolean.TRUE.equals(shop.getCertified()) ? View.VISIBLE : View.GONE);
        // sales and score may be null. A missing sales count shows 0 and a missing score shows a
        // dash, while a score of 4.5 shows as 4.5 after its label.
        holder.sales.setText("销量：" + (shop.getSales() == null ? 0 : shop.getSales()));
        holder.score.setText("评分：" + (shop.getScore() == null ? "-" : String.valueOf(shop.getScore())));
        // The photo uses the car_default placeholder and the same fixed 300 × 210 center crop as
        // the news thumbnails.
        Picasso.with(context).load(Constant.urlFillFEC(shop.getStoreImg())).placeholder(R.drawable.car_default)
                .resize(300, 210).centerCrop().into(holder.photo);
        return convertView;
    }
}
