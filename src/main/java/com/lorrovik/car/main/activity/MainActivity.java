/*
 * Hosts the app's five main pages in a pager that cannot be swiped, with a bottom tab strip, and
 * changes what the shared toolbar shows as the selected page changes. onCreate inflates the
 * toolbar bars into fields, wires the buy-page buttons to the buy fragment, builds the pages in
 * initFragment and then starts a version check. The check's HTTP callback posts the returned
 * version info to mHandler, which shows an update dialog. Accepting the update queues the package
 * download with the system DownloadManager. Fragments call back in through the public selectPager,
 * buyCarTabShow, refreshData and to...Activity methods, which all need initFragment to have
 * created the page fields first.
 */
package com.lorrovik.car.main.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andbase.library.app.adapter.AbFragmentPagerAdapter;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbViewUtil;
import com.andbase.library.view.sample.AbViewPager;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.fragment.BuyCarFragment;
import com.lorrovik.car.main.fragment.IndexFragment2;
import com.lorrovik.car.main.fragment.QualityFragment;
import com.lorrovik.car.main.fragment.SellCarFragment;
import com.lorrovik.car.main.fragment.UserFragment;
import com.lorrovik.car.main.model.VersionInfo;
import com.lorrovik.car.main.model.VersionResult;
import com.lorrovik.car.view.StatusBarCompat;

import java.util.ArrayList;

/**
 * 描述：程序入口MainActivity
 */

public class MainActivity extends AbBaseActivity {

    private final static int IS_NEW_VERSION = 1001;
    /**
     * mHandler switches on this message code, and the version callback sets it on the message that
     * carries a VersionInfo.
     */
    private final static int UPDATE_VERSION = 1002;

    private MyApplication application;


    /**
     * These bars are inflated once in onCreate and reused on every page change, so the same views
     * and listeners are used each time. They are public so that other classes can reach them.
     */
    public View buyBar;
    public View sellBar;
    public View qualityBar;




    private AbViewPager viewPager = null;
    DownloadManager downloadManager;
    /**
     * Holds the id returned by DownloadManager.enqueue; it stays -1 until an update download has
     * been queued.
     */
    private long downloadId = -1;

    private TabLayout tabLayout;//底部导航
    private Toolbar toolbar;//顶部工具栏

    private String[] titleList = null;
    /**
     * Both icon arrays are indexed by page position 0 to 4, in the same order as fragmentList and
     * titleList. getTabView and onPageSelected use the pressed variant for the selected index and
     * the normal one for every other index.
     */
    private int[] icons = {R.drawable.ic_home_n, R.drawable.ic_buy_car_n, R.drawable.ic_sell_n, R.drawable.ic_quality_n, R.drawable.ic_user_n};
    private int[] icons_press = {R.drawable.ic_home_f, R.drawable.ic_buy_car_f, R.drawable.ic_sell_f, R.drawable.ic_quality_f, R.drawable.ic_user_f};
    private ArrayList<Fragment> fragmentList = null;

    public IndexFragment2 indexFragment;//首页
    public BuyCarFragment buyCarFragment;//二手车
    public SellCarFragment sellCarFragment;//我要卖车
    public QualityFragment qualityFragment;//质检评估
    private UserFragment userFragment;//我的

    /**
     * Both buttons live inside buyBar and work as a two-way toggle. Their colours and backgrounds
     * are kept in step with the child that buyCarFragment shows, both by their own listeners and
     * by buyCarTabShow.
     */
    Button car_search_btn = null;
    Button shop_search_btn = null;

