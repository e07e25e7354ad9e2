/*
 * Shows the user's requirement list page by page from REQUIRE_LIST_URL, sending the application's
 * token with each request. Pulling down reloads page 1 and replaces the list, while pulling up
 * asks for the page after currentPage and appends it. currentPage advances only when a later page
 * returns successfully. Network checks switch between the list and a no-network panel, and the
 * activity registers itself through the static evevt field as the NetEvevt listener so onNetChange
 * can reload once the connection returns.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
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
import com.lorrovik.car.main.adapter.RequireListAdapter;
import com.lorrovik.car.main.model.CarNeed;
import com.lorrovik.car.main.model.CarNeedResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RequireListActivity extends AbBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt {

    private View emptyView;

    private AbPullToRefreshView pullToRefreshView = null;
    private ListView carListView;
    private RequireListAdapter carListAdapter;
    private List<CarNeed> carList;

    private ToastUtil toastUtil;
    // 网络广播监听
    public static NetBroadcastReceiver.NetEvevt evevt;
    private RelativeLayout rl_not_net;

    /**
     * Every assignment shown sets this to false, so onNetChange's reload depends on the list being
     * empty.
     */
    private boolean IsLoadOk = false;

    /**
     * Highest page merged into carList; footer loads request currentPage + 1.
     */
    private int currentPage = 1;
    private AbHttpUtil httpUtil;
    private MyApplication application;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_list);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);

        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView textView = (TextView) findViewById(R.id.title_text);

        textView.setText("我的需求");


        // 返回处理
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        toastUtil = ToastUtil.getInstance(this);
        application = (MyApplication)getApplication();

        httpUtil = AbHttpUtil.getInstance(this);

        // 网络状态监听
        evevt = this;
        ImageView add_btn = (ImageView) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去添加需求
                Intent intent = new Intent(RequireListActivity.this,AddRequireActivity.class);
                startActivity(intent);
                // The page is reset before leaving for AddRequireActivity; onResume reloads page 1
                // when this screen comes back.
                currentPage = 1;
            }
        });

        rl_not_net = (RelativeLayout) findViewById(R.id.rl_not_net);
        findViewById(R.id.ib_refrensh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckNet();
            }
        });

        pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_list_view);
        emptyView = View.inflate(this, R.layout.view_empty, null);
        carListView = (ListView) findViewById(R.id.car_list_view);
        initData();
        CheckNet();
    }

    /**
     * With no network the list is hidden behind rl_not_net and nothing is requested; otherwise
     * page 1 is loaded. The refresh button calls this again.
     */
    public void CheckNet() {
        if (!NetStateUtil.isOpenNetwork(this)) {
            rl_not_net.setVisibility(View.VISIBLE);
            carListView.setVisibility(View.GONE);
            toastUtil.showToast("当前网络不可用");
            IsLoadOk = false;
        } else {
            rl_not_net.setVisibility(View.GONE);
            carListView.setVisibility(View.VISIBLE);
            loadCarList(1);
        }
    }

    public void initData() {
        pullToRefreshView.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view starts a header refresh through the pull view, which in
                // turn reloads page 1.
                pullToRefreshView.headerRefreshing();
            }
        });
        pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));

        pullToRefreshView.getDefaultHeaderView().setArrowImage(R.drawable.ic_pull_refresh_down);

        // 加载监听器
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);

        carList = new ArrayList<CarNeed>();

        // 使用adapter
        carListAdapter = new RequireListAdapter(this, carList );
        carListView.setAdapter(carListAdapter);

        // 点击某一条事件
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                CarNeed carNeed = carList.get(position);
            }
        });

    }


    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // For example, with currentPage 2 this asks for page 3; if that fails, currentPage stays
        // 2, so the next pull asks for page 3 again.
        loadCarList(currentPage + 1);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        loadCarList(1);
        currentPage = 1;
    }

    public void loadCarList(final int pageNum) {



        // Page 1 resets the counter before the request is sent, so a later footer load starts
        // again from page 2.
        if (pageNum == 1) {
            currentPage = 1;

        }

        AbRequestParams params = new AbRequestParams();
        params.put("pageNum", pageNum);
        params.put("token",application.token);
        httpUtil.get(Constant.urlFillFEC(Constant.REQUIRE_LIST_URL), params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                        Log.e("RequireList", "onStart");

                    }

                    @Override
                    public void onFinish() {

                        // Only the spinner that started the load is stopped: the footer for later
                        // pages, the header for page 1.
                        if (pageNum > 1) {
                            pullToRefreshView.onFooterLoadFinish();

                        }
                        if (pageNum == 1) {
                            pullToRefreshView.onHeaderRefreshFinish();

                        }
                        IsLoadOk = false;

                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {

                        // Shows the raw response body after the failure prefix.
                        AbToastUtil.showToast(RequireListActivity.this, "失败：" + content);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {

                        AbResult result = new AbResult(content);
                        if (result.getResultCode() > 0) {
                            CarNeedResult carListResult = AbJsonUtil.fromJson(content,
                                    CarNeedResult.class);

                            if (carListResult != null) {
                                // Later pages append to carList and become the current page; page
                                // 1 clears the list first, so a refresh never keeps stale entries.
                                if (pageNum > 1) {
                                    currentPage = pageNum;

                                    // 更新
                                    carList.addAll( carListResult.getCarlist());
                                    carListAdapter.notifyDataSetChanged();
                                } else {
                                    carList.clear();
                                    carList.addAll(carListResult.getCarlist());
                                    carListAdapter.notifyDataSetChanged();
                                }
                                if (carListResult.getCarlist().size() > 0) {
                                    if (pageNum > 1) {
                                        // When a later page adds items, the list is nudged 120
                                        // pixels over 10 milliseconds to show the new rows.
                                        carListView.smoothScrollBy(120, 10);
                                    }
                                }

                            }
                        }
                        Log.e("RequireList", "onSuccess");

                    }
                });

    }

    @Override
    protected void onResume() {
        // Runs after onCreate as well, so the first start requests page 1 from both CheckNet and
        // here.
        loadCarList(1);
        super.onResume();
    }

    @Override
    public void onNetChange(int netMobile) {

        // Only the values 1 and 4 trigger a reload; any other value leaves the screen as it is.
        if (netMobile == 1 || netMobile == 4) {

            // Reloads only if the list is still empty, so a list already on screen is not
            // refetched when the connection changes.
            if (!IsLoadOk && (carList != null && carList.size() <= 0)) {

                Log.e("RequireList", "当前网络为wifi或者4G");
                rl_not_net.setVisibility(View.GONE);
                carListView.setVisibility(View.VISIBLE);
                loadCarList(1);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the static listener set in onCreate, unless a newer screen has set its own.
        if (evevt == this)
            evevt = null;
        super.onDestroy();
    }
}
