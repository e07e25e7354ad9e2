/*
 * Shows one order, received as the "Order" intent extra, and lets the user pay for it. onCreate
 * maps the order's numeric state to a status label and fills the detail views. Paying follows a
 * fixed chain. clickPay first fetches an order-info string from the server. A background thread
 * then hands that string to the Alipay SDK's PayTask. The raw result comes back to mHandler on the
 * main thread, which shows a toast and, on success, updates the status label and hides the pay
 * button. order_status and okButton are fields because that handler changes them long after
 * onCreate has returned.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.image.AbImageLoader;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbLogUtil;
import com.andbase.library.util.AbToastUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.model.OrderInfoResult;
import com.lorrovik.car.main.model.OrderMultiDTO;
import com.lorrovik.car.main.model.PayResult;
import com.squareup.picasso.Picasso;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends AbBaseActivity {

    private MyApplication application;
    private AbHttpUtil httpUtil;
    private OrderMultiDTO order;
    private Toolbar toolbar;
    private TextView textView,order_status;
    private Button okButton = null;
    /**
     * Message.what tag for the message that carries PayTask's result string from the pay thread to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    //Handler方法
    private Handler mHandler = new Handler() {
        // The Handler is built with no Looper argument during construction of the activity, so it
        // is bound to the main thread; handleMessage therefore runs where views may be touched.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string returned by PayTask.pay into a status and a
                    // result part.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // TextUtils.equals returns false when resultStatus is null, so a missing
                    // status falls through to the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only the label and button change here; the order object keeps its old
                        // state value.
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        //更改订单状态
                        order_status.setText("订单完成");
                        //隐藏确认按钮
                        okButton.setVisibility(View.GONE);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The shared header layout has a btn_goto button; its text is blanked so it shows no label
        // on this screen.
        Button mybtn = (Button) findViewById(R.id.btn_goto);
        mybtn.setText("");
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        textView = (TextView) findViewById(R.id.title_text);
        textView.setText("订单详情");
        httpUtil = AbHttpUtil.getInstance(this);

        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        application = (MyApplication) this.getApplication();
        //1.获取对象
        Intent intent = getIntent();
        // Callers must put a Serializable OrderMultiDTO under the key "Order". Without it, order
        // is null and onCreate throws at getOrder_state below.
        order = (OrderMultiDTO) intent.getSerializableExtra("Order");
        //2.控件初始化
        TextView order_number = (TextView) findViewById(R.id.order_number);
        order_status = (TextView) findViewById(R.id.order_status);
        TextView car_name = (TextView) findViewById(R.id.car_name);
        TextView car_intro = (TextView) findViewById(R.id.car_intro);
        TextView order_shop = (TextView) findViewById(R.id.order_shop);
        TextView order_time = (TextView) findViewById(R.id.order_time);
        TextView shop_phone = (TextView) findViewById(R.id.shop_phone);
        TextView order_car_price = (TextView) findViewById(R.id.order_car_price);
        TextView order_bargain = (TextView) findViewById(R.id.order_bargain);
        TextView order_bargain2 = (TextView) findViewById(R.id.order_bargain2);
        ImageView order_image = (ImageView) findViewById(R.id.order_image);
        TextView car_num = (TextView) findViewById(R.id.car_num);
        okButton = (Button) findViewById(R.id.okBtn);
        //默认隐藏付款按钮
        okButton.setVisibility(View.GONE);
        //1.等待商户确认,2.确认支付 3.正在交易 4.订单完成
        int state = order.getOrder_state();
        // Values other than 1–6 and 11 keep the layout's default status text. State 6 is the only
        // one that makes the pay button visible; state 11 hides it, which is already its default.
        if (state == 1) {
            order_status.setText("等待商户确认");
        } else if (state == 2) {
            order_status.setText("确认支付");
        } else if (state == 3) {
            order_status.setText("正在交易");
        } else if (state == 4) {
            order_status.setText("订单完成");
        } else if (state == 5) {
            order_status.setText("订单取消");
        } else if (state == 6) {
            order_status.setText("等待付款");
            //显示确认按钮
            okButton.setVisibility(View.VISIBLE);
        } else if (state == 11) {
            order_status.setText("完成交易");
            //隐藏确认按钮
            okButton.setVisibility(View.GONE);
        }
        //订单号
        order_number.setText(String.valueOf(order.getOrder_id()));
        //订单图片标题
        car_name.setText(String.valueOf(order.getS_name()));
        //上牌时间和里程
        car_intro.setText(AbDateUtil.getStringByFormat(order.getOn_time(), "yyyy年MM月") + "上牌   " + order.getDistance() + "万公里");
        //商铺名称
        order_shop.setText(String.valueOf(order.getSnickname()));
        //订单时间
        order_time.setText(order.getS_ordertime());
        //价格
        order_car_price.setText("¥" + order.getAllprice() + "万");
        //折扣
        order_bargain.setText("¥" + order.getPrice());
        //商家报价
        order_bargain2.setText("¥" + order.getPrice());
        //去付款
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用支付宝//开始支付
                clickPay(order);
            }
        });
        //显示图片
        AbImageLoader mAbImageLoader = AbImageLoader.getInstance(this);
        // Picasso loads the image from the order's path passed through Constant.urlFillFEC. It
        // shows picture_default while loading and resizes the bitmap to 300×200 before it goes
        // into the view.
        Picasso.with(this).load(Constant.urlFillFEC(order.getPath())).placeholder(R.drawable.picture_default).resize(300, 200).into(order_image);
        order_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image opens CarDetailActivity for this order's car, passing its id
                // under "carId".
                Intent intent = new Intent(OrderDetailActivity.this, CarDetailActivity.class);

                intent.putExtra("carId", order.getCar_id());
                startActivity(intent);

            }
        });
    }

    //支付
    public void clickPay(OrderMultiDTO order) {

        AbRequestParams params = new AbRequestParams();

        // Subject and body both carry the order's S_name. The price sent is getPrice(), the value
        // shown as the bargain price, not getAllprice().
        params.put("subject", order.getS_name());
        params.put("body", order.getS_name());
        params.put("price", String.valueOf(order.getPrice()));
        params.put("car_id", String.valueOf(order.getCar_id()));
        params.put("token", application.token);

        // A GET to the order-params endpoint; only a positive result code moves on to payment.
        httpUtil.get(Constant.urlFillFEC(Constant.ORDER_PARAMS_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(OrderDetailActivity.this, "失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    // The whole response is parsed a second time as OrderInfoResult. If that
                    // yields null, nothing happens and no message is shown.
                    OrderInfoResult orderInfoResult = AbJsonUtil.fromJson(content,
                            OrderInfoResult.class);
                    if (orderInfoResult != null) {
                        final String payInfo = orderInfoResult.getOrderInfo();
                        AbLogUtil.e("TAG", payInfo);
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the payment flow returns, which is why
                                // this runs on payThread and not on the main thread.
                                PayTask alipay = new PayTask(OrderDetailActivity.this);
                                String result = alipay.pay(payInfo, true);

                                // The result travels back as an SDK_PAY_FLAG message, so mHandler
                                // updates the views on the main thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } else {
                    AbToastUtil.showToast(OrderDetailActivity.this, "失败：" + result.getResultMessage());
                }
            }
        });
    }
}