    /**
     * Lives in buyBar and shows the city name. onPageSelected fills it from
     * application.selectCity, or from application.city when no city has been selected.
     */
    public TextView cityBtn = null;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. handleMessage therefore builds the dialog on the UI thread whatever thread
     * the HTTP callback ran on. Message codes other than UPDATE_VERSION are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VERSION:
                    VersionInfo appInfo = (VersionInfo) msg.obj;
                    alertUpdateDialog(appInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Time of the last back press on the home page. It starts at 0, so the first press is always
     * more than 2000 ms after it and only shows the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initFragment makes the pages afresh and the fields point at them, so an earlier
        // instance's pages are not restored beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Fetched here so that updateApp can queue a download later without looking the service up
        // again.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        //标题默认不显示
        toolbar.setTitle("");
        //左标图标默认不显示
        toolbar.setNavigationIcon(null);
        // Zero insets let the bars added later fill the toolbar's full width. The toolbar starts
        // hidden because page 0, the home page, uses no bar.
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setVisibility(View.GONE);


        StatusBarCompat.compat(this);

        // sellBar and qualityBar inflate the same layout separately, so each has its own title and
        // back views that onPageSelected can fill differently.
        buyBar = View.inflate(this, R.layout.app_bar_buy, null);
        sellBar = View.inflate(this, R.layout.app_bar_white_center, null);
        qualityBar = View.inflate(this, R.layout.app_bar_white_center, null);
        application = (MyApplication) getApplication();
        cityBtn = (TextView) buyBar.findViewById(R.id.city_btn);
        car_search_btn = (Button) buyBar.findViewById(R.id.car_search_btn);
        shop_search_btn = (Button) buyBar.findViewById(R.id.shop_search_btn);
        Button search_btn = (Button) buyBar.findViewById(R.id.search_btn);


        // Both toggle listeners first dismiss the buy page's popup, then restyle the pair and call
        // showFragment with 0 for the car list or 1 for the shop list. The styling is the same one
        // buyCarTabShow applies.
        car_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyCarFragment.dismissPopup();
                car_search_btn.setTextColor(getResources().getColor(android.R.color.white));
                shop_search_btn.setTextColor(getResources().getColor(R.color.blue_light));
                car_search_btn.setBackgroundResource(R.drawable.tab_button_left_pressed);
                shop_search_btn.setBackgroundResource(R.drawable.tab_button_right_normal);
                buyCarFragment.showFragment(0);
            }
        });
        shop_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyCarFragment.dismissPopup();
                car_search_btn.setTextColor(getResources().getColor(R.color.blue_light));
                shop_search_btn.setTextColor(getResources().getColor(android.R.color.white));
                shop_search_btn.setBackgroundResource(R.drawable.tab_button_right_pressed);
                car_search_btn.setBackgroundResource(R.drawable.tab_button_left_normal);
                buyCarFragment.showFragment(1);
            }
        });
        // The search goes to whichever child list buyCarFragment.position marks as showing: 0
        // means the car list, and any other value means the shop list.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyCarFragment.dismissPopup();//关闭popupWindow
                if (buyCarFragment.position == 0) {
                    buyCarFragment.carListFragment.toSearch();
                } else {
                    buyCarFragment.shopListFragment.toSearch();
                }
            }
        });
        // These listeners dereference buyCarFragment, so initFragment must create it before the
        // user can tap them.
        initFragment();

        // The check runs asynchronously. Any update dialog appears later, through mHandler.
        versionCheck();
    }

    /**
     * 检查版本信息
     */
    private void versionCheck() {
        //获取应用信息
        AbRequestParams params = new AbRequestParams();
        // Sends the platform and this build's versionName, and the server's answer decides whether
        // an update is offered.
        params.put("type", "android");
        params.put("version", getVersionName());
        httpUtil.get(Constant.urlFillFEC(Constant.CHECK_VER_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                Log.e("dev","onStart");
            }

            @Override
            public void onFinish() {
                Log.e("dev","onFinish");
            }

            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
                Log.e("dev","onFailure");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("dev","获得的版本信息："+content);
                // Only a positive result code is parsed into a VersionResult. A null VersionInfo
                // or a finishing activity means no dialog is shown, so failures and no-update
                // answers end with only a log line.
                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    //判断是否有app信息
                    VersionResult appInfoResult = AbJsonUtil.fromJson(
                            content, VersionResult.class);
                    VersionInfo appInfo = appInfoResult.getVersionInfo();
                    if (appInfo != null && !isFinishing()) {
                        // The update is posted through mHandler instead of building the dialog
                        // here, so the dialog work always runs on mHandler's main-thread Looper.
                        Message msg = mHandler.obtainMessage();
                        msg.what = UPDATE_VERSION;
                        msg.obj = appInfo;
                        mHandler.sendMessage(msg);
                    }
                }

            }

        });

    }

    public String getVersionName(){
        // Reads the versionName of this app's own package from PackageManager. Flag 0 asks for no
        // extra package data.
        PackageManager pm= this.getPackageManager();
        PackageInfo packageInfo= null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * 自定义对话框更新
     *
     * @param appInfo
     */
    private void alertUpdateDialog(final VersionInfo appInfo) {
        // Uses the two-button row btn_layout_2 and hides the single-button row. The title is
        // "更新提示:" followed by the server's version number, and the message is its description.
        View view = View.inflate(this, R.layout.view_alert_dialog, null);
        AbViewUtil.setText(view, R.id.dialog_title, "更新提示:"+appInfo.getVersionNum());
        AbViewUtil.setText(view, R.id.dialog_message, appInfo.getDescription());

        Button button1 = (Button) AbViewUtil.findViewById(view, R.id.dialog_button1);
        Button button2 = (Button) AbViewUtil.findViewById(view, R.id.dialog_button2);
        View linearLayout1 = AbViewUtil.findViewById(view, R.id.btn_layout_1);
        View linearLayout2 = AbViewUtil.findViewById(view, R.id.btn_layout_2);
        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
        button1.setText("暂不更新");
        button2.setText("立刻更新");


        AbDialogUtil.showAlertDialog(view);
        // The listeners are set after showAlertDialog, but they go on the same button objects that
        // the shown view contains, so they still take effect.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消显示
                AbDialogUtil.removeDialog(MainActivity.this);
                //后台自动更新
                updateApp(appInfo.getUrl(),appInfo.getVersionNum(),appInfo.getDescription());
            }
        });
    }

    /**
     * 更新
     * @param url
     * @param description
     */
    private void updateApp(String url,String versionName,String description) {
        // The URL comes straight from the server's VersionInfo. enqueue returns an id at once, and
        // the download runs in the system service with a notification showing while it is in
        // progress.
        DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(url));
        mRequest.setTitle("正在更新,师兄二手车 V"+versionName);
        mRequest.setDescription(description);
        /**
         *设置通知栏的显示方式，设置为VISIBILITY_VISIBLE，下载过程中显示通知
         */
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadId = downloadManager.enqueue(mRequest);
    }

    /**
     * 控制fragment的跳转
     */
    public void initFragment() {
        // An offscreen limit of 5 covers the farthest page from any start, which is 4 pages away,
        // so all five pages stay alive and their fields stay usable.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (AbViewPager) findViewById(R.id.view_paper);
        viewPager.setOffscreenPageLimit(5);
        fragmentList = new ArrayList<>();


        indexFragment = new IndexFragment2();
        sellCarFragment = new SellCarFragment();
        qualityFragment = new QualityFragment();
        buyCarFragment = new BuyCarFragment();
        userFragment = new UserFragment();

        // The order of these adds sets the page indices: 0 home, 1 buy, 2 sell, 3 quality, 4 user.
        // titleList, both icon arrays, the position branches in onPageSelected and selectPager's
        // index == 1 check all rely on this order.
        fragmentList.add(indexFragment);
        fragmentList.add(buyCarFragment);
        fragmentList.add(sellCarFragment);
        fragmentList.add(qualityFragment);
        fragmentList.add(userFragment);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式

        titleList = new String[]{getResources().getString(R.string.menu_index), getResources().getString(R.string.menu_buy), getResources().getString(R.string.menu_sell),
                getResources().getString(R.string.menu_quality), getResources().getString(R.string.menu_user)};

        AbFragmentPagerAdapter adapter = new AbFragmentPagerAdapter(getSupportFragmentManager(), titleList, fragmentList);
        viewPager.setAdapter(adapter);//给ViewPager设置适配器
        // setupWithViewPager creates one tab per adapter page. The loop further down must run
        // after this call, because it attaches the custom tab views to the tabs created here.
        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
        // With swiping off, the page changes only through tab taps or setCurrentItem calls.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    //首页
                    toolbar.removeAllViews();
                    toolbar.setVisibility(View.GONE);
                } else if (position == 1) {
                    //购买二手车界面
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.removeAllViews();
                    toolbar.addView(buyBar);

                    // selectCity is cleared in onDestroy, so after a restart the label falls back
                    // to application.city.
                    if (application.selectCity != null) {
                        cityBtn.setText(application.selectCity.getCityname());
                    } else {
                        cityBtn.setText(application.city.getCityname());
                    }
                    cityBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            indexFragment.chooseCity();
                        }
                    });

                    toolbar.setVisibility(View.GONE);
                    toolbar.removeAllViews();
                } else if (position == 2) {
                    //我要卖车
                    toolbar.removeAllViews();
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.addView(sellBar);

                    TextView title = (TextView) sellBar.findViewById(R.id.title_text);
                    ImageView imageBack = (ImageView) sellBar.findViewById(R.id.back_btn);
                    title.setText("我要卖车");
                    imageBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sellCarFragment.back();
                        }
                    });

                    toolbar.setVisibility(View.GONE);
                    toolbar.removeAllViews();
                } else if (position == 3) {
                    //质检评估
                    toolbar.removeAllViews();
                    toolbar.setVisibility(View.GONE);
                    toolbar.addView(qualityBar);

                    TextView title = (TextView) qualityBar.findViewById(R.id.title_text);
                    ImageView imageBack = (ImageView) qualityBar.findViewById(R.id.back_btn);
                    title.setText("质检评估");
                    imageBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            qualityFragment.back();
                        }
                    });

                    toolbar.setVisibility(View.GONE);
                    toolbar.removeAllViews();
                } else if (position == 4) {
                    //我的
                    toolbar.removeAllViews();
                    toolbar.setVisibility(View.GONE);
                }

                // Repaints every tab icon, using the pressed icon only for the selected index.
                // This relies on each tab already having the custom view set by the loop below.
                for (int i = 0; i < titleList.length; i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
                    if (position == i) {
                        img.setImageResource(icons_press[i]);
                    } else {
                        img.setImageResource(icons[i]);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Each tab is given the view from getTabView in place of the default tab look, and
        // getTabView reads titleList, so titleList must be filled first.
        for (int i = 0; i < titleList.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }
        // getTabView already draws tab 0 with its pressed icon, so the icons match this first page
        // even before onPageSelected runs.
        viewPager.setCurrentItem(0);
    }

    public View getTabView(int position) {
        // Each call inflates a new tab view that shows the title for this position. Only position
        // 0 starts with the pressed icon, to match the first page.
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(titleList[position]);
        ImageView img = (ImageView) view.findViewById(R.id.tab_icon);
        if (position == 0) {
            img.setImageResource(icons_press[position]);
        } else {
            img.setImageResource(icons[position]);
        }
        return view;
    }

    /**
     * 控制大界面的跳转
     *
     * @param index 界面的编号
     */
    public void selectPager(int index) {
        // Jumps to the page and always calls buyCarFragment.selectTag(1), whatever the index.
        // showPriceCar and showGoodCar both use index 1.
        viewPager.setCurrentItem(index);
        buyCarFragment.selectTag(1);
    }

    /**
     * 控制大界面的跳转
     *
     * @param index 界面的编号
     */
    public void selectPager(int index, int position, AbSampleItem item) {
        // A position of -1 leaves the buy page's child as it is. Any other value shows that child
        // and restyles the toggle to match. For index 1 the item goes to whichever list
        // buyCarFragment.position names: the car list adds the filter and loads, while the shop
        // list only adds the filter. For example, selectPager(1, 1, item) shows the shop list and
        // highlights the shop button, and then passes the item on.
        viewPager.setCurrentItem(index);

        if (position != -1) {
            buyCarFragment.showFragment(position);
            buyCarTabShow(position);//按钮跳转该变
        }

        if (index == 1) {
            //购买二手车界面
            if (buyCarFragment.position == 0) {
                buyCarFragment.carListFragment.addFilterParamsWithLoad(item);
            } else {
                buyCarFragment.shopListFragment.addFilterParams(item);
            }


        }
    }

    /**
     * 跳转到贷款界面
     */
    public void toBankActivity() {
        Intent intent = new Intent();
        intent.setClass(this, BankActivity.class);
        // With SINGLE_TOP, if the target activity is already at the top of the task it is reused
        // instead of a second copy being started. The other to...Activity methods use the same
        // flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * 跳转到维修界面
     */
    public void toRepairActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RepairActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * 跳转到评估结果界面
     */
    public void toEvalActivity() {
        Intent intent = new Intent();
        intent.setClass(this, EvalPriceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * 跳转到新闻资讯界面
     */
    public void toNewsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, NewsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void showPriceCar(View view) {
        selectPager(1);
    }

    public void showGoodCar(View view) {
        selectPager(1);
    }

    public void showBuyCar(View view) {
        // Passes the tapped view on to the home fragment. The null check covers a call that
        // arrives before initFragment has created it.
        if (indexFragment != null){
            indexFragment.clickFilterText(view);
        }
    }


    /**
     * Reloads both buy lists and the quality and sell pages. All four fields come from
     * initFragment, so it must have run first.
     */
    public void refreshData(){
        buyCarFragment.carListFragment.refreshData();
        buyCarFragment.shopListFragment.refreshData();
        qualityFragment.refreshData();
        sellCarFragment.refreshData();
    }
    /*
    * 二手车页面页面头部按钮的切换
    * */
    public void buyCarTabShow(int i) {
        // i == 0 highlights the car button, and any other value highlights the shop button.
        if (i == 0) {
            car_search_btn.setTextColor(getResources().getColor(android.R.color.white));
            shop_search_btn.setTextColor(getResources().getColor(R.color.blue_light));
            car_search_btn.setBackgroundResource(R.drawable.tab_button_left_pressed);
            shop_search_btn.setBackgroundResource(R.drawable.tab_button_right_normal);
        } else {

            car_search_btn.setTextColor(getResources().getColor(R.color.blue_light));
            shop_search_btn.setTextColor(getResources().getColor(android.R.color.white));
            shop_search_btn.setBackgroundResource(R.drawable.tab_button_right_pressed);
            car_search_btn.setBackgroundResource(R.drawable.tab_button_left_normal);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The settings item is consumed here with no further action. All other items go to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always dismisses the buy popup first. On any page other than home, it returns to
        // page 0 instead of leaving. On the home page, two presses within 2000 ms exit. For
        // example, a first press at t=10000 shows the toast and stores 10000, and a second press
        // at t=11500 (a gap of 1500) posts the logout request and finishes. A press at t=12500
        // instead (a gap of 2500) only shows the toast again and stores the new time.
        buyCarFragment.dismissPopup();
        if (viewPager.getCurrentItem() == 0) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                //退出登录
                AbRequestParams params = new AbRequestParams();

                // This local exitTime shadows the field. The value sent to the server is the
                // current time at the second press.
                Long exitTime = System.currentTimeMillis();
                params.put("exitTime", "" + exitTime);

                httpUtil.post(Constant.urlFillFEC("mobile/logoutTest.html"), params, new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {

                        finish();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {
                        finish();
                    }
                });


                finish();

            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler drops a pending UPDATE_VERSION message, so no dialog is built for
        // an activity that is being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        application.selectCity = null;//清空选择的城市
        super.onDestroy();
    }
}
