/*
 * Hosts the buy tab: two child list fragments, one for cars and one for shops, share one container
 * and only one is shown at a time. onCreateView finds or creates the pair, then initUI wires the
 * city label and three buttons to onClick. The tab buttons and selectTag restyle both buttons,
 * close the lists' popups and call showFragment, which records position and swaps visibility in a
 * transaction. The search button later reads that position to choose which list runs the search.
 * onResume writes the current city name into the label.
 */
package com.lorrovik.car.main.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.MainActivity;

/**
 * 买车页面，包含车辆列表和店面列表
 * 
 *
 */
public class BuyCarFragment extends AbBaseFragment implements
		View.OnClickListener {
	MainActivity activity = null;
	View view = null;
	private BuyCarFragment buyCarFragment;

	public CarListFragment carListFragment = null;
	public ShopListFragment shopListFragment = null;
	private IndexFragment2 indexFragment;

	// 切换fragment
	private FragmentTransaction fragmentTransaction = null;
	private FragmentManager mFragmentManager;
	/**
	 * Starts at 0 to match the car list being the one shown after the first transaction in
	 * onCreateView.
	 */
	public int position = 0;// 显示第几个Fragment
	private TextView cityText;// 显示城市信息
	private Button carSearch;
	private Button shopSearch;
	private Button search;// 搜索按钮

	MyApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("chen", "BuyCarFragment onCreateView");
		activity = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_buy, container, false);

		application = (MyApplication) activity.getApplication();
		// buyCarFragment is only ever this instance; onClick and selectTag reach showFragment,
		// dismissPopup and position through it.
		buyCarFragment = this;
		mFragmentManager = getChildFragmentManager();
		// The child fragments live in this fragment's own manager, which keeps them (and restores
		// them with this fragment) when the view is made again, so they are made and added to
		// R.id.fragment_container only once; the public fields point at that pair.
		carListFragment = (CarListFragment) mFragmentManager.findFragmentByTag("car");
		shopListFragment = (ShopListFragment) mFragmentManager.findFragmentByTag("shop");
		if (carListFragment == null) {
			fragmentTransaction = mFragmentManager.beginTransaction();
			// 初始化Fragment 车辆列表和店面列表
			carListFragment = new CarListFragment();
			shopListFragment = new ShopListFragment();
			indexFragment = new IndexFragment2();

			// 添加进入各自的fragment到容器
			fragmentTransaction
					.add(R.id.fragment_container, carListFragment, "car");
			fragmentTransaction.add(R.id.fragment_container,
					shopListFragment, "shop");
			// 先显示车辆，隐藏店面
			fragmentTransaction.show(carListFragment);

			// Both children are added in one transaction with the shop list hidden, so the first
			// screen shows cars.
			fragmentTransaction.hide(shopListFragment)
					.commit();
		}
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		cityText = (TextView) view.findViewById(R.id.city_btn);
		carSearch = (Button) view.findViewById(R.id.car_search_btn);
		shopSearch = (Button) view.findViewById(R.id.shop_search_btn);

		search = (Button) view.findViewById(R.id.search_btn);

		cityText.setOnClickListener(this);
		carSearch.setOnClickListener(this);
		shopSearch.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	/**
	 * 显示第几个fragment
	 * 
	 * @param position
	 */
	public void showFragment(int position) {
		// The value is stored even when no transaction follows: before onCreateView sets
		// mFragmentManager, or for any value other than 0 and 1, position changes but the visible
		// list does not.
		this.position = position;
		if (mFragmentManager != null) {
			if (position == 0) {// 显示车辆列表
				// 显示车辆，隐藏店面
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragmentTransaction.show(carListFragment);
				fragmentTransaction.hide(shopListFragment)
						.commit();
			} else if (position == 1) {// 显示店面
				// 隐藏车辆，显示店面
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragmentTransaction.show(shopListFragment);
				fragmentTransaction.hide(carListFragment)
						.commit();
			}

		}

	}

	/**
	 * 关闭车辆列表和店面列表的弹出框
	 */
	public void dismissPopup() {

		if (carListFragment != null) {
			carListFragment.dismissPopup();
		}

		if (shopListFragment != null) {
			shopListFragment.dismissPopup();
		}
	}

	/**
	 * 回到前台时，刷新城市显示
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A selected city wins; otherwise the application's city field is read, so one of the two
		// must be set before this fragment resumes.
		if (application.selectCity != null) {
			cityText.setText(application.selectCity.getCityname());
		} else {
			cityText.setText(application.city.getCityname());
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_btn:
			// 选择城市
			activity.indexFragment.chooseCity();
			break;
		case R.id.car_search_btn:
			// Popups on both lists are closed before the switch, so none opened over one list is
			// left over the other.
			buyCarFragment.dismissPopup();
			carSearch.setTextColor(getResources().getColor(
					android.R.color.white));

			shopSearch.setTextColor(getResources().getColor(
					R.color.blue_light));
			carSearch.setBackgroundResource(R.drawable.tab_button_left_pressed);

			shopSearch.setBackgroundResource(R.drawable.tab_button_right_normal);
			// The car button is painted as pressed and the shop button as normal before the car
			// list is shown.
			buyCarFragment.showFragment(0);
			break;
		case R.id.shop_search_btn:
			buyCarFragment.dismissPopup();
			carSearch.setTextColor(getResources()
					.getColor(R.color.blue_light));
			shopSearch.setTextColor(getResources().getColor(
					android.R.color.white));
			shopSearch
					.setBackgroundResource(R.drawable.tab_button_right_pressed);
			carSearch.setBackgroundResource(R.drawable.tab_button_left_normal);
			buyCarFragment.showFragment(1);
			break;
		case R.id.search_btn:

			buyCarFragment.dismissPopup();
			// Any position other than 0, including one stored by showFragment with an unknown
			// value, sends the search to the shop list.
			if (buyCarFragment.position == 0) {// 车辆搜索
				carListFragment.toSearch();
			} else {
				shopListFragment.toSearch();
			}

			break;
		}

	}

	/**
	 * 选择列表标签
	 */
	public void selectTag(int position) {
		// Tag numbers are one above the list positions: tag 1 shows cars at position 0, tag 2
		// shows shops at position 1, and any other tag changes nothing. The styling repeats the
		// matching button cases in onClick.
		switch (position) {
		
		case 1:
			buyCarFragment.dismissPopup();
			carSearch.setTextColor(getResources().getColor(
					android.R.color.white));

			shopSearch.setTextColor(getResources().getColor(
					R.color.blue_light));
			carSearch.setBackgroundResource(R.drawable.tab_button_left_pressed);

			shopSearch.setBackgroundResource(R.drawable.tab_button_right_normal);
			buyCarFragment.showFragment(0);
			break;
		case 2:
			buyCarFragment.dismissPopup();
			carSearch.setTextColor(getResources()
					.getColor(R.color.blue_light));
			shopSearch.setTextColor(getResources().getColor(
					android.R.color.white));
			shopSearch
					.setBackgroundResource(R.drawable.tab_button_right_pressed);
			carSearch.setBackgroundResource(R.drawable.tab_button_left_normal);
			buyCarFragment.showFragment(1);
			break;
		}

	}

}
