/*
 * Home screen fragment that shows an image carousel, a fixed menu grid and two two-column car
 * grids, and hands buy, sell, search, city and filter actions to other screens. At startup the
 * grids are filled from a cached JSON file and then from a city-keyed network request. Every later
 * refresh goes through loadCarList: pull-to-refresh, a located or chosen city, and a qualifying
 * network change. The handler brings the location callback and the delayed or fallback loads onto
 * the looper that created the fragment. A top toolbar fades in and slides up as the page scrolls.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.image.AbImageLoader;
import com.andbase.library.util.AbAppUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbViewUtil;
import com.andbase.library.view.listener.AbOnScrollListener;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.andbase.library.view.sample.AbPlayView;
import com.andbase.library.view.sample.AbSampleGridView;
import com.andbase.library.view.sample.AbScrollView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.SearchActivity;
import com.lorrovik.car.main.adapter.ImageAdapter;
import com.lorrovik.car.main.adapter.IndexCarListAdapter;
import com.lorrovik.car.main.adapter.IndexMenuAdapter;
import com.lorrovik.car.main.model.Car;
import com.lorrovik.car.main.model.CarListResult;
import com.lorrovik.car.main.model.City;
import com.lorrovik.car.main.model.LocationProvider;
import com.lorrovik.car.main.model.Menu;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 首页
 *
 */
public class IndexFragment extends AbBaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt {
	public static NetBroadcastReceiver.NetEvevt evevt;

	private MainActivity activity = null;
	private View view = null;

	MyApplication application;
	private FileUtils fileUtils;
	private AbHttpUtil httpUtil;

	//刷新控制
	private AbPullToRefreshView pullToRefreshView = null;

    public TextView cityText;

	//菜单区
	private GridView menuGird = null;
	private List menuList = null;
	private IndexMenuAdapter menuAdapter = null;
	
	//车辆列表
	private AbSampleGridView carGirdView = null;
	private IndexCarListAdapter carListAdapter = null;
	private AbSampleGridView carGirdView2 = null;
	private IndexCarListAdapter carListAdapter2 = null;
	/**
	 * Backs the first grid's adapter and its click lookup by position; it is refilled in place
	 * with clear and addAll, and list2 is treated the same way for the second grid.
	 */
	private List<Car> list = new ArrayList<Car>();

	private List<Car> list2 = new ArrayList<Car>();
	
	//图片加载类
	private AbImageLoader imageLoader = null;
	
	//轮播图片Adapter
	ImageAdapter imageAdapter = null;

	//筛选项
	public List<AbSampleItem> filterList = null;

	private boolean waitNetWork = true;

	//滚动条
	AbScrollView scrollView;

	//上方工具条
	private LinearLayout toolBar2 = null;
	private RelativeLayout searchLayout = null;

	private AbPlayView playView = null;


	/**
	 * Message code for scrolling back to the top; the other handler codes are the literals 1000,
	 * 2000 and 3000.
	 */
	private static final int SHOW_TOP = 4000;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * every case below runs there no matter which thread sent the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			            
            switch (msg.what) {
			case 1000:
				String cityName = (String) msg.obj;
				// A city name longer than two characters is cut to its first two, so a
				// four-character name shows only two characters; shorter names are shown as they
				// are, and a null name leaves the text unchanged.
				if(cityName!=null && cityName.length()>2)
					cityText.setText(cityName.substring(0,2));
				else
					if(cityName!=null)
						cityText.setText(cityName);
				// Reloads the car lists for the newly located city.
				loadCarList();
				break;

			case 2000:
				// Sent after a request fails with status 600, so the grids fall back to the last
				// cached response.
				loadLocalData();
				break;

            case 3000:
                // Startup path: the cache is shown first so the grids are not empty, then the
                // network result replaces it on success.
                loadLocalData();
                loadCarList();
                break;

			case SHOW_TOP:
				scrollView.smoothScrollTo(0, 0);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		application = (MyApplication) activity.getApplication();
		view = inflater.inflate(R.layout.fragment_index, container,false);

		// The static field points at the most recently created instance until its view is
		// destroyed, so network-change callbacks reach the current fragment.
		evevt = this;
		fileUtils = new FileUtils(activity);
		// Reuses the host activity's HTTP helper instead of creating a new one.
		httpUtil = activity.httpUtil;
		// 获取ImageLoader的实例
		imageLoader = AbImageLoader.getInstance(activity);

		//刷新控制
		pullToRefreshView = (AbPullToRefreshView)view.findViewById(R.id.index_refresh_view);
		pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		pullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		pullToRefreshView.getDefaultHeaderView().setArrowImage(R.drawable.ic_pull_refresh_down);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header pull is active, so refreshes come from pulling down.
		pullToRefreshView.setLoadMoreEnable(false);

		playView = ((AbPlayView)view.findViewById(R.id.play_view));
		playView.setNavPageResources(R.drawable.ic_nav_select, R.drawable.ic_nav_no_select);
		
		View playView1 = View.inflate(activity, R.layout.index_view_item1, null);
		View playView2 = View.inflate(activity, R.layout.index_view_item2, null);
		View playView3 = View.inflate(activity, R.layout.index_view_item3, null);

		playView.setNavHorizontalGravity(Gravity.CENTER);
        playView.addView(playView1);
		playView.addView(playView2);
        playView.addView(playView3);

		//动态设置高度
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)playView.getLayoutParams();
		// The carousel height is the design value 400 scaled to the current screen by AbViewUtil.
		lp.height = AbViewUtil.scaleValue(activity, 400);
		playView.setLayoutParams(lp);
		
