/*
 * Shows a car-sale home screen as a single-row list whose one row holds a carousel, a menu grid,
 * two car grids and a set of preset filters. Loading is driven by messages to one Handler:
 * building the row posts a message that shows cached cars and then asks the server, a location fix
 * posts one that sets the city label and asks again, and a connection failure posts one that falls
 * back to the cache. Each good server reply is written to a cache file and refills the two car
 * lists that the grids show. Pull-to-refresh, a city pick and network changes all start the same
 * request.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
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
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.andbase.library.view.sample.AbPlayView;
import com.andbase.library.view.sample.AbSampleGridView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.SearchActivity;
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

public class IndexFragment2 extends AbBaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,NetBroadcastReceiver.NetEvevt {
    /**
     * Holds the fragment that currently answers network changes; being static, it can be reached
     * without a reference to any instance.
     */
    public static NetBroadcastReceiver.NetEvevt evevt = null;
    //引用MainActivity
    private MainActivity activity = null;
    /**
     * Supplies the location service and the shared current and selected cities that decide which
     * city's cars are requested.
     */
    MyApplication application;
    ListView indexListView =null;
    //广告页面视图
    private ViewPager viewPager;
    public TextView cityText;

    List<View> dotViewsList;

    private FileUtils fileUtils;
    /** Http请求. */
    private AbHttpUtil httpUtil = null;

    private View view = null;
    private AbPullToRefreshView pullToRefreshView = null;
    private List menuList = null;
    private IndexMenuAdapter menuAdapter = null;
    private GridView menuGird=null;
    private AbSampleGridView carGirdView = null;
    private IndexCarListAdapter carListAdapter = null;

    private AbSampleGridView carGirdView2 = null;
    private IndexCarListAdapter carListAdapter2 = null;

    /**
     * Set to new empty lists when the list row is built, separate from list and list2 below.
     */
    List<Car> overvalueList;//低价车列表
    List<Car> qualityList;//优质车列表

    /**
     * Backs the first car grid. It is handed to carListAdapter and is only ever cleared and
     * refilled in place, never replaced, so grid clicks that read it by position see the same rows
     * that are on screen.
     */
    private List<Car> list = new ArrayList<Car>();
    /**
     * Backs the second car grid under the same rule as list, paired with carListAdapter2.
     */
    private List<Car> list2 = new ArrayList<Car>();
    private AbImageLoader imageLoader = null;
    /**
     * Twelve preset search items, built with the list row; the position of a filter label in
     * clickFilterText picks one of them.
     */
    public List<AbSampleItem> filterList = null;
    /** 轮播控件 */
    private AbPlayView playView = null;

    /**
     * Checked in onNetChange before a reload starts and set back to false in the request's
     * onFinish.
     */
    private boolean IsLoadOk = false;
    /**
     * Created when the fragment object is built, so every message is handled on the thread that
     * built it. Codes: 1000 carries a city name from the location callback, 2000 falls back to the
     * cache, 3000 shows the cache and then asks the server.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000:
                    //定位请求回调
                    String cityStr = (String) msg.obj;
                    // Names longer than two characters are cut to their first two; a
                    // three-character name shows only its first two characters.
                    if(cityStr.length()>2){
                        cityText.setText(cityStr.substring(0,2));
                    }else if(cityStr!=null){
                        cityText.setText(cityStr);
                    }
                    //定位完成后再刷新网络数据
                    loadCarList();
                    break;
                case 2000:
                    //联系服务器失败，读取本地缓存
                    loadLocalData();
                    break;
                case 3000:
                    // Cache first so the grids are not empty while the server request is still
                    // running.
                    loadLocalData();
                    loadCarList();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        application = (MyApplication) activity.getApplication();
        view = inflater.inflate(R.layout.fragment_index2, container, false);
        // This is a static field, so it refers to whichever instance ran onCreateView last, until
        // that view is destroyed.
        evevt = this;
        fileUtils = new FileUtils(activity);
        // Shares the activity's HTTP helper instead of creating a new one.
        httpUtil = activity.httpUtil;
        imageLoader = AbImageLoader.getInstance(activity);
        pullToRefreshView = (AbPullToRefreshView)view.findViewById(R.id.index_refresh_view);
        indexListView = (ListView)view.findViewById(R.id.lv_index_listView);
        // The adapter reports a single row; everything on the home screen is built inside that
        // row's view.
        MyIndexAdapter adapter = new MyIndexAdapter();
        indexListView.setAdapter(adapter);
        //搜索框
        TextView search_text = (TextView)view.findViewById(R.id.search_text);
        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,SearchActivity.class);
                // Request code 2 is handled in onActivityResult as a finished search.
                startActivityForResult(intent,2);
            }
        });
        //城市选择按钮
        cityText = (TextView)view.findViewById(R.id.city_text);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });
        // The city comes back through a callback and is posted to the handler as code 1000, so the
        // label update and the reload run in handleMessage; a null city or a missing label sends
        // nothing.
        application.initLocation(new LocationProvider.MyCityListener() {
            @Override
            public void onReceiveCity(City city) {
                if (city != null && cityText != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1000;
                    msg.obj = city.getCityname();
                    handler.sendMessage(msg);
                }
            }
        });

        //设置进度条的样式
        pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView
                .getFooterView()
                .setFooterProgressBarDrawable(
                        this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getDefaultHeaderView().setArrowImage(
                R.drawable.ic_pull_refresh_down);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);
        return view;
    }

    /**
     * Loading more at the footer reloads the same full list; no page number is sent.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        loadCarList();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        loadCarList();
    }

    /**
     * 选择城市
     */
    public void chooseCity(){
        Intent intent = new Intent(activity, CityListActivity.class);
        intent.putExtra("ALL",false);
        // Request code 1 is handled in onActivityResult as a chosen city.
        startActivityForResult(intent, 1);
    }

    /**
     * 请求本地缓存数据
     */
    public void loadLocalData(){
        // Reads the same file name that onSuccess writes, so this shows the last good server
        // reply; an empty or missing cache only logs.
        String json = fileUtils.getCacheData("JSON_CARINFO.json");
        if(!TextUtils.isEmpty(json)){
            CarListResult carListResult = AbJsonUtil.fromJson(json, CarListResult.class);
            // The two lists are applied independently; a cached reply holding only one of them
            // leaves the other grid as it was.
            if(carListResult!=null && carListResult.getOvervalueList()!=null){
                list.clear();
                list.addAll(carListResult.getOvervalueList());
                // Marks the rows as coming from the cache; a server reply sets this back to false.
                carListAdapter.setIsLocal(true);
                carListAdapter.notifyDataSetChanged();;
            }
            if(carListResult!=null && carListResult.getQualityList()!=null){
                list2.clear();
                list2.addAll(carListResult.getQualityList());
                carListAdapter2.setIsLocal(true);
                carListAdapter2.notifyDataSetChanged();
            }
        }else{
            Log.e("dev","缓存到的Json为空");
        }
    }

    /**
     * 请求远程服务器数据
     */
    public void loadCarList() {
        AbRequestParams params = new AbRequestParams();
        // A city chosen by the user wins over the located one; for example a selected city with id
        // 5 sends cityId "5".
        if(application.selectCity!=null)
            params.put("cityId",String.valueOf(application.selectCity.getCityid()));
        else
            params.put("cityId", String.valueOf(application.city.getCityid()));
        // carListAdapter and carListAdapter2 are created when the list row is built, so the reply
        // handlers expect that row to exist before a reply arrives.
        httpUtil.getWithCache(Constant.urlFillFEC(Constant.INDEX_CAR_URL), params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Both refresh indicators are closed on every finish, whichever gesture
                        // started the request.
                        pullToRefreshView.onFooterLoadFinish();
                        pullToRefreshView.onHeaderRefreshFinish();
                        IsLoadOk = false;
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        //连接服务器失败，两秒后尝试读取本地缓存
                        if(600==statusCode){
                            // Posted with a two-second delay as code 2000, so the cache is read on
                            // the handler's thread; other failure codes do nothing.
                            Message msg = handler.obtainMessage();
                            msg.what = 2000;
                            handler.sendMessageDelayed(msg,2000);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        AbResult result = new AbResult(content);
                        // Only a positive result code is cached and shown; any other reply leaves
                        // the cache and both grids unchanged.
                        if (result.getResultCode() > 0) {
                            //缓存更新后的JSON数据
                            fileUtils.cacheData(content,"JSON_CARINFO.json");
                            CarListResult carListResult = AbJsonUtil.fromJson(content,CarListResult.class);
                            if(carListResult!=null && carListResult.getOvervalueList()!=null){
                                list.clear();
                                list.addAll(carListResult.getOvervalueList());
                                carListAdapter.setIsLocal(false);
                                carListAdapter.notifyDataSetChanged();
                            }
                            if(carListResult!=null && carListResult.getQualityList()!=null){
                                list2.clear();
                                list2.addAll(carListResult.getQualityList());
                                carListAdapter2.setIsLocal(false);
                                carListAdapter2.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is acted on; a cancelled city pick or search changes nothing.
        switch (resultCode){
            case Activity.RESULT_OK:
                if(requestCode==1){
                    //城市选择成功
                    String cityId = intent.getStringExtra("CITY_ID");
                    String cityName = intent.getStringExtra("CITY_NAME");

                    cityText.setText(cityName);
                    // The id must be a numeric string or Long.parseLong throws. Storing the choice
                    // in the application makes loadCarList, and other screens, use this city from
                    // now on.
                    application.selectCity = new City(Long.parseLong(cityId),cityName);
                    // Keeps the activity's own city button in step with this screen's label before
                    // both reload.
                    activity.cityBtn.setText(cityName);
                    loadCarList();
                    activity.refreshData();
                }else if(requestCode==2){
                    //搜索成功跳转
                    AbSampleItem item = intent.getParcelableExtra("ITEM");
                    // Opens the activity's second page with the searched item as its filter.
                    activity.selectPager(1,0,item);
                }
                break;
        }
    }

    /**
     *  监听子列表栏目文字
     */
    public void clickFilterText(View view){
        // Defaults to 0, so a view that matches none of the twelve ids opens the first filter
        // item.
        int pos = 0;
        HashMap param = new HashMap();
        // The ids map in order to positions 0 to 11: four price ranges, then four body types, then
        // four brands. For example class_5 gives position 4, the type item with value "1".
        if(view.getId()==R.id.class_1)pos=0;
        else if(view.getId()==R.id.class_2)pos=1;
        else if(view.getId()==R.id.class_3)pos=2;
        else if(view.getId()==R.id.class_4)pos=3;
        else if(view.getId()==R.id.class_5)pos=4;
        else if(view.getId()==R.id.class_6)pos=5;
        else if(view.getId()==R.id.class_7)pos=6;
        else if(view.getId()==R.id.class_8)pos=7;
        else if(view.getId()==R.id.class_9)pos=8;
        else if(view.getId()==R.id.class_10)pos=9;
        else if(view.getId()==R.id.class_11)pos=10;
        else if(view.getId()==R.id.class_12)pos=11;
        // filterList stays null until the list row is built, so an earlier tap does nothing.
        if(filterList!=null && filterList.size()>0 ){
            AbSampleItem item = filterList.get(pos);
            activity.selectPager(1,0,item);
        }
    }

    @Override
    public void onNetChange(int netMobile) {
        // Other network types are ignored.
        if(netMobile==1||netMobile==4){
            //wifi||4g
            if(!IsLoadOk){
                Log.e("dev","当前网络为wifi或者4G");
                loadCarList();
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

    //首页内容Adapter
    class MyIndexAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            if(v==null){
                // Inflated without a parent, so the root layout parameters of the row come from
                // the list when it attaches the view.
                v = LayoutInflater.from(activity).inflate(R.layout.item_index_listview,null);
                playView = (AbPlayView) v.findViewById(R.id.play_view);
                menuGird = (GridView)v.findViewById(R.id.index_menu);
                carGirdView = (AbSampleGridView)v.findViewById(R.id.car_list);

                // Loads three fixed pages into the carousel and starts its automatic paging.
                playView.setNavPageResources(R.drawable.ic_nav_select, R.drawable.ic_nav_no_select);
                View view1 = View.inflate(activity,R.layout.index_view_item1,null);
                View view2 = View.inflate(activity,R.layout.index_view_item2,null);
                View view3 = View.inflate(activity,R.layout.index_view_item3,null);
                playView.setNavHorizontalGravity(Gravity.CENTER);
                playView.addView(view1);
                playView.addView(view2);
                playView.addView(view3);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)playView.getLayoutParams();
                // The carousel height is scaled from a base value of 400 by AbViewUtil.scaleValue.
                lp.height = AbViewUtil.scaleValue(activity, 400);
                playView.setLayoutParams(lp);
                playView.startPlay();

                // Four fixed menu entries with ids 1, 2, 4 and 5.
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
                menuList.add(m1);menuList.add(m2);menuList.add(m4);menuList.add(m5);

                // These two lists are not passed to the grids; the grids use list and list2.
                overvalueList = new ArrayList<Car>();
                qualityList = new ArrayList<Car>();
                menuAdapter = new IndexMenuAdapter(activity,menuList);
                menuGird.setAdapter(menuAdapter);

                carGirdView.setPadding(10, 10);
                carGirdView.setColumn(2);

                carGirdView2 = (AbSampleGridView)v.findViewById(R.id.car_list_2);
                carGirdView2.setPadding(10, 10);
                carGirdView2.setColumn(2);

                DisplayMetrics dm = AbAppUtil.getDisplayMetrics(activity);
                // Each tile is half the screen wide and two thirds of that tall; a 1080-pixel-wide
                // screen gives 540 by 360.
                int width=dm.widthPixels/2;
                // The two adapters differ only in their list and in the label passed ("Affordable"
                // or "Boutique"); both start in the non-cache state.
                carListAdapter = new IndexCarListAdapter(activity, list,width,width*2/3, imageLoader,"Affordable",false);
                carGirdView.setAdapter(carListAdapter);
                carListAdapter2 = new IndexCarListAdapter(activity, list2,width,width*2/3, imageLoader,"Boutique",false);
                carGirdView2.setAdapter(carListAdapter2);
                carGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The position indexes list, the same list the adapter shows, and the car
                        // is sent both whole and as its id.
                        Car car = list.get(position);
                        Intent intent = new Intent(activity, CarDetailActivity.class);
                        intent.putExtra("car", car);
                        intent.putExtra("carId", car.getId());
                        activity.startActivity(intent);
                    }
                });
                carGirdView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Car car = list2.get(position);
                        Intent intent = new Intent(activity, CarDetailActivity.class);
                        intent.putExtra("car", car);
                        intent.putExtra("carId", car.getId());
                        activity.startActivity(intent);
                    }
                });

                Button btn_buy = (Button)v.findViewById(R.id.btn_buy);
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Buttons switch the activity to page 1 or page 2 with no filter item.
                        activity.selectPager(1);
                    }
                });
                Button btn_sell = (Button)v.findViewById(R.id.btn_sell);
                btn_sell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectPager(2);
                    }
                });
                //构造筛选栏目列表
                filterList = new ArrayList<AbSampleItem>();
                // The last string is the filter value handed on to the search page; price ranges
                // are written as "low,high", so "3,5" covers the 3-5 range.
                filterList.add(new AbSampleItem("price", "3万以下", null, "0,3"));
                filterList.add(new AbSampleItem("price", "3-5万", null, "3,5"));
                filterList.add(new AbSampleItem("price", " 5-8万", null, "5,8"));
                filterList.add(new AbSampleItem("price", "8-10万", null, "8,10"));

                filterList.add(new AbSampleItem("type", "微型", null, "1"));
                filterList.add(new AbSampleItem("type", "小型", null, "2"));
                filterList.add(new AbSampleItem("type", "紧凑型", null, "3"));
                filterList.add(new AbSampleItem("type", "中型", null, "4"));

                filterList.add(new AbSampleItem("brand", "大众", null, "35"));
                filterList.add(new AbSampleItem("brand", "宝马", null, "14"));
                filterList.add(new AbSampleItem("brand", "奥迪", null, "1"));
                // This item has an empty value.
                filterList.add(new AbSampleItem("brand", "全部", null, ""));

                // Code 3000 is posted a second after the row is built, so the cache is shown and
                // the server is asked once the grids and their adapters exist.
                Message msg = handler.obtainMessage();
                msg.what = 3000;//延时加载本地缓存并请求网络数据
                handler.sendMessageDelayed(msg,1000);
            }
            return v;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set by scroll states: dragging clears it and settling sets it, so an idle state after a
         * manual drag has it false.
         */
        boolean isAutoPlay = false;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int pos) {
            Log.e("dev","当前下表:"+pos);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // On a manual stop at the last page it jumps to the first, and on a manual
                    // stop at the first page it jumps to the last; with 3 pages, stopping on index
                    // 2 moves to index 0.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay)
                        viewPager.setCurrentItem(0);
                    else if (viewPager.getCurrentItem() == 0 && !isAutoPlay)
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isAutoPlay = true;
                    break;
            }
        }
    }

}
