/*
 * Lists the user's orders one page at a time in a pull-to-refresh list and can start a payment.
 * loadOrderList(page) fetches one page with the session token. Page 1 replaces the contents of
 * orderList; higher pages append and advance currentPage. onFinish closes the header or footer
 * spinner that matches the page. Tapping a row opens OrderDetailActivity for that order. clickPay
 * and mHandler run the same chain as the detail screen: fetch order info, pay on a worker thread,
 * then report on the main thread and reload page 1 on success. The static evevt exposes the live
 * instance so network-change callbacks can reach onNetChange.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbLogUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.adapter.OrderListAdapter;
import com.lorrovik.car.main.model.OrderInfoResult;
import com.lorrovik.car.main.model.OrderMultiDTO;
import com.lorrovik.car.main.model.PayResult;
import com.lorrovik.car.main.model.PersonalCenterResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面
 */
public class OrderListActivity extends AbBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
        NetBroadcastReceiver.NetEvevt {
    //网络变化回调
    public static NetBroadcastReceiver.NetEvevt evevt = null;
    private MyApplication application;
    private AbHttpUtil httpUtil;
    private AbPullToRefreshView pullToRefreshView = null;
    /**
     * The last page that loaded successfully. It only advances when a later page succeeds, so a
     * failed footer load asks for the same page again next time.
     */
    private int currentPage = 1;

    private ListView orderListView;
    /**
     * The adapter holds this same list instance. It is only cleared and refilled in place,
     * followed by notifyDataSetChanged, so the adapter always sees the current rows.
     */
    private List<OrderMultiDTO> orderList;
    private OrderListAdapter orderListAdapter;
    //订单信息
    public String payInfo = null;
    //支付宝相关设置
    private static final int SDK_PAY_FLAG = 1;
    //信息传递
    private static final int EXECUTE_PAY = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("我的订单");
        // Registers this instance as the static NetEvevt listener; onDestroy clears it again only
        // if it still points here.
        evevt = this;
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        application = (MyApplication) this.getApplication();
        httpUtil = AbHttpUtil.getInstance(this);
        initData();
    }

    public void initData() {
        pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_list_view);
        orderListView = (ListView) findViewById(R.id.order_list_view);
        //设置空数据
        View emptyView = View.inflate(this, R.layout.view_empty, null);
        // The pull view shows this layout when the list is empty. Tapping it asks the pull view to
        // start a header refresh, the same path as pulling down.
        pullToRefreshView.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullToRefreshView.headerRefreshing();
            }
        });

        // 设置进度条的样式
        pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getDefaultHeaderView().setArrowImage(R.drawable.ic_pull_refresh_down);
        // 设置监听器
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);
        //第一次加载数据
        orderList = new ArrayList<>();
        orderListAdapter = new OrderListAdapter(OrderListActivity.this, orderList);
        orderListView.setAdapter(orderListAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到订单详情界面
                OrderMultiDTO order = orderList.get(position);
                // The tapped order is passed as a Serializable extra under "Order", the key
                // OrderDetailActivity reads back.
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("Order", order);
                startActivity(intent);
            }
        });
        // The first load always asks for page 1, which replaces the (still empty) list.
        loadOrderList(1);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Asks for the page after the last successful one; currentPage itself only changes when
        // that request succeeds.
        loadOrderList(currentPage + 1);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        loadOrderList(1);
        // Resets paging, so the next footer load asks for page 2.
        currentPage = 1;
    }

    //获取订单信息
    public void loadOrderList(final int pageNum) {
        AbRequestParams params = new AbRequestParams();
        // Pages are 1-based; page 1 means refresh, anything higher means load more.
        params.put("pageNum", pageNum);
        params.put("token", application.token);
        httpUtil.get(Constant.urlFillFEC(Constant.FIND_ORDER_CAR_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                //结束
                if (pageNum > 1) {
                    // The page number picks the spinner to stop, e.g. pageNum 3 ends only the
                    // footer spinner and pageNum 1 only the header spinner.
                    pullToRefreshView.onFooterLoadFinish();
                }
                if (pageNum == 1) {
                    pullToRefreshView.onHeaderRefreshFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(OrderListActivity.this, "失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                AbResult result = new AbResult(content);
                // A non-positive result code leaves the list unchanged and shows no message.
                if (result.getResultCode() > 0) {
                    PersonalCenterResult personalCenterResult = AbJsonUtil.fromJson(content,
                            PersonalCenterResult.class);
                    if (personalCenterResult != null) {
                        //加载更多时追加，否则替换
                        if (pageNum > 1) {
                            // E.g. when page 2 succeeds, currentPage becomes 2 and its orders are
                            // appended after page 1's.
                            currentPage = pageNum;
                            orderList.addAll(personalCenterResult.getResult());
                            orderListAdapter.notifyDataSetChanged();
                        } else {
                            // Clearing and refilling, instead of assigning a new list, keeps the
                            // instance the adapter was built with.
                            orderList.clear();
                            orderList.addAll(personalCenterResult.getResult());
                            orderListAdapter.notifyDataSetChanged();
                        }
                        // Only when a later page actually brought rows does the list scroll 120 px
                        // over 10 ms, nudging the new rows into view.
                        if (personalCenterResult.getResult().size() > 0 && pageNum > 1) {
                            orderListView.smoothScrollBy(120, 10);
                        }
                    } else {
                        // Reached only when the response cannot be parsed as PersonalCenterResult,
                        // not when a page is merely empty.
                        AbToastUtil.showToast(OrderListActivity.this, "暂无更多订单消息");
                    }
                }
            }
        });
    }

    //支付
    public void clickPay(OrderMultiDTO order) {

        // Builds the same request as the detail screen's payment: S_name as subject and body,
        // getPrice() as price, plus car id and token.
        AbRequestParams params = new AbRequestParams();

        params.put("subject", order.getS_name());
        params.put("body", order.getS_name());
        params.put("price", String.valueOf(order.getPrice()));
        params.put("car_id", String.valueOf(order.getCar_id()));
        params.put("token", application.token);

        httpUtil.get(Constant.urlFillFEC(Constant.ORDER_PARAMS_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(OrderListActivity.this, "失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    OrderInfoResult orderInfoResult = AbJsonUtil.fromJson(content,
                            OrderInfoResult.class);
                    if (orderInfoResult != null) {
                        // Stored in the payInfo field instead of a local variable, because both
                        // the pay runnable and the EXECUTE_PAY case read it from there.
                        payInfo = orderInfoResult.getOrderInfo();
                        AbLogUtil.e("TAG", payInfo);
                        //开启线程传递数据
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OrderListActivity.this);
                                String result = alipay.pay(payInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        // PayTask.pay blocks, so it runs on this new thread; its result comes back
                        // to mHandler as an SDK_PAY_FLAG message.
                        payThread.start();
                    } else {
                        AbToastUtil.showToast(OrderListActivity.this, "没有更多数据！");
                    }
                }
            }
        });
    }

    //Handler方法
    private Handler mHandler = new Handler() {
        // The Handler is bound to the main thread because it is created during construction of the
        // activity, so the Toasts and loadOrderList below run there.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Needs payInfo to be set first. It runs PayTask on the handler's own thread and
                // posts the result to itself as SDK_PAY_FLAG.
                case EXECUTE_PAY:
                    PayTask alipay = new PayTask(OrderListActivity.this);
                    String result = alipay.pay(payInfo, true);
                    // obtainMessage takes a Message from the shared pool with mHandler already set
                    // as its target.
                    Message message = mHandler.obtainMessage();
                    message.what = SDK_PAY_FLAG;
                    message.obj = result;
                    mHandler.sendMessage(message);
                    break;
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success, page 1 is fetched again so the list shows the orders' state
                        // as the server now reports it.
                        Toast.makeText(OrderListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        //更新信息
                        loadOrderList(1);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(OrderListActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //判断网络事件
    @Override
    public void onNetChange(int netMobile) {
        // A reload happens only for netMobile codes 1 and 4, and only when the list has loaded but
        // holds no rows. E.g. code 1 with 0 orders reloads page 1; code 1 with 5 orders does
        // nothing.
        if ((netMobile == 1 || netMobile == 4) && orderList != null && orderList.size() <= 0) {
            //自动刷新
            Log.e("NetChange", "当前网络为wifi或者4G");
            loadOrderList(1);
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
