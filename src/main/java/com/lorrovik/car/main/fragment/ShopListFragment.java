/*
 * Shows a paged, sortable list of shops fetched from the shop search endpoint, with four sort tabs
 * and a row of removable filter chips. onCreateView builds the tabs and their two-item dropdowns,
 * then initData wires the pull-to-refresh list and requests page 1. Tab clicks, chip removal,
 * search results, pull gestures and network changes all change the shared params object and call
 * loadShopList. Its callback replaces shopList for page 1, appends for later pages and records
 * currentPage. onCreateView must run before any other method, because it creates params, the
 * adapters and every view the other methods touch.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.view.listener.AbOnCheckedChangedListener;
import com.andbase.library.view.listener.AbOnItemClickListener;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.andbase.library.view.sample.AbOneListView;
import com.andbase.library.view.sample.AbSampleGridView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.SearchShopActivity;
import com.lorrovik.car.main.activity.ShopDetailActivity;
import com.lorrovik.car.main.adapter.FilterTextAdapter;
import com.lorrovik.car.main.adapter.ListSampleTextAdapter;
import com.lorrovik.car.main.adapter.ShopListAdapter;
import com.lorrovik.car.main.model.Shop;
import com.lorrovik.car.main.model.ShopListResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.ToastUtil;
import com.lorrovik.car.view.AbExpandTabView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShopListFragment extends AbBaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt{
	/**
	 * Cast from getActivity(); its httpUtil is reused for every request, so this fragment only
	 * works inside MainActivity.
	 */
	MainActivity activity = null;
	View view = null;
	// 整体UI
	private AbExpandTabView expandTabView;

	/**
	 * One dropdown per tab, in the same order as tabTexts and contentViews; clearSelect uses that
	 * index (0 order, 1 level, 2 sell, 3 valuate).
	 */
	private AbOneListView tabViewOrder, tabViewLevel, tabViewSell, tabViewValuate;

	private List<String> tabTexts;

	/**
	 * For this tab an item's value is only a status; the other three tabs hold "type,status" pairs
	 * that their click listeners split.
	 */
	private List<AbSampleItem> orderByItems;

	private List<AbSampleItem> levelItems;

	private List<AbSampleItem> sellItems;

	private List<AbSampleItem> valuateItems;

	/**
	 * Its order decides each tab's index in expandTabView, so it must match tabTexts.
	 */
	private ArrayList<View> contentViews = new ArrayList<View>();

	private boolean isSelected = false;

	/* 网络请求类 */
	private AbHttpUtil httpUtil;

	/**
	 * 下拉刷新组件
	 */
	private AbPullToRefreshView pullToRefreshView = null;

	/** ListView. */
	private ListView shopListView;
	
	/**
	 * Wraps shopList itself, so the list is mutated in place and notified, never reassigned after
	 * initData.
	 */
	private ShopListAdapter shopListAdapter;
	
	//商家列表
	private List<Shop> shopList;
	
	// 第一页
	private int currentPage = 1;
	/**
	 * Message code that mHandler handles to nudge the list down after a later page has loaded.
	 */
	private static  final int UPDATA_SUCCESS = 100;

	/**
	 * Shared request state: sort keys, keyWord, pageNum, cityId and token stay in it between
	 * requests until overwritten or removed.
	 */
	public AbRequestParams params = null;

	private ToastUtil toastUtil;

	/**
	 * Chips shown in the filter grid; addFilterParams keeps at most one chip per id.
	 */
	private List<AbSampleItem> filterList = new ArrayList<AbSampleItem>();

	private LinearLayout filterLayout = null;
	
	private FilterTextAdapter filterTextAdapter = null;
	
	/*程序全局变量*/
	MyApplication application;
	
	/**
	 * Only read by onNetChange and set back to false in each request's onFinish.
	 */
	private boolean IsLoadOk = false;
	
	/**
	 * Static and set in onCreateView, so it points at the most recently created view of this
	 * fragment until that view is destroyed.
	 */
	public static NetBroadcastReceiver.NetEvevt evevt;//实现网络变化

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity is not a MainActivity.
		activity = (MainActivity) getActivity();
		toastUtil = ToastUtil.getInstance(activity);
		application = (MyApplication) activity.getApplication();
		view = inflater.inflate(R.layout.fragment_shop_list, container, false);
		httpUtil = activity.httpUtil;
		expandTabView = (AbExpandTabView) view.findViewById(R.id.expandtab_view);
		evevt = this;//网络变化整改
		tabTexts = new ArrayList<String>();
		tabTexts.add("智能");
		tabTexts.add("认证");
		tabTexts.add("销量");
		tabTexts.add("评价");

		expandTabView.setBackgroundResource(R.drawable.bg_tab_bar);

		orderByItems = new ArrayList<AbSampleItem>();
		// Value "1" or "0" is sent directly as status.
		orderByItems.add(new AbSampleItem("all", "智能最高", null, "1"));
		orderByItems.add(new AbSampleItem("all", "智能最低", null, "0"));

		levelItems = new ArrayList<AbSampleItem>();
		// "1,1" splits into type "1" and status "1".
		levelItems.add(new AbSampleItem("type", "认证车商最先", null, "1,1"));
		levelItems.add(new AbSampleItem("type", "认证车商最后", null, "1,0"));

		sellItems = new ArrayList<AbSampleItem>();
		sellItems.add(new AbSampleItem("type", "销量由高到低", null, "2,1"));
		sellItems.add(new AbSampleItem("type", "销量由低到高", null, "2,0"));

		valuateItems = new ArrayList<AbSampleItem>();
		valuateItems.add(new AbSampleItem("type", "评价由高到低", null, "3,1"));
		valuateItems.add(new AbSampleItem("type", "评价由低到高", null, "3,0"));

		tabViewOrder = new AbOneListView(activity);
		ListSampleTextAdapter adapterOrder = new ListSampleTextAdapter(
				activity, orderByItems);
		tabViewOrder.setAdapter(adapterOrder);

		tabViewLevel = new AbOneListView(activity);
		ListSampleTextAdapter adapterLevel = new ListSampleTextAdapter(activity,
				levelItems);
		tabViewLevel.setAdapter(adapterLevel);

		tabViewSell = new AbOneListView(activity);
		ListSampleTextAdapter adapterSell = new ListSampleTextAdapter(activity,
				sellItems);
		tabViewSell.setAdapter(adapterSell);

		tabViewValuate = new AbOneListView(activity);
		ListSampleTextAdapter adapterValuate = new ListSampleTextAdapter(
				activity, valuateItems);
		tabViewValuate.setAdapter(adapterValuate);

		// 添加到集合，为 ExpandTabView 准备数据
		// The views of an earlier view creation are dropped first, so the list holds these four.
		contentViews.clear();
		contentViews.add(tabViewOrder);
		contentViews.add(tabViewLevel);
		contentViews.add(tabViewSell);
		contentViews.add(tabViewValuate);

		// Pairs tabTexts.get(i) with contentViews.get(i) to form tab i.
		expandTabView.setData(tabTexts, contentViews);
		expandTabView.setTabBackgroundResource(0, android.R.color.white);
		expandTabView.setTabBackgroundResource(1, android.R.color.white);
		expandTabView.setTabBackgroundResource(2, android.R.color.white);
		expandTabView.setTabBackgroundResource(3, android.R.color.white);
		Resources resources = getResources();

		// Each tab gets an on and an off drawable; tabs 1 to 3 share the same pair.
		expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(0,
				new Drawable[] { resources.getDrawable(R.drawable.ic_order_1_on),
						resources.getDrawable(R.drawable.ic_order_1_off) });
		expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(1,
				new Drawable[] { resources.getDrawable(R.drawable.ic_order_2_on),
						resources.getDrawable(R.drawable.ic_order_2_off) });
		expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(2,
				new Drawable[] { resources.getDrawable(R.drawable.ic_order_2_on),
						resources.getDrawable(R.drawable.ic_order_2_off) });
		expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(3,
				new Drawable[] { resources.getDrawable(R.drawable.ic_order_2_on),
						resources.getDrawable(R.drawable.ic_order_2_off) });

		tabViewOrder.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				// The order tab removes "type", so only status is sent; choosing the second item
				// sends status=0 with no type.
				AbSampleItem item = orderByItems.get(position);
				params.remove("type");
				params.put("status", item.getValue());
				Log.i("xys", item.getValue()+"=================");
				// The request is asynchronous, so the highlight below is applied before any
				// results arrive.
				loadShopList(params, 1);
				String text = item.getText();
				expandTabView.setTabText(text, 0);
				// Highlights the clicked row and resets the other row to white and black, taking
				// child indices 0 and 1 as the list's two items.
				TextView tv_text = (TextView) tabViewOrder.getListView().getChildAt(position).findViewById(R.id.text);
				tv_text.setTextColor(resources.getColor(R.color.white));
				v.setBackgroundColor(resources.getColor(R.color.colorPrimary));
				if (position == 0) {
					tabViewOrder.getListView().getChildAt(1).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewOrder.getListView().getChildAt(1).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				} else {
					tabViewOrder.getListView().getChildAt(0).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewOrder.getListView().getChildAt(0).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				}
					
				expandTabView.dismissPopup();
				// Clears highlights in the other three tabs, so only one tab shows a selected row.
				clearSelect(0);
			}
		});
		tabViewLevel.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				AbSampleItem item = levelItems.get(position);
				// For example "2,0" from the sell tab gives type=2 and status=0, which replace any
				// earlier sort keys in params.
				String[] val = item.getValue().split(",");
				params.put("type", val[0]);
				params.put("status", val[1]);
				loadShopList(params,1);
				String text = item.getText();

				
				TextView tv_text = (TextView) tabViewLevel.getListView().getChildAt(position).findViewById(R.id.text);
				tv_text.setTextColor(resources.getColor(R.color.white));
				v.setBackgroundColor(resources.getColor(R.color.colorPrimary));
				if (position == 0) {
					tabViewLevel.getListView().getChildAt(1).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewLevel.getListView().getChildAt(1).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				} else {
					tabViewLevel.getListView().getChildAt(0).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewLevel.getListView().getChildAt(0).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				}
							
				expandTabView.dismissPopup();
				clearSelect(1);
			}
		});
		tabViewSell.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				AbSampleItem item = sellItems.get(position);
				String[] val = item.getValue().split(",");
				params.put("type", val[0]);
				params.put("status", val[1]);
				loadShopList(params,1);
				String text = item.getText();
				TextView tv_text = (TextView) tabViewSell.getListView().getChildAt(position).findViewById(R.id.text);
				tv_text.setTextColor(resources.getColor(R.color.white));
				v.setBackgroundColor(resources.getColor(R.color.colorPrimary));
				if (position == 0) {
					tabViewSell.getListView().getChildAt(1).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewSell.getListView().getChildAt(1).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				} else {
					tabViewSell.getListView().getChildAt(0).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewSell.getListView().getChildAt(0).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				}
				expandTabView.dismissPopup();
				clearSelect(2);
			}
		});
		tabViewValuate.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				AbSampleItem item = valuateItems.get(position);
				String[] val = item.getValue().split(",");
				params.put("type", val[0]);
				params.put("status", val[1]);
				loadShopList(params,1);
				String text = item.getText();
				TextView tv_text = (TextView) tabViewValuate.getListView().getChildAt(position).findViewById(R.id.text);
				tv_text.setTextColor(resources.getColor(R.color.white));
				v.setBackgroundColor(resources.getColor(R.color.colorPrimary));
				if (position == 0) {
					tabViewValuate.getListView().getChildAt(1).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewValuate.getListView().getChildAt(1).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				} else {
					tabViewValuate.getListView().getChildAt(0).setBackgroundColor(resources.getColor(R.color.white));
					((TextView) tabViewValuate.getListView().getChildAt(0).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
				} 
				expandTabView.dismissPopup();
				clearSelect(3);
			}
		});

		// Must run after view is inflated, since it looks up the list inside it and creates the
		// params that the listeners above use.
		initData();

		
		filterLayout=(LinearLayout)view.findViewById(R.id.filter_layout);
		
		AbSampleGridView filter_list=(AbSampleGridView)view.findViewById(R.id.filter_list);
		filter_list.setPadding(10, 10);
		filter_list.setColumn(3);
		filterTextAdapter=new FilterTextAdapter(activity, filterList);
		filter_list.setAdapter(filterTextAdapter);
		filterTextAdapter.setOnCheckedChangedListener(new AbOnCheckedChangedListener() {			
			@Override
			public void onCheckedChanged(int position, boolean isChecked) {
				// A change to checked means the chip was tapped for removal.
				if(isChecked){
					//移除筛选条件
					AbSampleItem item=filterList.get(position);
					// Only the keyword chip drops "keyWord", because "keyword" is the only filter
					// id that addFilterParams turns into a request parameter.
					if("keyword".equals(item.getId()))
						params.remove("keyWord");		
					// The item is read before removal so its id can still decide which parameter
					// to drop.
					filterList.remove(position);					
					filterTextAdapter.notifyDataSetChanged();					
					checkFilterList();		
					// Reloads page 1; the success callback sets currentPage back to 1.
					loadShopList(params, 1);
				}
			}
		});
		return view;
	}

	/**
	 * The filter bar is shown only while at least one chip exists.
	 */
	public void checkFilterList() {
		if(filterList!=null&&filterList.size()>0){
			filterLayout.setVisibility(View.VISIBLE);
		}else{
			filterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		View emptyView = View.inflate(activity, R.layout.view_empty_shop, null);
		/* 下拉刷新组件 */
		pullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.pull_list_view);

		shopListView = (ListView) view
				.findViewById(R.id.shop_list_view);
		
		// Tapping the empty view starts a header refresh on the pull view.
		pullToRefreshView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullToRefreshView.headerRefreshing();
			}
		});
		// 设置进度条的样式
		pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		pullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		pullToRefreshView.getDefaultHeaderView().setArrowImage(
				R.drawable.ic_pull_refresh_down);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterLoadListener(this);

		// The adapter and the item click listener both read this same list, which the request
		// callback fills.
		shopList = new ArrayList<Shop>();
		// 初始化数据使用
		shopListAdapter = new ShopListAdapter(activity, shopList);
		shopListView.setAdapter(shopListAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes shopList directly, since no header views are added to this
				// ListView here.
				Shop shop = shopList.get(position);
				Intent intent = new Intent(activity, ShopDetailActivity.class);
				intent.putExtra("shopId", shop.getId());
				intent.putExtra("shopSId", shop.getSid());
				activity.startActivity(intent);
			}
		});
		// Fresh parameters, so a recreated view starts with no sort or keyword.
		params = new AbRequestParams();

		loadShopList(params, 1);

	}

	/**
	 * 在底部.
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

		// currentPage only advances when the response succeeds, so a failed footer load asks for
		// the same page again next time.
		loadShopList(params, currentPage + 1);

	}

	/**
	 * 在顶部.
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadShopList(params, 1);

	}
	
	
	/**
	 * 收起下拉菜单
	 */
	public void dismissPopup() {
		expandTabView.dismissPopup();
	}

	/**
	 * Merges by id: a chip with the same id has its text and value overwritten, otherwise a copy
	 * is added; searching "a" then "b" leaves one keyword chip showing "b".
	 */
	public void addFilterParams(AbSampleItem item) {
		boolean is=false;
		for(AbSampleItem tm:filterList){
			if(tm.getId().equals(item.getId())){
				tm.setText(item.getText());
				tm.setValue(item.getValue());
				is=true;
			}
		}
		if(!is){
			filterList.add(new AbSampleItem(item));
		}
		filterTextAdapter.notifyDataSetChanged();
		checkFilterList();
		//增加筛选条件
		if(item.getId().equals("keyword")){
			// Only the "keyword" id becomes a request parameter, URL-encoded with the platform
			// default charset by the one-argument encode.
			params.put("keyWord", URLEncoder.encode(item.getValue()));	
		}
			
		loadShopList();
		// Set right after the request is issued, not when it completes.
		currentPage=1;
	}
	
	/**
	 * Reloads page 1 with the current params and resets the page counter.
	 */
	public void loadShopList() {
		loadShopList(params, 1);
		currentPage=1;
	}

	/**
	 * 载入
	 */
	public void loadShopList(AbRequestParams params, final int pageNum) {
		// Written into the shared params, so the same object carries the page number of the latest
		// request.
		params.put("pageNum", pageNum);
		// A selected city takes precedence over application.city; if both are null this throws
		// NullPointerException.
		if(application.selectCity!=null){
			params.put("cityId",String.valueOf(application.selectCity.getCityid()));	
		}else{
			params.put("cityId",String.valueOf(application.city.getCityid()));	
		}
		// The debug "chen" line lists the other parameters, without itself and the token.
		params.remove("chen");
		params.remove("token");
		params.put("chen","商户条件筛选参数："+params.size()+" "+params);
		// Re-added after the debug entry so each request carries the current application.token.
		params.put("token",application.token);
		// GET on the search URL as returned by urlFillFEC; the listener runs the page logic below.
		httpUtil.get(Constant.urlFillFEC(Constant.SHOP_SEARCH_URL), params,
				new AbStringHttpResponseListener() {
					// 开始执行前
					@Override
					public void onStart() {
					}

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						AbResult result=new AbResult(content);
						// Only a positive result code is parsed; otherwise the list is left as is
						// and only onFinish runs.
						if(result.getResultCode()>0){
							ShopListResult mResult = AbJsonUtil.fromJson(content,
									ShopListResult.class);
							if (mResult != null	) {
								// Later pages append and commit currentPage; page 1 clears the
								// list and replaces it.
								if (pageNum > 1) {
									currentPage = pageNum;
									shopList.addAll(mResult.getStoreList());
									shopListAdapter.notifyDataSetChanged();
									if (mResult.getStoreList().size() == 0) {
										toastUtil.showToast("没有更多数据！");
									}
								} else {
									currentPage = 1;
									shopList.clear();
									shopList.addAll(mResult.getStoreList());
									shopListAdapter.notifyDataSetChanged();
								}
								/**
								 * 加载更多后，发消息给 UI 线程，让列表向下滚动一段
								 */
								if ((mResult.getStoreList().size() != 0 || currentPage != 1)&& pageNum > 1) {
									Message msg = mHandler.obtainMessage();
									msg.what = UPDATA_SUCCESS;
									mHandler.sendMessage(msg);
								}
							}else{
								toastUtil.showToast("没有更多数据！");
							}
						}

					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// The toast shows the raw response content along with the failure.
						toastUtil.showToast("失败：" + content);
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						// Stops the spinner that matches the kind of request: the footer for later
						// pages, the header for page 1.
						if (pageNum > 1)
							pullToRefreshView.onFooterLoadFinish();
						if (pageNum == 1)
							pullToRefreshView.onHeaderRefreshFinish();
						IsLoadOk = false;
					}

				});
	}

	/**
	 * Request code 2 is the one onActivityResult accepts from the search screen.
	 */
	public void toSearch() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, SearchShopActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * 回调.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:

			if (requestCode == 2) {
				// 搜索页返回的筛选条件处理
				AbSampleItem item = data.getParcelableExtra("ITEM");
				addFilterParams(item);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Reloads page 1 from outside the fragment with whatever sort and filters params already hold.
	 */
	public void refreshData() {
		loadShopList();
		currentPage=1;
	}
	
	/******************************************实现网络变化接口方法***********************************************/
	@Override
	public void onNetChange(int netMobile) {
		// Only network codes 1 and 4 trigger a reload, and only while the list is still empty, so
		// a filled list is never reloaded on a network change.
		if ((netMobile == 1||netMobile == 4) && !IsLoadOk) {
			if (shopList!= null && shopList.size() <= 0) {
				Log.e("chen", "当前网络为wifi或者4G");
				loadShopList();
				currentPage=1;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Releases the static listener set in onCreateView, unless a newer view has set its own.
		if (evevt == this)
			evevt = null;
		// The static reference is cleared before super tears the view down.
		super.onDestroyView();
	}

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs on the UI
	 * thread where shopListView may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATA_SUCCESS:
				 // Scrolls 120 pixels over 10 milliseconds to reveal the newly appended rows.
				 shopListView.smoothScrollBy(120, 10);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Resets both rows of every tab except the given index to the unselected white background and
	 * black text.
	 */
	public void clearSelect(int position){
		Resources resources = getResources();
		for(int j =0;j<contentViews.size();j ++){
			if(j!=position){
				switch (j) {
				case 0:
					// Each dropdown has two items; the null check skips rows that are not laid out
					// yet, such as a tab that has never been opened.
					for(int i = 0;i<2;i ++){
						if(tabViewOrder.getListView().getChildAt(i)!= null){
							tabViewOrder.getListView().getChildAt(i).setBackgroundColor(resources.getColor(R.color.white));
							((TextView) tabViewOrder.getListView().getChildAt(i).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
						}
					}
					break;
				case 1:
					for(int i = 0;i<2;i ++){
						if(tabViewLevel.getListView().getChildAt(i)!= null){
							tabViewLevel.getListView().getChildAt(i).setBackgroundColor(resources.getColor(R.color.white));
							((TextView) tabViewLevel.getListView().getChildAt(i).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
						}
					} 
					break;
				case 2:
					for(int i = 0;i<2;i ++){
						if(tabViewSell.getListView().getChildAt(i)!= null){
							tabViewSell.getListView().getChildAt(i).setBackgroundColor(resources.getColor(R.color.white));
							((TextView) tabViewSell.getListView().getChildAt(i).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
						}
					}
					break;
				case 3:
					for(int i = 0;i<2;i ++){
						if(tabViewValuate.getListView().getChildAt(i)!= null){
							tabViewValuate.getListView().getChildAt(i).setBackgroundColor(resources.getColor(R.color.white));
							((TextView) tabViewValuate.getListView().getChildAt(i).findViewById(R.id.text)).setTextColor(resources.getColor(R.color.black));
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
