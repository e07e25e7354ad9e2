/*
 * Shows a paged list of cars fetched over HTTP and lets the user narrow it through a four-tab
 * drop-down bar (sort, brand and series, price, other criteria) and through a keyword search
 * screen. Each filter choice becomes an AbSampleItem whose id names its category and whose value
 * holds the query data. addFilterParams keeps one such item per category in filterList, shown as
 * removable chips, and writes the matching keys into the shared params object. Each change then
 * calls loadCarList, which adds the page number and city id to params and replaces or extends
 * carList depending on the page. The brand tab is filled separately by loadBrandList, and params
 * exists only once initData has run.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbAppUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbLogUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.view.letterlist.AbLetterFilterTwoListView;
import com.andbase.library.view.listener.AbOnCheckedChangedListener;
import com.andbase.library.view.listener.AbOnItemClickListener;
import com.andbase.library.view.listener.AbOnItemSelectListener;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.andbase.library.view.sample.AbOneListView;
import com.andbase.library.view.sample.AbSampleGridView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.SearchActivity;
import com.lorrovik.car.main.adapter.CarListAdapter;
import com.lorrovik.car.main.adapter.FilterTextAdapter;
import com.lorrovik.car.main.adapter.ListSampleTextAdapter;
import com.lorrovik.car.main.adapter.SampleTextAdapter;
import com.lorrovik.car.main.adapter.SampleTextCheckedAdapter;
import com.lorrovik.car.main.model.BrandListResult;
import com.lorrovik.car.main.model.Car;
import com.lorrovik.car.main.model.CarBrand;
import com.lorrovik.car.main.model.CarListResult;
import com.lorrovik.car.main.model.CarSeries;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.FileUtils;
import com.lorrovik.car.util.ToastUtil;
import com.lorrovik.car.view.AbExpandTabView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 二手车列表
 *
 */
