/*
 * Shows the signed-in user's favourite shops with the same paged pull-to-refresh pattern as the
 * car favourites, reusing that list's layout and view ids. onCreateView builds shopList and its
 * adapter, then checkNetState either shows the offline panel or runs initData, which sets up the
 * pull view and item clicks and loads page 1. Header refresh replaces shopList with page 1, footer
 * load appends currentPage + 1, and loadShopList's callback closes whichever pull indicator
 * started the request. The static evevt field exposes onNetChange to a network receiver, which
 * reloads only an empty list.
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
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.FavListActivity;
import com.lorrovik.car.main.activity.ShopDetailActivity;
import com.lorrovik.car.main.adapter.FavShopListAdapter;
import com.lorrovik.car.main.model.Shop;
import com.lorrovik.car.main.model.ShopListResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的店面列表
 * 
 *
 */
public class FavShopListFragment extends AbBaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt {
	FavListActivity activity = null;
	View view = null;
	private ListView shopListView;// 店面列表
	private List<Shop> shopList;// 店面列表数据
	private FavShopListAdapter shopListAdapter;// 店面列表适配器
	MyApplication application;
	private AbPullToRefreshView pullToRefreshView = null;

	// 当前页数
	private int currentPage = 1;
	ToastUtil toastUtil = null;
	private AbHttpUtil httpUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (FavListActivity) getActivity();
		application = (MyApplication) activity.getApplication();
		// The car favourites layout is reused, so the list is found by car_list_view; only the
		// empty view inflated in initData is shop-specific.
		view = inflater.inflate(R.layout.fragment_fav_car_list, container,
				false);
		httpUtil = AbHttpUtil.getInstance(activity);
		toastUtil = ToastUtil.getInstance(activity);
		// The field is static, so it holds only the most recently created instance, until its
		// view is destroyed.
		evevt = this;
		// 数据列表
		shopList = new ArrayList<Shop>();

		rl_not_net = (RelativeLayout) view.findViewById(R.id.rl_not_net);
		ib_refrensh = (ImageButton) view.findViewById(R.id.ib_refrensh);
		shopListView = (ListView) view.findViewById(R.id.car_list_view);
		shopListAdapter = new FavShopListAdapter(activity, shopList);
		// shopList is never reassigned after this; loadShopList clears or extends it in place and
		// then notifies this adapter.
		shopListView.setAdapter(shopListAdapter);

		pullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.pull_list_view);
		ib_refrensh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry repeats the whole check, so when the network is up initData registers its
				// listeners again and reloads page 1.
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
			shopListView.setVisibility(View.VISIBLE);
			rl_not_net.setVisibility(View.GONE);
			initData();
		} else {
			rl_not_net.setVisibility(View.VISIBLE);
			shopListView.setVisibility(View.GONE);
			toastUtil.showToast("当前网络不可用");
		}
	}

	public void initData() {
		// 设置为空的时候
		View emptyView = View.inflate(activity, R.layout.view_empty_shop,
				null);
		// A fresh empty view is inflated on each initData call; tapping it starts a header refresh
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
		shopListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Shop shop = shopList.get(position);
						Intent intent = new Intent(activity,
								ShopDetailActivity.class);
						// Both the shop's id and its sid go to the detail screen, and every row
						// opens; no state check is made as in the car list.
						intent.putExtra("shopId", shop.getId());
						intent.putExtra("shopSId", shop.getSid());
						activity.startActivity(intent);
					}

				});

		// 加载列表
		loadShopList(1);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// currentPage advances only when a later page loads, so a failed load is retried with the
		// same number; with currentPage 1 this asks for page 2.
		loadShopList(currentPage + 1);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadShopList(1);
		// Reset happens before the response, so a footer load started meanwhile asks for page 2.
		currentPage = 1;
	}

	/**
	 * 加载列表信息
	 */
	public void loadShopList(final int pageNum) {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", String.valueOf(application.user.getId()));
		params.put("pageNum", pageNum);
		// Same URL as the car favourites, which send type 3; the type value separates the two
		// lists.
		params.put("type", 2);
		params.put("token", application.token);
		httpUtil.get(Constant.urlFillFEC(Constant.FAV_LIST_URL), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// Above 1 means a footer load started the request, 1 means initData or a
						// header refresh did, and only that indicator is closed.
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
						// Failures are shown through AbToastUtil with the activity, while other
						// messages here go through toastUtil.
						AbToastUtil.showToast(activity, "失败：" + content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						AbResult r = new AbResult(content);
						// A result code of 0 or below, or a body that fromJson cannot map, leaves
						// shopList and currentPage as they were.
						if (r.getResultCode() > 0) {
							Log.e("chen", "content:" + content);
							ShopListResult result = AbJsonUtil
									.fromJson(content, ShopListResult.class);
							if (result != null) {
								if (pageNum > 1) {
									// An empty later page still advances currentPage, so after an
									// empty page 2 the next footer load asks for page 3.
									currentPage = pageNum;
									shopList.addAll(result.getStoreList());
									shopListAdapter.notifyDataSetChanged();
									if (result.getStoreList().size() == 0) {
										toastUtil.showToast("没有更多数据！");
									}
								} else {
									// Page 1 replaces the whole list, dropping rows from any later
									// pages loaded before it.
									shopList.clear();
									shopList.addAll(result.getStoreList());
									shopListAdapter.notifyDataSetChanged();
								}

								if (result.getStoreList().size() > 0
										&& pageNum > 1) {
									// After appending at least one shop the list scrolls 120
									// pixels over 10 ms toward the new rows.
									shopListView.smoothScrollBy(120, 10);
								}
							}

						}

					}

				});
	}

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

		// Only the values 1 and 4 trigger anything, and only an empty list reloads page 1 and
		// hides the offline panel; rows already shown are kept.
		if ((netMobile == 1) || (netMobile == 4)) {
			if (shopList != null && shopList.size() <= 0) {
				loadShopList(1);
				shopListView.setVisibility(View.VISIBLE);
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
