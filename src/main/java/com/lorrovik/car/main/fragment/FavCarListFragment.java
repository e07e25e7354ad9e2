/*
 * Shows the signed-in user's favourite cars as a paged pull-to-refresh list loaded from the
 * favourites URL. onCreateView builds the list and adapter around carList and runs checkNetState,
 * which either shows the offline panel or calls initData; initData sets up the pull view and item
 * clicks and loads page 1. Header refresh reloads page 1 and replaces carList, while footer load
 * asks for currentPage + 1 and appends; loadCarList's callback then closes the pull indicator that
 * started the request. The static evevt field lets a network receiver call onNetChange, which
 * reloads only while the list is empty.
 */
package com.lorrovik.car.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.FavListActivity;
import com.lorrovik.car.main.adapter.FavCarListAdapter;
import com.lorrovik.car.main.model.Car;
import com.lorrovik.car.main.model.CarListResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的车辆列表
 * 
 *
 */
public class FavCarListFragment extends AbBaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt {
	FavListActivity activity = null;
	View view = null;
	private ListView carListView;// 车辆列表
	private List<Car> carList;// 车辆列表数据
	private FavCarListAdapter carListAdapter;// 车辆列表适配器
	MyApplication application;
	private AbPullToRefreshView pullToRefreshView = null;
	ToastUtil toastUtil = null;
	private AbHttpUtil httpUtil;
	// 当前页数
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (FavListActivity) getActivity();
		application = (MyApplication) activity.getApplication();
		view = inflater.inflate(R.layout.fragment_fav_car_list, container,
				false);
		httpUtil = AbHttpUtil.getInstance(activity);
		toastUtil = ToastUtil.getInstance(activity);
		// The field is static, so it holds only the most recently created instance, until its
		// view is destroyed.
		evevt = this;
		carListView = (ListView) view.findViewById(R.id.car_list_view);
		// 数据列表
		carList = new ArrayList<Car>();
		// carList is never reassigned after onCreateView; loadCarList clears or extends it in
		// place and then notifies this adapter.
		carListAdapter = new FavCarListAdapter(activity, carList);
		carListView.setAdapter(carListAdapter);
		rl_not_net = (RelativeLayout) view.findViewById(R.id.rl_not_net);
		ib_refrensh = (ImageButton) view.findViewById(R.id.ib_refrensh);
		pullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.pull_list_view);
		ib_refrensh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry runs the whole check again, so when the network is up initData
				// re-registers every listener and reloads page 1.
				checkNetState();
			}
		});

		checkNetState();
		return view;
	}

	/**
	 * 检查网络是否可用,如果不可用，跳到断网界面，如果可用，显示数据
	 */
	public void checkNetState() {
		if (NetStateUtil.isOpenNetwork(activity)) {
			carListView.setVisibility(View.VISIBLE);
			rl_not_net.setVisibility(View.GONE);
			initData();
		} else {
			rl_not_net.setVisibility(View.VISIBLE);
			carListView.setVisibility(View.GONE);
			toastUtil.showToast("当前网络不可用");
		}
	}

	public void initData() {

		// 设置为空的时候
		View emptyView = View.inflate(activity, R.layout.view_empty_car,
				null);
		// A new empty view is inflated on each initData call; tapping it starts a header refresh
		// on the pull view.
		pullToRefreshView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pullToRefreshView.headerRefreshing();
			}
		});

		// 设置进度条的样式
		pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		pullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// 设置进度右边的箭头
		pullToRefreshView.getDefaultHeaderView().setArrowImage(
				R.drawable.ic_pull_refresh_down);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterLoadListener(this);
		carListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Car car = carList.get(position);
						Log.e("chen", car.is_onsale() + " - "
								+ car.getCar_state());
						// Only an on-sale car can open. Among those, a null state does nothing,
						// state 2 shows the sold notice, and any other number opens
						// CarDetailActivity with the car's id; for example, on sale with state "1"
						// opens the detail screen.
						if (car.is_onsale()) {
							if (car.getCar_state() != null) {
								if (Integer.parseInt(car.getCar_state()) == 2) {
									toastUtil.showToast("该车辆已经出售了");
								} else {
									Intent intent = new Intent(activity,
											CarDetailActivity.class);
									intent.putExtra("carId", car.getId());
									activity.startActivity(intent);
								}
							}
						} else {
							toastUtil.showToast("该车辆已经下架了");
						}

					}

				});
		// 加载列表
		loadCarList(1);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// currentPage moves only when a later page loads, so after a failed request the next pull
		// asks for the same page again; with currentPage 2 this asks for page 3.
		loadCarList(currentPage + 1);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadCarList(1);
		// currentPage is reset at once, before the response, so a footer load started meanwhile
		// asks for page 2.
		currentPage = 1;
	}

	/**
	 * 加载列表信息
	 */
	public void loadCarList(final int pageNum) {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", String.valueOf(application.user.getId()));
		params.put("pageNum", pageNum);
		// The shop favourites list calls the same URL with type 2, so this value is what separates
		// the two lists.
		params.put("type", 3);
		params.put("token", application.token);

		httpUtil.get(Constant.urlFillFEC(Constant.FAV_LIST_URL), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// pageNum tells which gesture started the request: above 1 came from a
						// footer load, 1 from initData or a header refresh, and only that
						// indicator is finished.
						if (pageNum > 1) {
							pullToRefreshView.onFooterLoadFinish();
						}
						if (pageNum == 1) {
							pullToRefreshView.onHeaderRefreshFinish();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						toastUtil.showToast("失败：" + content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						AbResult r = new AbResult(content);
						// A result code of 0 or below, or a body fromJson cannot map, leaves
						// carList and currentPage unchanged.
						if (r.getResultCode() > 0) {
							CarListResult result = AbJsonUtil
									.fromJson(content, CarListResult.class);
							if (result != null) {
								if (pageNum > 1) {
									// Even an empty page advances currentPage, so after an empty
									// page 3 the next footer load asks for page 4.
									currentPage = pageNum;
									carList.addAll(result.getCarList());
									carListAdapter.notifyDataSetChanged();
									if (result.getCarList().size() == 0) {
										toastUtil.showToast("没有更多数据！");
									}
								} else {
									// Page 1 replaces everything, so a refresh drops rows from any
									// later pages loaded before it.
									carList.clear();
									carList.addAll(result.getCarList());
									carListAdapter.notifyDataSetChanged();
								}

								if (result.getCarList().size() > 0
										&& pageNum > 1) {
									// After appending at least one row the list scrolls 120 pixels
									// over 10 ms to bring the new rows into view.
									carListView.smoothScrollBy(120, 10);
								}

							}

						}

					}

				});
	}

	// 断网页面
	private RelativeLayout rl_not_net;
	private ImageButton ib_refrensh;// 重新刷新

	/**
	 * 将自己的实体赋值给本类型
	 */
	public static NetBroadcastReceiver.NetEvevt evevt;

	/**
	 * 实现接口中的onNetChange方法
	 */
	@Override
	public void onNetChange(int netMobile) {
		// Only the values 1 and 4 trigger anything. A list that already holds rows is left as it
		// is; an empty one reloads page 1 and the offline panel is hidden. carList is null only
		// before onCreateView has run.
		if ((netMobile == 1) || (netMobile == 4)) {
			if (carList != null && carList.size() <= 0) {
				loadCarList(1);
				carListView.setVisibility(View.VISIBLE);
				rl_not_net.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onDestroyView() {
		// Releases the static listener set in onCreateView, unless a newer view has set its own.
		if (evevt == this)
			evevt = null;
		super.onDestroyView();
	}
}
