/*
 * Feeds a ListView of saved cars, one row per Car, showing the photo, name, registration month,
 * mileage and prices. It follows CarListAdapter's pattern. The constructor's list is held by
 * reference, the item methods change it without calling notifyDataSetChanged, and getView reuses
 * rows through a ViewHolder in the view tag. The rows add no click handling of their own.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.image.AbImageLoader;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.main.model.Car;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 收藏车辆信息列表
 */
public class FavCarListAdapter  extends BaseAdapter {
	private List<Car> list = new ArrayList<Car>();
	private Context context;
	
	//图片加载类
	private AbImageLoader imageLoader = null;
	
	public FavCarListAdapter(Context context,List<Car> list) {
		this.context = context;
		this.list = list;
		//获取实例
        imageLoader = AbImageLoader.getInstance(context);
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
	
	
	public void clearItems(){
		list.clear();
	}
	
	
	public void addItems(List<Car> items){
		list.clear();
		if(items!=null){
		   list.addAll(items);
		}
	}
	
	/**
	 * Appends a page of results; items must not be null, unlike in addItems.
	 */
	public void addMoreItems(List<Car> items){
		list.addAll(items);
	}

	static class ViewHolder {
		ImageView carPhoto;
		TextView price;
		TextView carName;
		TextView carIntro;
		TextView actualPrice;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fav_car_info, null);
			holder.carPhoto = (ImageView) convertView.findViewById(R.id.car_photo);
			holder.carName = (TextView) convertView.findViewById(R.id.car_name);
			holder.carIntro = (TextView) convertView.findViewById(R.id.car_intro);
			holder.actualPrice = (TextView) convertView.findViewById(R.id.car_actual_price);
			holder.price = (TextView) convertView.findViewById(R.id.car_price);
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Keeps the photo from taking focus so that taps reach the list row.
		holder.carPhoto.setFocusable(false);
		
		Car car = list.get(position);
        holder.price.setText("¥"+car.getOrgPrice()+"万");
        holder.actualPrice.setText("¥"+car.getNowPrice()+"万");
        
        // Both prices must parse as doubles. The struck-through original price shows only when it
        // is higher than the current one.
        if(Double.parseDouble(car.getOrgPrice()) <= Double.parseDouble(car.getNowPrice())){
        	holder.price.setVisibility(View.GONE);
        }else{
        	holder.price.setVisibility(View.VISIBLE);
        }
        
        
        String path =Constant.urlFillFEC(car.getCarImg());
        // Clearing before the Picasso load keeps a recycled row from showing another car's photo.
        // Picasso resizes the image to 400x266.
        holder.carPhoto.setImageBitmap(null);
        Picasso.with(context).load(path).placeholder(R.drawable.car_default).resize(400,266).into(holder.carPhoto);
        
        holder.carName.setText(car.getCarName());
        // getOnboardTime must be non-null. A dash-separated value is rewritten: "2015-06" splits
        // into ["2015","06"] and gives 2015年06月上牌. A value with no dash is shown as given,
        // followed by 上牌.
        String[] boardTimes = car.getOnboardTime().split("-");
        if(boardTimes.length > 1){
            holder.carIntro.setText(boardTimes[0]+"年"+boardTimes[1]+"月上牌 "+car.getDistance()+"万里");
        }else{
        	holder.carIntro.setText(car.getOnboardTime()+" 上牌 "+car.getDistance()+"万里");
        }
        
		return convertView;
	}



}
