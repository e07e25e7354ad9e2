/*
 * Builds the menu items from a list of Menu objects. Each item's name becomes its label, its
 * picture name picks one of five bundled icons, and its id decides what a tap on the icon does.
 * Every tap is sent to the host activity through a cast, so the context must be a MainActivity.
 * setData swaps the list without calling notifyDataSetChanged.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.andbase.library.image.AbImageLoader;
import com.andbase.library.view.listener.AbOnClickListener;
import com.andbase.library.view.sample.AbFilterImageView;
import com.lorrovik.car.R;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.model.Menu;

import java.util.List;

public class IndexMenuAdapter extends BaseAdapter{
	private Context context;
	private List<Menu> data;
	private AbImageLoader imageLoader = null;

	/**
	 * This constructor leaves data null, so setData must be called before the adapter is used, or
	 * getCount fails.
	 */
	public IndexMenuAdapter(Context mContext) {
		context = mContext;
	}

	public IndexMenuAdapter(Context context, List<Menu> data) {
		this.context = context;
		this.data = data;

		imageLoader = AbImageLoader.getInstance(context);
	}

	// 获取该Adapter的菜单列表
	public List<Menu> getData() {
		return data;
	}

	// 设置该Adapter的菜单列表
	public void setData(List<Menu> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates only when no recycled view is given; the ViewHolder in the tag saves
			// repeated findViewById calls.
			convertView = View.inflate(context, R.layout.item_index_menu, null);
			holder = new ViewHolder();
			holder.menuIcon = (AbFilterImageView) convertView.findViewById(R.id.menu_icon);
			holder.menuText = (TextView) convertView.findViewById(R.id.menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//设置布局
		Menu menu = data.get(position);
		holder.menuText.setText(menu.getName());
		
		//设置图标
		int id = -1;
		// getPicture must be non-null. Names menu1 to menu5 map to drawables menu_1 to menu_5, and
		// any other name leaves id at -1.
		if(menu.getPicture().equals("menu1")){
			id = R.drawable.menu_1;
		}else if(menu.getPicture().equals("menu2")){
			id = R.drawable.menu_2;
		}else if(menu.getPicture().equals("menu3")){
			id = R.drawable.menu_3;
		}else if(menu.getPicture().equals("menu4")){
			id = R.drawable.menu_4;
		}else if(menu.getPicture().equals("menu5")){
			id = R.drawable.menu_5;
		}
		holder.menuIcon.setImageResource(id);
		
		//设置监听器
		if(menu.getId() == 2){
			holder.menuIcon.setOnClickListener(new AbOnClickListener(){
				@Override
				public void onClick(View view) {
					((MainActivity)context).selectPager(2);
				}
			});
		}else if(menu.getId() == 3){
			holder.menuIcon.setOnClickListener(new AbOnClickListener(){
				@Override
				public void onClick(View view) {
					((MainActivity)context).selectPager(3);
				}
			});
		}else if(menu.getId() == 4){
			holder.menuIcon.setOnClickListener(new AbOnClickListener(){
				@Override
				public void onClick(View view) {
					((MainActivity)context).toRepairActivity();
				}
			});
		}else if(menu.getId() == 5){
			holder.menuIcon.setOnClickListener(new AbOnClickListener(){
				@Override
				public void onClick(View view) {
					((MainActivity)context).toNewsActivity();
				}
			});
		}else{
			holder.menuIcon.setOnClickListener(new AbOnClickListener(){
				@Override
				public void onClick(View view) {
					((MainActivity)context).toBankActivity();
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		AbFilterImageView menuIcon;
		TextView menuText;
	}

}
