/*
 * Binds News items to item_news rows for the news list, each with a title, a summary, a time and a
 * thumbnail. A new row caches its four views in a ViewHolder, and recycled rows are rebound from
 * the News at the given position.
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
import com.lorrovik.car.main.model.News;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @see 行业资讯列表
 * Keeps the caller's list itself; the caller changes it and calls notifyDataSetChanged.
 */
public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private List<News> list;

    public NewsListAdapter(Context context, List<News> list) {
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
        // The id is the position, so it is not stable across inserts or removals.
        return position;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView summary;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.news_image);
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.summary = (TextView) convertView.findViewById(R.id.news_summary);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every view is set on each call, so a recycled row never keeps content from the item it
        // showed before.
        News news = list.get(position);
        holder.title.setText(news.getTitle());
        holder.summary.setText(news.getSummary());
        holder.time.setText(news.getTime());
        // The thumbnail is resized and center-cropped to a fixed 300 × 210 pixels whatever the
        // ImageView's layout size, with picture_default shown while it loads.
        Picasso.with(context).load(Constant.urlFillFEC(news.getImage())).placeholder(R.drawable.picture_default)
                .resize(300, 210).centerCrop().into(holder.image);
        return convertView;
    }
}