public class CarListFragment extends AbBaseFragment implements
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt {

    /**
     * Message code the handler answers by scrolling the list, sent after a page beyond the first
     * has loaded.
     */
    private static final int LOAD_SUCCESS = 100;

    private static final int LOAD_DATA = 101;

    /**
     * Host activity and application, set in onCreateView and dropped in onDestroyView; loadCarList
     * reads the selected city from application.
     */
    MainActivity activity = null;
    MyApplication application;
    View view = null;
    /**
     * Drop-down tab bar; tab i opens panel i of contentViews, so the titles and the panels must be
     * added in the same order.
     */
    private AbExpandTabView expandTabView;
    private ArrayList<View> contentViews = new ArrayList<View>();
    /**
     * Two-level brand and series list, filled from groups and childrens once loadBrandList
     * succeeds.
     */
    private AbLetterFilterTwoListView tabViewBrand;
    private AbOneListView tabViewOrder;
    private View tabViewPrice;
    private View tabViewChoose;

    /**
     * Borrowed from the host activity rather than created here, and set to null in onDestroyView.
     */
    private AbHttpUtil httpUtil;

    /**
     * Brand rows; childrens holds, at the same index, that brand's series rows, and the brand
     * list's selection positions index straight into both.
     */
    private List<AbSampleItem> groups;
    private List<ArrayList<AbSampleItem>> childrens;

    /**
     * Fixed choices for the sort and price panels; click positions from their views index these
     * lists directly.
     */
    private List<AbSampleItem> orderByItems;
    private List<AbSampleItem> priceItems;

    private AbSampleGridView tabViewPriceList;
    /**
     * Wraps carListView; its header refresh always asks for page 1 and its footer load asks for
     * currentPage + 1.
     */
    private AbPullToRefreshView pullToRefreshView = null;
    private ListView carListView;
    /**
     * Rows the adapter shows; a page-1 load replaces them and a later page appends to them.
     */
    private List<Car> carList;
    private CarListAdapter carListAdapter;
    // 当前页
    private int currentPage = 1;

    /**
     * Static handle on the live fragment as a network-change listener; onCreateView sets it and
     * onDestroyView clears it only while it still points at this instance.
     */
    public static NetBroadcastReceiver.NetEvevt evevt;

    /**
     * 请求参数
     */
    public AbRequestParams params = null;

    //过滤条件
    private List<AbSampleItem> filterList = new ArrayList<AbSampleItem>();
    //过滤条件布局
    private LinearLayout filterLayout = null;
    /**
     * Adapter over filterList; each change to that list here is followed by a notify on it and by
     * checkFilterList.
     */
    private FilterTextAdapter filterTextAdapter = null;

    /**
     * Items ticked in the choose panel, held until its OK button applies them all with one reload.
     */
    private List<AbSampleItem> tempParamsList = new ArrayList<AbSampleItem>();

    /**
     * Brand last touched in the brand panel; the all-series button uses it and falls back to the
     * first brand when none has been touched.
     */
    private AbSampleItem group = null;

    /**
     * Writes the raw brand response to a file in loadBrandList.
     */
    FileUtils fileUtils = null;

    LinearLayout ll_root = null;

    ViewTreeObserver vto = null;

    ToastUtil toastUtil = null;

    /**
     * Sending through this handler queues the scroll as a message, so it runs after the current
     * HTTP callback has returned.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // smoothScrollBy takes a distance and a duration, so this moves the list 120
                    // pixels with zero duration, bringing appended rows toward view.
                    carListView.smoothScrollBy(120, 0);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 判断条件列表显示
     */
    public void checkFilterList() {
        // The chip row is visible only while at least one filter is active; removing the last chip
        // gives size 0 and hides it.
        if (filterList != null && filterList.size() > 0) {
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires this fragment to be hosted by MainActivity, and httpUtil is the one it
        // inherits from AbBaseActivity.
        activity = (MainActivity) getActivity();
        // The application object holds the selected city that every car request sends.
        application = (MyApplication) activity.getApplication();
        view = inflater.inflate(R.layout.fragment_car_list, container, false);

        httpUtil = activity.httpUtil;

        // Needs the activity context, so it is built here rather than as a field initializer.
        fileUtils = new FileUtils(activity);

        toastUtil = ToastUtil.getInstance(activity);

        filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);

        // onDestroyView releases these lists, so each view starts with its own.
        contentViews = new ArrayList<View>();
        filterList = new ArrayList<AbSampleItem>();
        tempParamsList = new ArrayList<AbSampleItem>();

        // Registers this instance as the static network listener; a later view of the fragment
        // replaces it.
        evevt = this;

        // Grid that shows the active filters as chips, four per row.
        filter_list = (AbSampleGridView) view.findViewById(R.id.filter_list);
        filter_list.setPadding(5, 10);
        filter_list.setColumn(4);
        filterTextAdapter = new FilterTextAdapter(activity, filterList);
        filter_list.setAdapter(filterTextAdapter);
        // Tapping a chip removes that filter. Only the checked state acts, and the item is read
        // before removeItem so its category is still known when removeParams clears its keys and
        // reloads page 1.
        filterTextAdapter.setOnCheckedChangedListener(new AbOnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                if (isChecked) {
                    AbLogUtil.e(activity, "选中：" + position + ":" + isChecked);
                    AbSampleItem item = filterList.get(position);
                    filterTextAdapter.removeItem(position);
                    AbLogUtil.e(activity, "Size：" + filterList.size());
                    checkFilterList();
                    removeParams(item);
                }
            }
        });

        expandTabView = (AbExpandTabView) view.findViewById(R.id.expandtab_view);
        expandTabView.setView(view.findViewById(R.id.view));
        // Titles in tab order; tab 0 is later relabelled with whichever sort the user picks.
        List<String> tabTexts = new ArrayList<String>();
        tabTexts.add("排序");
        tabTexts.add("品牌");
        tabTexts.add("价格");
        tabTexts.add("筛选");
        expandTabView.setBackgroundResource(R.drawable.bg_tab_bar);

        //排序列表
        orderByItems = new ArrayList<AbSampleItem>();
        // Each non-default id has two comma-separated parts that the sort handler sends as order
        // and orderFlag; the first entry sends neither and removes both keys.
        orderByItems.add(new AbSampleItem("5", "默认排序"));
        orderByItems.add(new AbSampleItem("2,4", "价格最低"));
        orderByItems.add(new AbSampleItem("2,5", "价格最高"));
        orderByItems.add(new AbSampleItem("4,5", "上架最晚"));
        orderByItems.add(new AbSampleItem("4,4", "上架最早"));

        priceItems = new ArrayList<AbSampleItem>();
        // Each price item has category price and a value low,high matching the label's numbers,
        // e.g. 5,10 becomes lowPrice 5 and highPrice 10.
        priceItems.add(new AbSampleItem("price", "5万以下", null, "0,5"));
        priceItems.add(new AbSampleItem("price", "5-10万", null, "5,10"));
        priceItems.add(new AbSampleItem("price", "10-15万", null, "10,15"));
        priceItems.add(new AbSampleItem("price", "15-20万", null, "15,20"));
        priceItems.add(new AbSampleItem("price", "20-30万", null, "20,30"));
        priceItems.add(new AbSampleItem("price", "30-50万", null, "30,50"));
        priceItems.add(new AbSampleItem("price", "50万以上", null, "50,999"));

        // Sort panel: a single list whose positions index orderByItems.
        tabViewOrder = new AbOneListView(activity);
        ListSampleTextAdapter adapterOrder = new ListSampleTextAdapter(activity, orderByItems);
        tabViewOrder.setAdapter(adapterOrder);
        tabViewOrder.setSelector(R.drawable.list_item_selector_default);

        // Brand panel, inflated with its own all-brands and all-series buttons above the two-level
        // list.
        View brandView = View.inflate(activity, R.layout.view_car_type_list,
                null);
        tabViewBrand = (AbLetterFilterTwoListView) brandView
                .findViewById(R.id.list_view);

        TextView allTypeText = (TextView) brandView.findViewById(R.id.all_type);
        // All brands: clears both brand keys and both brand chips, then reloads page 1 directly,
        // since no new item goes through addFilterParamsWithLoad.
        allTypeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                params.remove("car_brand");
                params.remove("car_series");
                removeFilterItem("brand_series");
                removeFilterItem("brand");
                loadCarList(params, 1);
                expandTabView.dismissPopup();
            }
        });
        TextView allSeriesText = (TextView) brandView.findViewById(R.id.all_series);
        allSeriesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no brand touched yet, the first loaded brand is used; with no brands
                // loaded, group stays null.
                if (group == null) {
                    if (groups.size() > 0) {
                        group = groups.get(0);
                    }
                }
                // The series key and chip are dropped in every case, but a reload happens only
                // when a brand item is added below; with no brand available the list is not
                // reloaded.
                params.remove("car_series");
                removeFilterItem("brand_series");
                if (group != null) {
                    // A brand-only item; addFilterParams also drops any brand_series chip, since
                    // brand and brand_series share one slot.
                    addFilterParamsWithLoad(new AbSampleItem("brand", group.getText(), null, group.getId()));
                }
                expandTabView.dismissPopup();
            }
        });

        // Start empty and are filled when loadBrandList's success callback runs.
        groups = new ArrayList<AbSampleItem>();

        childrens = new ArrayList<ArrayList<AbSampleItem>>();

        tabViewBrand.setItem1ResId(android.R.color.white, R.color.blueTranslucentList);
        tabViewBrand.setItem2ResId(android.R.color.white, R.color.blueTranslucentList);

        // Price panel: a grid of preset ranges plus two fields for a typed range applied by its OK
        // button.
        tabViewPrice = View.inflate(activity, R.layout.view_filter_car_price, null);
        tabViewPriceList = (AbSampleGridView) tabViewPrice.findViewById(R.id.price_list);
        tabViewPriceList.setPadding(10, 10);
        tabViewPriceList.setColumn(4);

        SampleTextAdapter adapter = new SampleTextAdapter(activity, priceItems);
        tabViewPriceList.setAdapter(adapter);

        Button filterPrice = (Button) tabViewPrice.findViewById(R.id.btn_ok);
        final EditText price_start = (EditText) tabViewPrice.findViewById(R.id.price_start);
        final EditText price_end = (EditText) tabViewPrice.findViewById(R.id.price_end);
        filterPrice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed, so surrounding spaces do not make a valid number fail the pattern.
                String priceStart = price_start.getText().toString().trim();
                String priceEnd = price_end.getText().toString().trim();
                // A price that is not a number, such as a lone ".", counts as not filled in.
                if (AbStrUtil.isEmpty(priceStart) || !priceStart.matches("\\d+\\.?\\d*|\\.\\d+")) {
                    toastUtil.showToast("请填写最小筛选价格!");
                    price_start.requestFocus();
                } else if (AbStrUtil.isEmpty(priceEnd) || !priceEnd.matches("\\d+\\.?\\d*|\\.\\d+")) {
                    toastUtil.showToast("请填写最大筛选价格!");
                    price_end.requestFocus();
                } else if (Float.parseFloat(priceEnd) < Float.parseFloat(priceStart)) {
                    toastUtil.showToast("最低价格不得高于最高价格!");
                    price_end.requestFocus();
                } else {
                    //输入了点击
                    AbSampleItem item = new AbSampleItem("price", priceStart + "-" + priceEnd, null, priceStart + "," + priceEnd);
                    // The typed range becomes a price item like the preset ones, e.g. 5 and 12.5
                    // give chip text 5-12.5 and value 5,12.5, and it replaces any preset price
                    // chip since both share the id price.
                    addFilterParamsWithLoad(item);
                    expandTabView.dismissPopup();
                    // Fields are cleared only after a valid apply; a rejected entry stays for
                    // correction.
                    price_start.setText("");
                    price_end.setText("");
                }
            }
        });

        // Choose panel: four grids of checkable options and one OK button.
        tabViewChoose = View.inflate(activity, R.layout.view_filter_car, null);

        // Same order as tabTexts: sort, brand, price, choose; swapping two here would open the
        // wrong panel under each title.
        contentViews.add(tabViewOrder);//注意顺序
        contentViews.add(brandView);
        contentViews.add(tabViewPrice);
        contentViews.add(tabViewChoose);

        expandTabView.setData(tabTexts, contentViews);

        // Tab indexes 0 to 3 follow the order given to setData.
        expandTabView.setTabBackgroundResource(0, android.R.color.white);
        expandTabView.setTabBackgroundResource(1, android.R.color.white);
        expandTabView.setTabBackgroundResource(2, android.R.color.white);
        expandTabView.setTabBackgroundResource(3, android.R.color.white);


        //设置边框图片
        Resources resources = getResources();
        // Each tab gets an on/off drawable pair; tab 0 has its own pair and tabs 1 to 3 share one.
        expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(0, new Drawable[]{resources.getDrawable(R.drawable.ic_order_1_on), resources.getDrawable(R.drawable.ic_order_1_off)});
        expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(1, new Drawable[]{resources.getDrawable(R.drawable.ic_order_2_on), resources.getDrawable(R.drawable.ic_order_2_off)});
        expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(2, new Drawable[]{resources.getDrawable(R.drawable.ic_order_2_on), resources.getDrawable(R.drawable.ic_order_2_off)});
        expandTabView.setTabCompoundDrawablesWithIntrinsicBounds(3, new Drawable[]{resources.getDrawable(R.drawable.ic_order_2_on), resources.getDrawable(R.drawable.ic_order_2_off)});


        tabViewOrder.setOnItemClickListener(new AbOnItemClickListener() {


            @Override
            public void onItemClick(View v, int position) {
                AbSampleItem item = orderByItems.get(position);
                // Position 0 is the default sort, which is expressed by removing both order keys
                // rather than sending a value.
                if (position == 0) {
                    params.remove("orderFlag");
                    params.remove("order");
                    loadCarList(params, 1);
                } else {
                    // E.g. 价格最低 has id 2,4, which sends order 2 and orderFlag 4.
                    String[] val = item.getId().split(",");
                    params.put("order", val[0]);
                    params.put("orderFlag", val[1]);
                    loadCarList(params, 1);
                }
                String text = item.getText();
                // The tab title shows the chosen sort, so the current order stays visible after
                // the popup closes.
                expandTabView.setTabText(text, 0);
                expandTabView.dismissPopup();
            }
        });

        tabViewBrand.setOnItemSelectListener(new AbOnItemSelectListener() {

            @Override
            public void onSelect(int position1, int position2) {
                // Stored for the all-series button so it acts on the brand the user last touched.
                group = groups.get(position1);
                if (position1 != -1 && position2 != -1) {
                    // position1 indexes groups and childrens alike; position2 picks the series
                    // within that brand.
                    AbSampleItem group = groups.get(position1);//品牌
                    String brandID = group.getId();
                    ArrayList<AbSampleItem> series = childrens.get(position1);
                    AbSampleItem child = series.get(position2);
                    String seriesID = child.getId();

                    // Drops only the brand chip; addFilterParams below also removes the brand keys
                    // and any older series chip.
                    removeFilterItem("brand");
                    expandTabView.dismissPopup();
                    // The value joins brand and series ids, e.g. brand 12 and series 34 give
                    // 12,34, which addFilterParams splits into car_brand and car_series.
                    addFilterParamsWithLoad(new AbSampleItem("brand_series", child.getText(), null, brandID + "," + seriesID));
                }
            }
        });

        tabViewPriceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Preset ranges take the same path as a typed range, so either one replaces the
                // other.
                AbSampleItem item = priceItems.get(position);
                CharSequence text = item.getText();
                expandTabView.dismissPopup();
                addFilterParamsWithLoad(item);
            }
        });

        // The first entry of each option list has an empty value; addFilterParams treats that as
        // clearing the category instead of adding a chip.
        List<AbSampleItem> carTypeList = new ArrayList<AbSampleItem>();
        carTypeList.add(new AbSampleItem("type", "不限", null, ""));
        // Ids in this list are sent unchanged as car_type.
        carTypeList.add(new AbSampleItem("type", "微型", null, "1"));
        carTypeList.add(new AbSampleItem("type", "小型", null, "2"));
        carTypeList.add(new AbSampleItem("type", "紧凑型", null, "3"));
        carTypeList.add(new AbSampleItem("type", "中型", null, "4"));
        carTypeList.add(new AbSampleItem("type", "中大型", null, "5"));
        carTypeList.add(new AbSampleItem("type", "大型", null, "6"));
        carTypeList.add(new AbSampleItem("type", "SUV", null, "7"));
        carTypeList.add(new AbSampleItem("type", "MPV", null, "8"));
        carTypeList.add(new AbSampleItem("type", "跑车", null, "9"));
        carTypeList.add(new AbSampleItem("type", "皮卡", null, "10"));
        carTypeList.add(new AbSampleItem("type", "微面", null, "11"));

        List<AbSampleItem> carSpeedList = new ArrayList<AbSampleItem>();
        // Ids here are sent as gearbox.
        carSpeedList.add(new AbSampleItem("speed", "不限", null, ""));
        carSpeedList.add(new AbSampleItem("speed", "自动", null, "0"));
        carSpeedList.add(new AbSampleItem("speed", "手动", null, "1"));
        carSpeedList.add(new AbSampleItem("speed", "手自一体", null, "2"));

        List<AbSampleItem> carAgeList = new ArrayList<AbSampleItem>();
        carAgeList.add(new AbSampleItem("age", "不限", null, ""));
        // Values are low,high pairs sent as lowAge and highAge, e.g. 1,3 gives 1 and 3.
        carAgeList.add(new AbSampleItem("age", "1年以内", null, "0,1"));
        carAgeList.add(new AbSampleItem("age", "1-3年", null, "1,3"));
        carAgeList.add(new AbSampleItem("age", " 3-5年", null, "3,5"));
        carAgeList.add(new AbSampleItem("age", "5年以上", null, "5,999"));

        List<AbSampleItem> carKmList = new ArrayList<AbSampleItem>();
        // Values are sent as shortDistance and longDistance, e.g. 0,2 gives 0 and 2.
        carKmList.add(new AbSampleItem("distance", "不限", null, ""));
        carKmList.add(new AbSampleItem("distance", "1万以内", null, "0,1"));
        carKmList.add(new AbSampleItem("distance", "2万以内", null, "0,2"));
        carKmList.add(new AbSampleItem("distance", "3万以内", null, "0,3"));
        carKmList.add(new AbSampleItem("distance", "4万以内", null, "0,4"));
        carKmList.add(new AbSampleItem("distance", "5万以内", null, "0,5"));
        carKmList.add(new AbSampleItem("distance", "5万以上", null, "5,999"));

        AbSampleGridView carTypeGirdView = (AbSampleGridView) tabViewChoose.findViewById(R.id.car_type_list);
        carTypeGirdView.setPadding(10, 10);
        carTypeGirdView.setColumn(4);

        sampleTextAdapter = new SampleTextCheckedAdapter(activity, carTypeList);
        carTypeGirdView.setAdapter(sampleTextAdapter);
        // Ticking adds the item to tempParamsList and unticking removes it; nothing reaches params
        // until OK.
        sampleTextAdapter.setOnCheckedChangedListener(new AbOnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {

                AbSampleItem item = carTypeList.get(position);
                if (isChecked) {
                    tempParamsList.add(item);
                } else {
                    tempParamsList.remove(item);
                }
            }
        });


        AbSampleGridView carSpeedGirdView = (AbSampleGridView) tabViewChoose.findViewById(R.id.car_speed_list);
        carSpeedGirdView.setPadding(10, 10);
        carSpeedGirdView.setColumn(4);

        // Same collect-until-OK pattern for the gearbox grid.
        sampleTextAdapter2 = new SampleTextCheckedAdapter(activity, carSpeedList);
        carSpeedGirdView.setAdapter(sampleTextAdapter2);
        sampleTextAdapter2.setOnCheckedChangedListener(new AbOnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {

                AbSampleItem item = carSpeedList.get(position);
                if (isChecked) {
                    tempParamsList.add(item);
                } else {
                    tempParamsList.remove(item);
                }
            }
        });


        AbSampleGridView carAgeGirdView = (AbSampleGridView) tabViewChoose.findViewById(R.id.car_age_list);
        carAgeGirdView.setPadding(10, 10);
        carAgeGirdView.setColumn(4);

        // Same pattern for the age grid.
        sampleTextAdapter3 = new SampleTextCheckedAdapter(activity, carAgeList);
        carAgeGirdView.setAdapter(sampleTextAdapter3);
        sampleTextAdapter3.setOnCheckedChangedListener(new AbOnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {

                AbSampleItem item = carAgeList.get(position);
                if (isChecked) {
                    tempParamsList.add(item);
                } else {
                    tempParamsList.remove(item);
                }
            }
        });


        AbSampleGridView carKmGirdView = (AbSampleGridView) tabViewChoose.findViewById(R.id.car_km_list);
        carKmGirdView.setPadding(10, 10);
        carKmGirdView.setColumn(4);

        // Same pattern for the distance grid.
        sampleTextAdapter4 = new SampleTextCheckedAdapter(activity, carKmList);
        carKmGirdView.setAdapter(sampleTextAdapter4);
        sampleTextAdapter4.setOnCheckedChangedListener(new AbOnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {

                AbSampleItem item = carKmList.get(position);
                if (isChecked) {
                    tempParamsList.add(item);
                } else {
                    tempParamsList.remove(item);
                }
            }
        });


        Button buttonOk = (Button) tabViewChoose.findViewById(R.id.btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the reload starts; if two items of one category were
                // collected, the later one wins, since addFilterParams drops the earlier chip with
                // the same id.
                expandTabView.dismissPopup();
                // All collected items are applied with a single reload. After that, the collected
                // items are dropped and every grid is reset to its first entry, "不限".
                addFilterParamsListWithLoad(tempParamsList);
                tempParamsList.clear();

                sampleTextAdapter.setChedcked(0);
                sampleTextAdapter.notifyDataSetChanged();

                sampleTextAdapter2.setChedcked(0);
                sampleTextAdapter2.notifyDataSetChanged();

                sampleTextAdapter3.setChedcked(0);
                sampleTextAdapter3.notifyDataSetChanged();

                sampleTextAdapter4.setChedcked(0);
                sampleTextAdapter4.notifyDataSetChanged();
            }
        });

        // Runs asynchronously; the brand panel stays empty until the callback arrives, independent
        // of the car list load below.
        loadBrandList();

        //进入此页面开始自动加载一次
        initData();

        return view;
    }

    /**
     * Wires the car list and pull-to-refresh, then creates a new params and loads page 1, so any
     * keys put into params before this call are discarded.
     */
    public void initData() {

        carListView = (ListView) view.findViewById(R.id.car_list_view);
        View emptyView = View.inflate(activity, R.layout.view_empty_car, null);
        pullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pull_list_view);
        // Tapping the empty view starts a header refresh, which reaches onHeaderRefresh and loads
        // page 1 again.
        pullToRefreshView.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pullToRefreshView.headerRefreshing();
            }
        });
        pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        pullToRefreshView.getDefaultHeaderView().setArrowImage(R.drawable.ic_pull_refresh_down);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);

        // Created before the adapter so the adapter and the load callbacks share this one list.
        carList = new ArrayList<Car>();

        DisplayMetrics dm = AbAppUtil.getDisplayMetrics(activity);
        int width = dm.widthPixels;

        // Two pixel sizes from the screen width, with width * 2 done before / 3; e.g. 1080 pixels
        // gives 1040 and 680.
        carListAdapter = new CarListAdapter(activity, carList, width - 40, (width * 2 / 3 - 40));
        carListView.setAdapter(carListAdapter);
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position indexes carList directly, since no header rows are added to
                // this ListView here.
                Car car = carList.get(position);
                Intent intent = new Intent(activity, CarDetailActivity.class);
                // The car is passed both whole and by its id.
                intent.putExtra("car", car);
                intent.putExtra("carId", car.getId());
                activity.startActivity(intent);
            }
        });

        // Every filter handler writes into this object, so it must exist before any of them runs.
        params = new AbRequestParams();

        loadCarList(params, 1);

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // currentPage changes only when a load succeeds, so a failed page is asked for again next
        // time, e.g. after page 2 succeeded, pulls request page 3 until one succeeds.
        loadCarList(params, currentPage + 1);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Page 1 with the current filters; the success callback then replaces the list.
        loadCarList(params, 1);
    }

    /**
     * Lets the host close any open drop-down panel.
     */
    public void dismissPopup() {
        expandTabView.dismissPopup();
    }

    /**
     * Uses its own empty params, not the field, so the active filters never affect the brand
     * request.
     */
    public void loadBrandList() {

        AbRequestParams params = new AbRequestParams();
        // Only success with a positive result code rebuilds the brand panel; start, finish and
        // failure do nothing, so a failed request leaves the panel as it was.
        httpUtil.getWithCache(Constant.urlFillFEC(Constant.BRAND_URL), params, new AbStringHttpResponseListener() {
            // 获取数据开始事件
            @Override
            public void onStart() {

            }

            // 获取数据完成事件
            @Override
            public void onFinish() {

            }

            // 获取数据失败事件
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }

            // 获取数据成功会调用这里

            @Override
            public void onSuccess(int statusCode, String content) {
                AbResult result = new AbResult(content);
                Log.e("chen", "content" + content);
                if (result.getResultCode() > 0) {
                    if (fileUtils != null) {
                        // The raw response is written to disk before parsing, and only when
                        // fileUtils has not been released.
                        fileUtils.cacheData(content, "JSON_BRAND.json");
                    }
                    // Both lists are rebuilt from scratch so a repeat call does not duplicate
                    // rows; one child list is added per brand, keeping the two aligned.
                    groups.clear();
                    childrens.clear();
                    BrandListResult brandListResult = AbJsonUtil.fromJson(content, BrandListResult.class);
                    if (brandListResult != null) {
                        List<CarBrand> brandList = brandListResult.getBrandList();
                        Map<Integer, List<CarSeries>> seriesMap = brandListResult.getSeriesMap();

                        for (CarBrand brand : brandList) {
                            AbSampleItem item = new AbSampleItem(String.valueOf(brand.getId()), brand.getBrandName(), brand.getInitail());
                            groups.add(item);
                            ArrayList<AbSampleItem> child1 = new ArrayList<AbSampleItem>();
                            // A brand with no entry in the series map keeps an empty list.
                            List<CarSeries> carSeries = seriesMap.get(brand.getId());
                            if (carSeries != null) {
                                for (CarSeries series : carSeries) {
                                    AbSampleItem item2 = new AbSampleItem(String.valueOf(series.getId()), series.getSeriesName());
                                    child1.add(item2);
                                }
                            }
                            childrens.add(child1);
                        }
                        // Handed to the view only after both lists are complete.
                        tabViewBrand.addGroups(groups);

                        tabViewBrand.addChildrens(childrens);
                    }
                    tabViewBrand.notifyDataSetChanged();

                    // Runs even when parsing returned null, in which case the panel shows the
                    // just-cleared lists.
                    tabViewBrand.setDefaultSelect(0, 0);
                }
            }
        });
    }

    /**
     * Reloads page 1 with whatever filters params already holds.
     */
    public void loadCarList() {
        loadCarList(params, 1);
    }

    /**
     * Same page-1 reload, exposed for the host.
     */
    public void refreshData() {
        loadCarList();
    }

    /**
     * Drops a chip by category without touching params; the loop keeps the last match, so only
     * that one is removed, and the chip row is refreshed even when nothing matched.
     */
    public void removeFilterItem(String id) {
        AbSampleItem temp = null;
        for (AbSampleItem tm : filterList) {
            if (tm.getId().equals(id)) {
                temp = tm;
            }
        }
        if (temp != null) {
            filterList.remove(temp);
        }
        filterTextAdapter.notifyDataSetChanged();
        checkFilterList();
    }

    /**
     * 一次性添加多个条件并重新加载列表
     *
     * @param items
     */
    public void addFilterParamsListWithLoad(List<AbSampleItem> items) {
        // Each item goes through addFilterParams first, and only one reload follows, whatever the
        // number of items.
        for (AbSampleItem item : items) {
            addFilterParams(item);
        }
        loadCarList(params, 1);
    }

    /**
     * Single-item form: updates chips and params, then reloads page 1.
     */
    public void addFilterParamsWithLoad(AbSampleItem item) {
        addFilterParams(item);
        loadCarList(params, 1);
    }

    public void addFilterParams(AbSampleItem item) {
        AbLogUtil.e("TAG", "点击了：" + item.getId());
        // First clears the chip in the new item's category and its keys; brand and brand_series
        // count as one category, so picking a series drops a brand-only chip and the reverse. i--
        // keeps the index on the element that slid into the removed slot.
        for (int i = 0; i < filterList.size(); i++) {
            AbSampleItem tm = filterList.get(i);
            if (tm.getId().equals(item.getId())) {
                filterList.remove(i);
                removeParamsNoLoad(tm);
                i--;
            } else if (item.getId().equals("brand") || item.getId().equals("brand_series")) {
                if (tm.getId().equals("brand") || tm.getId().equals("brand_series")) {
                    filterList.remove(i);
                    removeParamsNoLoad(tm);
                    i--;
                }
            }
        }

        AbLogUtil.e("TAG", "点击了2：" + item.getId() + " " + item.getValue());
        // A non-empty value adds a chip and writes its keys; an empty one, as from the 不限 options,
        // only clears the category.
        if (!AbStrUtil.isEmpty(item.getValue())) {
            filterList.add(item);
            filterTextAdapter.notifyDataSetChanged();
            checkFilterList();
            if ("keyword".equals(item.getId())) {
                // The keyword is URL-encoded before it goes into the request.
                params.put("keyWord", URLEncoder.encode(item.getValue()));
            } else if ("age".equals(item.getId())) {
                // E.g. 1,3 gives lowAge 1 and highAge 3.
                String[] val = item.getValue().split(",");
                params.put("lowAge", val[0]);
                params.put("highAge", val[1]);
            } else if ("brand".equals(item.getId())) {
                params.put("car_brand", item.getValue());
            } else if ("brand_series".equals(item.getId())) {
                // Value is brandId,seriesId as built by the brand selection handler.
                String[] val = item.getValue().split(",");

                params.put("car_brand", val[0]);
                params.put("car_series", val[1]);

            } else if ("type".equals(item.getId())) {
                params.put("car_type", item.getValue());
            } else if ("distance".equals(item.getId())) {
                // E.g. 0,5 gives shortDistance 0 and longDistance 5.
                String[] val = item.getValue().split(",");
                params.put("shortDistance", val[0]);
                params.put("longDistance", val[1]);
            } else if ("price".equals(item.getId())) {
                // Same low,high form for preset and typed ranges.
                String[] val = item.getValue().split(",");
                params.put("lowPrice", val[0]);
                params.put("highPrice", val[1]);
            } else if ("speed".equals(item.getId())) {
                params.put("gearbox", item.getValue());
            }
        } else {
            // No chip is added; the call clears the category's keys even when no chip for it
            // existed.
            filterTextAdapter.notifyDataSetChanged();
            checkFilterList();
            removeParamsNoLoad(item);
        }
    }

    /**
     * Clears every chip and every filter key, but not order, orderFlag, pageNum or cityId; it
     * neither reloads nor notifies the chip adapter, so the caller must follow with a load. With
     * no chips it leaves params untouched.
     */
    public void removeAll() {
        if (filterList != null && filterList.size() > 0) {
            filterList.clear();

            params.remove("keyWord");
            params.remove("lowAge");

            params.remove("highAge");

            params.remove("car_brand");

            params.remove("car_brand");

            params.remove("car_series");

            params.remove("car_type");

            params.remove("shortDistance");

            params.remove("longDistance");

            params.remove("lowPrice");

            params.remove("highPrice");

            params.remove("gearbox");
        }
    }

    /**
     * Reverses addFilterParams' key mapping for one category and then reloads page 1; an unknown
     * category still triggers the reload.
     */
    public void removeParams(AbSampleItem item) {
        if ("keyword".equals(item.getId())) {

            params.remove("keyWord");

        } else if ("age".equals(item.getId())) {
            params.remove("lowAge");

            params.remove("highAge");

        } else if ("brand".equals(item.getId())) {

            params.remove("car_brand");

        } else if ("brand_series".equals(item.getId())) {

            params.remove("car_brand");

            params.remove("car_series");

        } else if ("type".equals(item.getId())) {

            params.remove("car_type");

        } else if ("distance".equals(item.getId())) {

            params.remove("shortDistance");

            params.remove("longDistance");

        } else if ("price".equals(item.getId())) {

            params.remove("lowPrice");

            params.remove("highPrice");

        } else if ("speed".equals(item.getId())) {
            params.remove("gearbox");
        }
        loadCarList(params, 1);
    }

    /**
     * Same key mapping without a reload, so addFilterParams can clear a replaced item before
     * adding the new one.
     */
    public void removeParamsNoLoad(AbSampleItem item) {
        if ("keyword".equals(item.getId())) {

            params.remove("keyWord");

        } else if ("age".equals(item.getId())) {
            params.remove("lowAge");

            params.remove("highAge");

        } else if ("brand".equals(item.getId())) {

            params.remove("car_brand");

        } else if ("brand_series".equals(item.getId())) {

            params.remove("car_brand");

            params.remove("car_series");

        } else if ("type".equals(item.getId())) {

            params.remove("car_type");

        } else if ("distance".equals(item.getId())) {

            params.remove("shortDistance");

            params.remove("longDistance");

        } else if ("price".equals(item.getId())) {

            params.remove("lowPrice");

            params.remove("highPrice");

        } else if ("speed".equals(item.getId())) {
            params.remove("gearbox");
        }
    }


    /**
     * Writes pageNum and cityId into the given object itself, so callers passing the field leave
     * both keys there for later requests.
     */
    public void loadCarList(AbRequestParams params, final int pageNum) {
        params.put("pageNum", pageNum);
        //添加当前城市id
        if (application.selectCity != null) {
            // A city the user selected takes priority over the application's default city.
            params.put("cityId", String.valueOf(application.selectCity.getCityid()));
        } else {
            params.put("cityId", String.valueOf(application.city.getCityid()));
        }
        // A plain GET, unlike the cached one used for brands, so filter changes always reach the
        // server.
        httpUtil.get(Constant.urlFillFEC(Constant.CAR_SEARCH_URL), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            // 获取数据完成事件
            @Override
            public void onFinish() {
                // pageNum decides which indicator to stop: footer for later pages, header for page
                // 1.
                if (pageNum > 1) {
                    pullToRefreshView.onFooterLoadFinish();
                }
                if (pageNum == 1) {
                    pullToRefreshView.onHeaderRefreshFinish();
                }
                IsLoadOk=false;
            }

            // 获取数据失败事件
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Failure only toasts; the list and currentPage keep their previous values.
                toastUtil.showToast("失败：" + content);
            }

            // 获取数据成功会调用这里

            @Override
            public void onSuccess(int statusCode, String content) {
                AbResult result = new AbResult(content);

                if (result.getResultCode() > 0) {
                    CarListResult carListResult = AbJsonUtil.fromJson(content, CarListResult.class);
                    if (carListResult != null) {
                        // Later page: appends and moves currentPage even when the page is empty,
                        // so after an empty page 4 the next pull asks for page 5.
                        if (pageNum > 1) {

                            currentPage = pageNum;
                            carList.addAll(carListResult.getCarList());
                            carListAdapter.notifyDataSetChanged();
                            if (carListResult.getCarList().size() == 0) {
                                toastUtil.showToast("没有更多数据！");
                            }
                        } else {
                            // Page 1 replaces the list and jumps to the top, as after a filter
                            // change.
                            currentPage = 1;
                            carList.clear();

                            carList.addAll(carListResult.getCarList());
                            carListAdapter.notifyDataSetChanged();
                            carListView.setSelection(0);
                        }
                        // The scroll message goes out only for pages after the first, including an
                        // empty one; a page-1 load never sends it.
                        if (carListResult.getCarList().size() == 0 && currentPage == 1) {
                        } else {
                            if (currentPage != 1) {
                                Message message = mHandler.obtainMessage();
                                message.what = LOAD_SUCCESS;
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                } else {
                    toastUtil.showToast("失败：" + result.getResultMessage());
                }

            }
        });
    }

    /**
     * Request code 2 is the one onActivityResult checks.
     */
    public void toSearch() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, SearchActivity.class);
        startActivityForResult(intent, 2);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK with request code 2 is handled; any other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 2) {
                    AbSampleItem item = intent
                            .getParcelableExtra("ITEM");
                    // A keyword search first drops every other filter (sort keys stay), then the
                    // keyword is added with a reload; an item of another category replaces only
                    // its own category.
                    if ("keyword".equals(item.getId())) {
                        removeAll();
                    }
                    addFilterParamsWithLoad(item);
                }
                break;

        }

    }

    /**
     * Chip grid for filterList, set in onCreateView.
     */
    AbSampleGridView filter_list = null;

    @Override
    public void onDestroyView() {
        // Drops the references the fragment holds, and the static listener unless a newer view has
        // set its own. Lists are cleared and released only when non-empty, so empty lists keep
        // their reference.
        activity = null;
        application = null;
        if (evevt == this) {
            evevt = null;
        }

        if (contentViews != null && contentViews.size() > 0) {
            contentViews.clear();
            contentViews = null;
        }
        if (groups != null && groups.size() > 0) {
            groups.clear();
            groups = null;
        }
        if (childrens != null && childrens.size() > 0) {
            childrens.clear();
            childrens = null;
        }
        if (orderByItems != null && orderByItems.size() > 0) {
            orderByItems.clear();
            orderByItems = null;
        }
        if (priceItems != null && priceItems.size() > 0) {
            priceItems.clear();
            priceItems = null;
        }
        if (carList != null && carList.size() > 0) {
            carList.clear();
            carList = null;
        }
        if (carListAdapter != null) {
            carListAdapter = null;
        }
        httpUtil = null;
        if (filterList != null && filterList.size() > 0) {
            filterList.clear();
            filterList = null;
        }

        if (filterTextAdapter != null) {
            filterTextAdapter = null;
        }
        if (tempParamsList != null && tempParamsList.size() > 0) {
            tempParamsList.clear();
            tempParamsList = null;
        }
        fileUtils = null;
        toastUtil = null;

        super.onDestroyView();
    }

    @Override
    public void onNetChange(int netMobile) {
        // Reloads page 1 for codes 1 or 4, only while IsLoadOk is false and the list exists but is
        // empty, so a filled list is not reloaded on a network change.
        if (netMobile == 1 || netMobile == 4) {
            if(!IsLoadOk){
                if (carList != null && carList.size() <= 0) {
                    Log.e("chen", "当前网络为wifi或者是4G");
                    loadCarList();
                }
            }
        }
    }

    /**
     * Checked adapters for the choose panel's grids: gearbox, age and distance here, car type in
     * sampleTextAdapter; the OK button resets each to its first entry.
     */
    SampleTextCheckedAdapter sampleTextAdapter2 = null;
    SampleTextCheckedAdapter sampleTextAdapter3 = null;
    SampleTextCheckedAdapter sampleTextAdapter4 = null;
    SampleTextCheckedAdapter sampleTextAdapter = null;
    /**
     * Reset to false in each car request's onFinish and read by onNetChange.
     */
    private boolean IsLoadOk=false;
}
