/*
 * Feeds the purchase-request list with one text-only row per CarNeed: car name, years of use,
 * budget, place of registration and planned purchase time. A missing value shows "--" instead of a
 * blank. The list is held by reference and changed in place by the item methods, which leave
 * notifyDataSetChanged to the caller.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.andbase.library.image.AbImageLoader;
import com.andbase.library.util.AbStrUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.main.model.CarNeed;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 购车需求列表
 */
public class RequireListAdapter  extends BaseAdapter {
	private List<CarNeed> list = new ArrayList<CarNeed>();
	private Context context;
	
	//图片加载类
	private AbImageLoader imageLoader = null;
	
	
	public RequireListAdapter(Context context,List<CarNeed> list) {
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
	
	
	public void addItems(List<CarNeed> items){
		list.clear();
		if(items!=null){
		   list.addAll(items);
		}
	}
	
	/**
	 * Appends a page of requests; items must not be null, unlike in addItems.
	 */
	public void addMoreItems(List<CarNeed> items){
		list.addAll(items);
	}

	static class ViewHolder {
		TextView requireName;
		TextView requirePrice;
		TextView requireAge;
		TextView requireCity;
		TextView requireTime;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when nothing is recycled. Every text view is set on each bind, so a
		// recycled row needs no separate reset.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_require_info, null);
			
			holder.requireName = (TextView) convertView.findViewById(R.id.require_name);
			holder.requirePrice = (TextView) convertView.findViewById(R.id.require_price);
			holder.requireAge = (TextView) convertView.findViewById(R.id.require_age);
			holder.requireCity = (TextView) convertView.findViewById(R.id.require_brand);
			holder.requireTime = (TextView) convertView.findViewById(R.id.require_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CarNeed car = list.get(position);
		
		
		holder.requireName.setText(car.getCarName()+" ");
		
		//设置年限
		int age = car.getAges();
        // An age of 0 counts as missing and shows "--", while 3 shows 使用年限：3年.
        holder.requireAge.setText("使用年限："+(age == 0?"--":(String.valueOf(age)+"年")));
        
        //设置价格区间
        if(AbStrUtil.isEmpty(car.getPriceRange())){
           holder.requirePrice.setText("预算：-- 万");
        }else{
           holder.requirePrice.setText("预算："+car.getPriceRange()+"万");
        }
        
        //设置城市
        if(AbStrUtil.isEmpty(car.getLocation())){
           holder.requireCity.setText("期望上牌地："+"-- ");
        }else{
           holder.requireCity.setText("期望上牌地："+car.getLocation());
        }
        
        //设置时间
        if(AbStrUtil.isEmpty(car.getPlanTime())){
           holder.requireTime.setText("计划购买时间："+"-- ");
        }else{
           holder.requireTime.setText("计划购买时间："+car.getPlanTime());
        }
        
		return convertView;
	}




}
