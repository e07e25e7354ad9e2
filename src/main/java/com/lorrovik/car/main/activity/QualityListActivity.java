/*
 * Shows the user's quality checks as a paged list with pull-to-refresh and load-more, requested
 * with the application's token. onCreate wires the views, builds the list and adapter in initData,
 * then CheckNet either shows the no-network panel or requests page 1. A successful page 1 replaces
 * the list, and a later page is appended and becomes currentPage. The activity stores itself in
 * the static evevt field, typed as the receiver's callback interface. onNetChange reloads page 1
 * when the list is still empty.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.adapter.QualityListAdapter;
import com.lorrovik.car.main.model.Quality;
import com.lorrovik.car.main.model.QualityResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QualityListActivity extends AbBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, NetBroadcastReceiver.NetEvevt {

    private ListView carListView;
    private AbPullToRefreshView pullToRefreshView = null;
    /**
     * Shared with the adapter and changed in place, followed by notifyDataSetChanged. Replacing it
     * with a new list would leave the adapter showing the old one.
     */
    private List<Quality> carList;
    private QualityListAdapter carListAdapter;

    // MyApplication全局对象
    private MyApplication application;

    /**
     * Shown instead of the list when there is no network. Its ib_refrensh button runs CheckNet
     * again.
     */
    private RelativeLayout rl_not_net;

    /**
     * 监听网络
     */
    public static NetBroadcastReceiver.NetEvevt evevt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quality_list);

        //设置返回
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("我的质检");

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toastUtil = ToastUtil.getInstance(this);
        application = (MyApplication) getApplication();
        // Cleared in onDestroy only while it still points at this instance.
        evevt = this;

        rl_not_net = (RelativeLayout) findViewById(R.id.rl_not_net);
        findViewById(R.id.ib_refrensh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckNet();
            }
        });
        // initData must run first, because CheckNet reads carListView, which initData looks up.
        initData();
        CheckNet();
    }


    public void CheckNet() {
        // With no network, no request is made and rows already in carList are left as they are.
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
        this.pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_list_view);
        carListView = (ListView) findViewById(R.id.car_list_view);

        // Tapping the empty view asks the pull view to start its header refresh, the same path as
        // pulling down.
        View emptyView = View.inflate(this, R.layout.view_empty, null);
        pullToRefreshView.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pullToRefreshView.headerRefreshing();
            }
        });
        pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(this.getResources()
                .getDrawable(R.drawable.progress_circular));
        // 设置进度条的样式
        pullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources()
                .getDrawable(R.drawable.progress_circular));
        // 下拉刷新
        pullToRefreshView.getDefaultHeaderView().setArrowImage(R.drawable.ic_pull_refresh_down);
        // 设置下拉刷新监听器
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // 设置加载更多监听器
        pullToRefreshView.setOnFooterLoadListener(this);
        carList = new ArrayList<>();

        //列表
        carListAdapter = new QualityListAdapter(this, carList);
        carListView.setAdapter(carListAdapter);
        // Item taps are received but do nothing.
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    // 记录当前页
    private int currentPage = 1;

    // 加载更多
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // currentPage changes only after a successful parse. With currentPage 3, this requests
        // page 4, and if that fails the next footer load asks for page 4 again.
        loadCarList(currentPage + 1);
    }

    // 下拉刷新
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        currentPage = 1;
        loadCarList(1);
    }

    public void loadCarList(final int pageNum) {

        // Resets before the response arrives, so even a failed page-1 load makes the next footer
        // load ask for page 2.
        if (pageNum == 1) {
            currentPage = 1;
        }
        AbRequestParams params = new AbRequestParams();
        params.put("pageNum", pageNum);
        params.put("token", application.token);

        httpUtil.get(Constant.urlFillFEC(Constant.QUALITY_LIST_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

                Log.e("chen", "onStart");

            }

            @Override
            public void onFinish() {
                // Ends only the indicator that started the request: the header for page 1, the
                // footer for later pages.
                if (pageNum > 1) {
                    pullToRefreshView.onFooterLoadFinish();
                }
                if (pageNum == 1) {
                    pullToRefreshView.onHeaderRefreshFinish();
                }
                IsLoadOk = false;

                Log.e("chen", "onFinish");
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Shows the raw response content after the prefix.
                AbToastUtil.showToast(QualityListActivity.this, "失败：" + content);
                Log.e("chen", "onFailure");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("chen", "我的质检请求成功后得到的Json：" + content);
                AbResult result = new AbResult(content);
                //大于0表示成功
                if (result.getResultCode() > 0) {
                    //JSON解析，返回java对象
                    QualityResult qualityResult = AbJsonUtil.fromJson(content, QualityResult.class);
                    if (qualityResult != null) {
                        // Later pages append: 10 rows already shown plus a page 2 of 10 gives 20
                        // rows, and currentPage becomes 2. Page 1 clears the list first.
                        if (pageNum > 1) {
                            currentPage = pageNum;
                            carList.addAll(qualityResult.getQlist());
                            carListAdapter.notifyDataSetChanged();
                        } else {
                            carList.clear();
                            carList.addAll(qualityResult.getQlist());
                            carListAdapter.notifyDataSetChanged();
                        }
                        if (qualityResult.getQlist().size() > 0) {
                            if (pageNum > 1) {
                                // Scrolls the list 120 pixels over 10 ms, so rows appended from a
                                // non-empty later page move into view.
                                carListView.smoothScrollBy(120, 10);
                            }

                        }

                    }
                }
                Log.e("chen", "onSuccess");
            }

        });
    }

    /**
     * onNetChange reloads only while this is false.
     */
    private boolean IsLoadOk = false;

    private ToastUtil toastUtil;

    @Override
    public void onNetChange(int netMobile) {
        // Reacts only to the values 1 and 4. It also needs the flag to be false and the list to be
        // empty, so a network change never discards rows already shown.
        if (netMobile == 1 || netMobile == 4) {
            if (!IsLoadOk) {
                if (carList != null && carList.size() <= 0) {
                    Log.e("chen", "当前网络为wifi或者4G");
                    rl_not_net.setVisibility(View.GONE);
                    carListView.setVisibility(View.VISIBLE);
                    loadCarList(1);
                }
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