		playView.startPlay();


		scrollView = (AbScrollView) view.findViewById(R.id.index_scroll);
		toolBar2 = (LinearLayout) view.findViewById(R.id.tool_bar2);
		// The toolbar starts fully transparent, which matches the sy < 10 state of the scroll
		// listener below.
		toolBar2.getBackground().setAlpha(0);
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolBar2.getLayoutParams();
		// The toolbar's starting top margin, captured once and used on every scroll event as the
		// baseline the margin shrinks from.
		final int topMargin=layoutParams.topMargin;

		searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
		
		overvalueList = new ArrayList<Car>();
		qualityList = new ArrayList<Car>();

        scrollView.setOnScrollListener(new AbOnScrollListener() {
            @Override
            public void onScrollPosition(int position) {

            }

            @Override
            public void onScrollY(int sy) {

                // The toolbar moves up one pixel per scrolled pixel, for example a start margin of
                // 100 and sy 30 give a margin of 70.
                layoutParams.topMargin = topMargin - sy;
                // Near the top, under 10 pixels, the toolbar snaps back to its start margin and
                // becomes transparent again.
                if (sy < 10) {
                    layoutParams.topMargin = topMargin;
                    toolBar2.getBackground().setAlpha(0);
                    searchLayout.setBackgroundResource(R.drawable.rect_bg_white_dark);
                } else if (layoutParams.topMargin <= 0) {
                    layoutParams.topMargin = 0;
                    toolBar2.getBackground().setAlpha(200);
                    searchLayout.setBackgroundResource(R.drawable.rect_bg_white2);
                } else {
                    // Alpha grows in proportion to the scroll, for example 200 * 30 / 100 = 60.
                    // This branch is reached only when topMargin is greater than sy, and sy is at
                    // least 10, so topMargin is never zero here.
                    toolBar2.getBackground().setAlpha(200 * sy / topMargin);
                }
                toolBar2.setLayoutParams(layoutParams);
            }
        });

		//菜单按钮点击事件
		menuGird = (GridView)view.findViewById(R.id.index_menu);
		
		// Raw list of Menu items; the order in which they are added is the order the menu grid
		// shows them.
		menuList = new ArrayList();
		Menu m1 = new Menu();
		Menu m2 = new Menu();
		Menu m4 = new Menu();
		Menu m5 = new Menu();
		
		m1.setId(1);
		m1.setName("金融服务");
		m1.setPicture("menu1");
		m2.setId(2);
		m2.setName("评估帮卖");
		m2.setPicture("menu2");
		m4.setId(4);
		m4.setName("售后维保");
		m4.setPicture("menu4");
		m5.setId(5);
		m5.setName("行业信息");
		m5.setPicture("menu5");
		
		menuList.add(m1);
		menuList.add(m2);
		menuList.add(m4);
		menuList.add(m5);
		
		menuAdapter = new IndexMenuAdapter(activity,menuList);
		menuGird.setAdapter(menuAdapter);
		
		carGirdView = (AbSampleGridView)view.findViewById(R.id.car_list);
		carGirdView.setPadding(10, 10);
		carGirdView.setColumn(2);

		carGirdView2 = (AbSampleGridView)view.findViewById(R.id.car_list_2);
		carGirdView2.setPadding(10, 10);
		carGirdView2.setColumn(2);

		DisplayMetrics dm = AbAppUtil.getDisplayMetrics(activity);
		// Each card is half the screen wide and two thirds of that high, for example 1080 pixels
		// gives 540 by 360.
		int width = dm.widthPixels/2;
		carListAdapter = new IndexCarListAdapter(activity,list,width,width*2/3,imageLoader,"Affordable",false);
		carGirdView.setAdapter(carListAdapter);
		carListAdapter2 = new IndexCarListAdapter(activity,list2,width,width*2/3,imageLoader,"Boutique",false);
		carGirdView2.setAdapter(carListAdapter2);
		
		carGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes list directly, so list must be the same content the adapter
				// is showing.
				Car car = list.get(position);
				Intent intent = new Intent(activity, CarDetailActivity.class);
				intent.putExtra("car", car);
				intent.putExtra("carId", car.getId());
				activity.startActivity(intent);
			}
		});
		
		carGirdView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Car car = list2.get(position);
				Intent intent = new Intent(activity, CarDetailActivity.class);
				intent.putExtra("car", car);
				intent.putExtra("carId", car.getId());
				activity.startActivity(intent);
			}
		});
		
		//买车按钮点击事件
		Button btn_buy = (Button)view.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the host activity's pager to page 1; the filter and search paths open
				// the same page with extra arguments.
				activity.selectPager(1);
			}
		});
		
		//卖车按钮点击事件
		Button btn_sell = (Button)view.findViewById(R.id.btn_sell);
		btn_sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectPager(2);
			}
		});
		
		//搜索点击事件
		TextView search_text = (TextView)view.findViewById(R.id.search_text);
		search_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(activity, SearchActivity.class);
                // Request code 2 is handled in onActivityResult, which forwards the returned item
                // to the pager.
                startActivityForResult(intent, 2);
			}
		});

        //城市选择点击事件
        cityText = (TextView)view.findViewById(R.id.city_text);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });

		// The city callback only posts a message, so the text change and reload run on the
		// handler's thread. A null city, or a cityText not yet set, is ignored.
		application.initLocation(new LocationProvider.MyCityListener() {
			@Override
			public void onReceiveCity(City city) {
				if (city != null) {
					if (cityText != null) {
                        Message msg = handler.obtainMessage();
						msg.what = 1000;
						msg.obj = city.getCityname();
						handler.sendMessage(msg);
					}
				}
			}
		});
		
		filterList = new ArrayList<AbSampleItem>();
		// Order matters: clickFilterText maps the views class_1 to class_12 to indexes 0 to 11 of
		// this list.
		filterList.add(new AbSampleItem("price", "3万以下",null,"0,3")); 
		filterList.add(new AbSampleItem("price", "3-5万",null,"3,5"));
		filterList.add(new AbSampleItem("price", " 5-8万",null,"5,8"));
		filterList.add(new AbSampleItem("price", "8-10万",null,"8,10"));
		filterList.add(new AbSampleItem("type", "微型",null,"1"));
		filterList.add(new AbSampleItem("type", "小型",null,"2"));
		filterList.add(new AbSampleItem("type", "紧凑型",null,"3"));
		filterList.add(new AbSampleItem("type", "中型",null,"4"));
		filterList.add(new AbSampleItem("brand", "大众",null,"35"));
		filterList.add(new AbSampleItem("brand", "宝马",null,"14"));
		filterList.add(new AbSampleItem("brand", "奥迪",null,"1"));
		filterList.add(new AbSampleItem("brand", "全部",null,""));

        // 延迟加载数据
        Message msg = handler.obtainMessage();
        msg.what = 3000;
        // Startup load is delayed by one second through the handler.
        handler.sendMessageDelayed(msg, 1000);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
        // Reloads the full list rather than a next page; loadCarList has no paging parameter.
        loadCarList();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
        loadCarList();
        // After a pull-down refresh the page also scrolls back to the top.
        scrollView.smoothScrollTo(0, 0);
	}

    public void chooseCity(){
        Intent intent = new Intent(activity, CityListActivity.class);
        intent.putExtra("ALL", false);
        // Request code 1 marks a city choice in onActivityResult; the ALL extra is sent as false.
        startActivityForResult(intent, 1);
    }

    public void loadLocalData() {
        // Reads the response that onSuccess stores under the same file name, so the cache holds
        // the last accepted network result.
        String json = fileUtils.getCacheData("JSON_CARINFO.json");
        if (!TextUtils.isEmpty(json)) {
            CarListResult carListResult = AbJsonUtil.fromJson(json,
                    CarListResult.class);
            if (carListResult != null
                    && carListResult.getOvervalueList() != null) {
                list.clear();
                list.addAll(carListResult.getOvervalueList());
                // Marks the adapter's data as coming from the cache; the network path sets it back
                // to false.
                carListAdapter.setIsLocal(true);
                carListAdapter.notifyDataSetChanged();
            }
            if (carListResult != null && carListResult.getQualityList() != null) {
                list2.clear();
                list2.addAll(carListResult.getQualityList());
                carListAdapter2.setIsLocal(true);
                carListAdapter2.notifyDataSetChanged();
            }
        }else{
            Log.e("dev","缓存到的Json为空");
        }
    }

	public void loadCarList(){
		AbRequestParams params = new AbRequestParams();
		// A city chosen by the user takes precedence over the located city held in
		// application.city.
		if(application.selectCity!=null)
			params.put("cityId", String.valueOf(application.selectCity.getCityid()));
		else
			params.put("cityId", String.valueOf(application.city.getCityid()));
		httpUtil.getWithCache(Constant.urlFillFEC(Constant.INDEX_CAR_URL),params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				//获取数据中...
			}
			@Override
			public void onFinish() {
				//获取数据完成...
				pullToRefreshView.onFooterLoadFinish();
				// Both the header and footer states are ended on every finish, whichever gesture
				// started the request.
				pullToRefreshView.onHeaderRefreshFinish();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//请求出错处理...
				if(600 == statusCode){
                    Message msg = handler.obtainMessage();
                    msg.what = 2000;
                    handler.sendMessageDelayed(msg, 2000);
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				//获取数据成功...
                AbResult result = new AbResult(content);
                // Only a positive result code is accepted. The raw content is cached before
                // parsing, so loadLocalData later parses exactly this JSON; any other code changes
                // nothing.
                if(result.getResultCode()>0) {
                    waitNetWork = false;
                    fileUtils.cacheData(content,"JSON_CARINFO.json");

                    CarListResult carListResult = AbJsonUtil.fromJson(content,
                            CarListResult.class);
                    // Each list is replaced only when its part of the response is present, so a
                    // missing part keeps the old cards.
                    if (carListResult != null
                            && carListResult.getOvervalueList() != null) {
                        list.clear();
                        list.addAll(carListResult.getOvervalueList());
                        carListAdapter.setIsLocal(false);
                        carListAdapter.notifyDataSetChanged();
                    }
                    if (carListResult != null && carListResult.getQualityList() != null) {
                        list2.clear();
                        list2.addAll(carListResult.getQualityList());
						carListAdapter2.setIsLocal(false);
                        carListAdapter2.notifyDataSetChanged();
                    }
                    Message msg = handler.obtainMessage();
                    // After new data arrives the page scrolls back to the top.
                    msg.what = SHOW_TOP;
                    handler.sendMessage(msg);
                }
			}
		});
	}

    //保存从后台获得的车辆信息
    List<Car> overvalueList;
    List<Car> qualityList;

	@Override
	public void onResume()
	{
		super.onResume();
	}


    public void clickFilterText(View view) {
        // A view id that matches none of class_1 to class_12 falls back to index 0, the first
        // price filter.
        int pos = 0;
        Map<String,String> params = new HashMap<String,String>();
        if (view.getId() == R.id.class_1) {
            pos = 0;
        } else if (view.getId() == R.id.class_2) {
            pos = 1;
        } else if (view.getId() == R.id.class_3) {
            pos = 2;
        } else if (view.getId() == R.id.class_4) {
            pos = 3;
        } else if (view.getId() == R.id.class_5) {
            pos = 4;
        } else if (view.getId() == R.id.class_6) {
            pos = 5;
        } else if (view.getId() == R.id.class_7) {
            pos = 6;
        } else if (view.getId() == R.id.class_8) {
            pos = 7;
        } else if (view.getId() == R.id.class_9) {
            pos = 8;
        } else if (view.getId() == R.id.class_10) {
            pos = 9;
        } else if (view.getId() == R.id.class_11) {
            pos = 10;
        } else if (view.getId() == R.id.class_12) {
            pos = 11;
        }

        // Opens pager page 1 with the chosen filter item, the same call used for search results.
        AbSampleItem item = filterList.get(pos);
        activity.selectPager(1, 0, item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; cancelled or other results leave everything unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    //设置选择城市的信息
                    String cityId = intent.getStringExtra("CITY_ID");
                    String cityName = intent.getStringExtra("CITY_NAME");
                    cityText.setText(cityName);
                    // CITY_ID must be a decimal string that fits in a long; otherwise
                    // Long.parseLong throws NumberFormatException. The chosen city is stored on
                    // the application so loadCarList and other screens use it.
                    application.selectCity = new City(Long.parseLong(cityId), cityName);
                    activity.cityBtn.setText(cityName);

                    loadCarList();
                    // Loads this fragment's cars for the new city and asks the activity to refresh
                    // its own data too.
                    activity.refreshData();
                } else if (requestCode == 2) {
                    AbSampleItem item = intent.getParcelableExtra("ITEM");

                    // The item returned by the search screen is passed to pager page 1, the same
                    // path clickFilterText uses.
                    activity.selectPager(1, 0, item);
                }
                break;
        }
    }

    @Override
    public void onNetChange(int netMobile) {
        // Only the values 1 and 4 trigger a reload; every other network state is ignored.
        if ((1 == netMobile)||(4 ==netMobile)) {
			//wifi连接或移动信号为4G时
			Log.e("dev","当前网络为wifi或者4G");
            loadCarList();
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
