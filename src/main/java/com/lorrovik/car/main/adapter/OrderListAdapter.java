/*
 * Feeds the order list with one row per OrderMultiDTO: status text, car name, registration date,
 * mileage, shop, order time, total price, deposit and photo. The context must be an
 * OrderListActivity, because both the constructor and the pay button cast it to that type. The
 * list is held by reference and changed in place by the item methods, which leave
 * notifyDataSetChanged to the caller. Tapping the pay button calls OrderListActivity.clickPay, and
 * tapping the photo opens CarDetailActivity with the order's car id.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.image.AbImageLoader;
import com.andbase.library.util.AbDateUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.OrderListActivity;
import com.lorrovik.car.main.model.OrderMultiDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 订单信息列表
 */
public class OrderListAdapter  extends BaseAdapter {
	private List<OrderMultiDTO> list = new ArrayList<OrderMultiDTO>();
	private Context context;
	
	//图片加载类
	private AbImageLoader imageLoader = null;
	AbHttpUtil httpUtil =null;
	MyApplication application=null;
	

	
	public OrderListAdapter(Context context,List<OrderMultiDTO> list) {
		this.context = context;
		this.list = list;
		imageLoader=AbImageLoader.getInstance(context);
		httpUtil = AbHttpUtil.getInstance(context);
		// The cast throws ClassCastException if the adapter is built with any other kind of
		// context.
		application = (MyApplication)((OrderListActivity)context).getApplication();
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
	
	
	public void addItems(List<OrderMultiDTO> items){
		list.clear();
		if(items!=null){
		   list.addAll(items);
		}
	}
	
	/**
	 * Appends a page of orders; items must not be null, unlike in addItems.
	 */
	public void addMoreItems(List<OrderMultiDTO> items){
		list.addAll(items);
	}

	static class ViewHolder {
		TextView order_status;
		TextView car_name;
		TextView car_intro;
		TextView order_shop;
		TextView order_time;
		TextView order_car_price;
		TextView  order_bargain;
		TextView order_desc;
		Button okButton;
		Button cancelButton;
		ImageView order_image;
	}


	/**
	 * Row views are inflated only when nothing is recycled, and the ViewHolder in the tag keeps
	 * the views found then.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_info, null);
			
			holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			holder.order_desc = (TextView) convertView.findViewById(R.id.order_desc);
		
			holder.car_name = (TextView) convertView.findViewById(R.id.car_name);
			holder.car_intro = (TextView) convertView.findViewById(R.id.car_intro);
			holder.order_shop = (TextView) convertView.findViewById(R.id.order_shop);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.order_car_price= (TextView) convertView.findViewById(R.id.order_car_price);
			holder.order_bargain = (TextView) convertView.findViewById(R.id.order_bargain);
			
			holder.order_image = (ImageView) convertView.findViewById(R.id.order_image);

			holder.okButton= (Button) convertView.findViewById(R.id.okBtn);
			holder.cancelButton = (Button) convertView.findViewById(R.id.cancelBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final OrderMultiDTO order = list.get(position);
		// Buttons are focusable by default, and a focusable child stops the ListView from
		// receiving item clicks for the row. Clearing the flag keeps both the row and the buttons
		// clickable.
		holder.okButton.setFocusable(false);
		holder.cancelButton.setFocusable(false);
		// The buttons, description and status are reset on every bind because a recycled row still
		// holds the previous order's values. Only state 6 shows the pay button again, and the
		// cancel button is never shown.
		holder.okButton.setVisibility(View.GONE);
		holder.cancelButton.setVisibility(View.GONE);
		holder.order_desc.setText("");
		holder.order_status.setText("");
		// Only codes 1 to 6 and 11 set a status label. Any other code leaves it empty.
		int state=order.getOrder_state();
		Log.e("OrderListAdapter", ""+state);
		if(state==1){
			holder.order_status.setText("等待商户确认");		
		}else if(state==2){
			holder.order_status.setText("确认支付");
		}else if(state==3){
			holder.order_status.setText("正在交易");
		}else if(state==4){
			holder.order_status.setText("订单完成");
		}else if(state==5){
			holder.order_status.setText("订单取消");
		}else if(state==6){
			holder.order_status.setText("等待付款");
            holder.okButton.setVisibility(View.VISIBLE);
		}else if(state==11){
			holder.order_status.setText("完成交易");
			holder.okButton.setVisibility(View.GONE);
		}
        
        
         
        holder.car_name.setText(String.valueOf(order.getS_name()));
        // on_time is formatted by AbDateUtil with the pattern yyyy年MM月, then joined with the
        // mileage in units of 万公里.
        holder.car_intro.setText(AbDateUtil.getStringByFormat(order.getOn_time(), "yyyy年MM月") + "上牌   "+order.getDistance()+"万公里");
        holder.order_shop.setText(String.valueOf(order.getSnickname()));
        holder.order_time.setText(order.getS_ordertime());
        
        holder.order_car_price.setText("总价："+order.getAllprice()+"万元");
        holder.order_bargain.setText("(定金:¥"+order.getPrice()+")");
        
        // The listener captures the order from this bind, so a tap pays for the order the row
        // shows now.
        holder.okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((OrderListActivity)context).clickPay(order);
			}
        });

        // Clearing the image keeps a recycled row from showing another order's photo while Picasso
        // loads a 400x266 copy.
        holder.order_image.setImageBitmap(null);
        
        Picasso.with(context).load(Constant.urlFillFEC(order.getPath())).placeholder(R.drawable.car_default).resize(400,266).into(holder.order_image);
		holder.order_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The order is looked up by position when the photo is tapped, and only carId is
				// sent, not the whole object.
				OrderMultiDTO order = list.get(position);
				Intent intent = new Intent(context, CarDetailActivity.class);
				intent.putExtra("carId", order.getCar_id());
				context.startActivity(intent);
			}	 
        });
		return convertView;
	}

}
