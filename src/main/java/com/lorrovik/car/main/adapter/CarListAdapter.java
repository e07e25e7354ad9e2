/*
 * Feeds a ListView with one row per Car, showing the photo, name, registration time, mileage,
 * original and current price, and two flag labels. The constructor stores the caller's list by
 * reference, so clearItems, addItems and addMoreItems change that same list. None of them calls
 * notifyDataSetChanged, so the caller must call it afterwards. getView reuses rows through a
 * ViewHolder kept in the view tag, loads the photo with Picasso and opens CarDetailActivity when
 * the photo is tapped.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.image.AbImageLoader;
import com.andbase.library.view.listener.AbOnClickListener;
import com.andbase.library.view.sample.AbFilterImageView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.model.Car;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 车辆信息列表
 */
public class CarListAdapter  extends BaseAdapter {
	private List<Car> list = new ArrayList<Car>();
	private Context context;
	private int width;
	private int height;
	
	//图片加载类
	private AbImageLoader imageLoader = null;
	
	/**
	 * width and height are the pixel size given to every row's photo in getView.
	 */
	public CarListAdapter(Context context,List<Car> list,int width,int height) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.height = height;
		//获取实例
        imageLoader = AbImageLoader.getInstance(context);
	}
	
	/**
	 * Returning false tells the ListView not to assume every row is enabled; isEnabled is not
	 * overridden, so each row still reports itself enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
	    return false;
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
	
	
	/**
	 * A null argument leaves the list empty rather than failing.
	 */
	public void addItems(List<Car> items){
		list.clear();
		if(items!=null){
		   list.addAll(items);
		}
	}
	
	/**
	 * Appends a page of results; unlike addItems it hands items straight to addAll, so it must not
	 * be null.
	 */
	public void addMoreItems(List<Car> items){
		list.addAll(items);
	}

	static class ViewHolder {
		AbFilterImageView carPhoto;
		TextView price;
		TextView carName;
		TextView carIntro;
		TextView actualPrice;
		TextView isBoutiqueCar;
		TextView isValueCar;
	}


	/**
	 * Views are inflated only when no recycled row is given, and the strike-through, photo size
	 * and scale type are set once then. The code below runs on every call because a recycled row
	 * still shows the previous car's values.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_list_info, null);
			holder.carPhoto = (AbFilterImageView) convertView.findViewById(R.id.car_photo);
			holder.carName = (TextView) convertView.findViewById(R.id.car_name);
			holder.carIntro = (TextView) convertView.findViewById(R.id.car_intro);
			holder.actualPrice = (TextView) convertView.findViewById(R.id.car_actual_price);
			

			holder.isBoutiqueCar = (TextView) convertView.findViewById(R.id.lable_1);
			holder.isValueCar= (TextView) convertView.findViewById(R.id.lable_2);
			
			holder.price = (TextView) convertView.findViewById(R.id.car_price);
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The photo box takes the constructor's width and height and is centred; FIT_XY then
			// stretches the 300x300 Picasso image to fill it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.carPhoto.setLayoutParams(params);
            holder.carPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Car car = list.get(position);
        
        holder.price.setText("¥"+car.getOrgPrice()+"万");
        holder.actualPrice.setText("¥"+car.getNowPrice()+"万");
        // Both prices must parse as doubles, or parseDouble throws. The crossed-out original price
        // shows only when it is higher: 12.5 and 10.8 shows both, while 10.8 and 10.8 hides it.
        if(Double.parseDouble(car.getOrgPrice()) <= Double.parseDouble(car.getNowPrice())){
        	holder.price.setVisibility(View.GONE);
        }else{
        	holder.price.setVisibility(View.VISIBLE);
        }
        
        
        // Both labels are hidden on every bind so a recycled row cannot keep a label from another
        // car; INVISIBLE keeps their space in the layout.
        holder.isBoutiqueCar.setVisibility(View.INVISIBLE);
        holder.isValueCar.setVisibility(View.INVISIBLE);
        // The value-car flag is read only when the boutique flag is non-null.
        if(car.getIs_boutiqueCar() != null){
            if(car.getIs_boutiqueCar()){
            	holder.isBoutiqueCar.setVisibility(View.VISIBLE);
            }
            if(car.getIs_valueCar()){
            	holder.isValueCar.setVisibility(View.VISIBLE);
            }
        }
        
        
        // Clearing first keeps a recycled row from briefly showing the previous car's photo before
        // the placeholder appears.
        holder.carPhoto.setImageBitmap(null);
        Picasso.with(context).load(Constant.urlFillFEC(car.getCarImg())).placeholder(R.drawable.car_default).resize(300,300).into(holder.carPhoto);
        
        holder.carName.setText(car.getCarName());
        holder.carIntro.setText(car.getOnboardTime()+"上牌   "+car.getDistance()+"万公里");
        
        //设置监听器
        holder.carPhoto.setOnClickListener(new AbOnClickListener(){
			@Override
			public void onClick(View v) {
				// The car is looked up again by position when the photo is tapped. A new listener
				// is set on every bind, so the position always belongs to the row's current item.
				Car car = list.get(position);
				Intent intent = new Intent(context, CarDetailActivity.class);
				intent.putExtra("car", car);
				intent.putExtra("carId", car.getId());
				context.startActivity(intent);
			}
        });
		return convertView;
	}



}
