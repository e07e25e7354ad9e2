/*
 * Shows a shop's home page in a WebView, with a favorite toggle underneath. checkNet chooses
 * between the no-network panel and loading the page; it runs on create, on the refresh button and
 * when connectivity returns. The favorite state is kept in currentFav: onResume asks the server
 * through isFav, a tap sends the opposite state through checkLogin and fav, and both paths end in
 * showFav, the only writer of currentFav and of the button's look. Links using the app: scheme
 * open car-detail screens instead of navigating the page.
 */
package com.lorrovik.car.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.model.FavResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

/**
 * 店铺详情：WebView 显示店铺主页（SHOP_INFO_URL），页内车辆链接 "app:@carDetail@车辆ID" 打开车辆详情；
 * 底部收藏按钮收藏/取消收藏店铺（type=2）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopDetailActivity extends AbBaseActivity implements NetBroadcastReceiver.NetEvevt {

    /** NetBroadcastReceiver 读取的网络变化回调，onCreate 设置，onDestroy 清除 */
    public static NetBroadcastReceiver.NetEvevt evevt;

    private MyApplication application;
    private ToastUtil toastUtil;
    private WebView webView;
    private RelativeLayout rl_not_net;
    private Button favButton;
    /** 店铺ID（收藏的 type_id） */
    private long shopId;
    /** 店铺 sid */
    private long shopSId;
    /** 是否已收藏 */
    private boolean currentFav = false;
    /** 页面是否已加载完 */
    private boolean isLoadOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        evevt = this;
        application = (MyApplication) getApplication();
        toastUtil = ToastUtil.getInstance(this);

        // 调用方放入的是 Long 对象，getLongExtra 可以读出
        shopId = getIntent().getLongExtra("shopId", -1);
        // Both ids default to -1 when the extra is absent, and the page URL and the favorite
        // requests are then sent with -1.
        shopSId = getIntent().getLongExtra("shopSId", -1);

        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        final TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("店铺详情");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束--------*/

        rl_not_net = (RelativeLayout) findViewById(R.id.rl_not_net);
        // Reruns checkNet, which hides the panel and reloads the page once the network is back.
        findViewById(R.id.ib_refrensh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNet();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 与 CarDetailActivity 相同："app:@carDetail@42" 打开车辆 42 的详情
                if (url.indexOf("app:") != -1) {
                    // Splitting on '@' gives ["app:", "carDetail", "42"]. Links with another
                    // action or too few parts are still consumed by returning true, so the WebView
                    // never tries to load an app: URL.
                    String[] str = url.split("@");
                    if (str.length > 2 && str[1].equals("carDetail")) {
                        Intent intent = new Intent(ShopDetailActivity.this, CarDetailActivity.class);
                        intent.putExtra("carId", Long.parseLong(str[2]));
                        startActivity(intent);
                    }
                    return true;
                }
                // Returning false lets ordinary links load inside this WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isLoadOk = true;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error swaps the page for the same no-network panel that checkNet shows
                // when offline, and clears isLoadOk so that onNetChange will retry.
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadOk = false;
                rl_not_net.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                toastUtil.showToast("当前网络不可用");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 标题显示店铺主页的 <title>（店铺名）
                titleText.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

        favButton = (Button) findViewById(R.id.fav_button);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the state now shown: while currentFav is false, a tap
                // asks to favorite.
                checkLogin(!currentFav);
            }
        });

        checkNet();
    }

    /**
     * 无网络时显示无网络面板，否则加载店铺主页。
     */
    public void checkNet() {
        // When offline, isLoadOk is cleared so that a later onNetChange calls this method again.
        if (!NetStateUtil.isOpenNetwork(this)) {
            rl_not_net.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            toastUtil.showToast("当前网络不可用");
            isLoadOk = false;
        } else {
            rl_not_net.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The ids come from the intent; when this load completes, onPageFinished sets
            // isLoadOk.
            webView.loadUrl(Constant.urlFillFEC(Constant.SHOP_INFO_URL) + "?storeId=" + shopId + "&sid=" + shopSId);
        }
    }

    /**
     * true 收藏，false 取消收藏；未登录时打开登录界面。
     */
    public void checkLogin(boolean isChecked) {
        // Logged-out users are sent to LoginActivity. When they come back, onResume runs isFav
        // again, so the button matches the server.
        if (application.isLogin) {
            fav(isChecked ? 1 : 0);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 1 提交到 FAV_URL，其他提交到 CANCEL_FAV_URL；type 为 "2"（店铺），type_id 为店铺ID。
     */
    private void fav(final int fav) {
        String url = fav == 1 ? Constant.urlFillFEC(Constant.FAV_URL) : Constant.urlFillFEC(Constant.CANCEL_FAV_URL);
        AbRequestParams params = new AbRequestParams();
        params.put("userId", String.valueOf(application.user.getId()));
        params.put("sessionId", application.sessionId);
        params.put("type", "2");
        params.put("type_id", String.valueOf(shopId));
        params.put("token", application.token);

        httpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // A positive result code means the server accepted the change. Only then does the
                // button switch; a rejected request leaves currentFav and the label as they were
                // and shows the server's message.
                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    showFav(fav == 1);
                    toastUtil.showToast(fav == 1 ? "收藏成功" : "取消收藏成功");
                } else {
                    toastUtil.showToast(result.getResultMessage());
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                toastUtil.showToast(error.getMessage());
            }
        });
    }

    /**进入界面时查询收藏状态
     *
     */
    @Override
    protected void onResume() {
        // Runs on every resume, not just the first, so the state is refreshed after returning from
        // login or from any other screen.
        if (application.isLogin) {
            isFav();
        }
        super.onResume();
    }

    /**是否已收藏
     *
     */
    private void isFav() {
        AbRequestParams params = new AbRequestParams();
        // userId is left out when no user object is held; the other parameters are always sent.
        if (application.user != null) {
            params.put("userId", String.valueOf(application.user.getId()));
        }
        params.put("sessionId", application.sessionId);
        params.put("type", "2");
        params.put("type_id", String.valueOf(shopId));
        params.put("token", application.token);

        httpUtil.post(Constant.urlFillFEC(Constant.IS_FAV_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    // The same content is parsed twice: first for the result code, then into
                    // FavResult for the boolean state.
                    FavResult favResult = AbJsonUtil.fromJson(content, FavResult.class);
                    showFav(favResult.getBool());
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                toastUtil.showToast(error.getMessage());
            }
        });
    }

    /**
     * 按收藏状态设置按钮文字和图标。
     */
    private void showFav(boolean fav) {
        // Keeping currentFav in step with the label here is what makes the next tap send the
        // opposite request.
        currentFav = fav;
        favButton.setText(fav ? "取消收藏" : "收藏");
        favButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(fav ? R.drawable.ic_fav_checked : R.drawable.ic_fav), null, null);
    }

    @Override
    public void onNetChange(int netMobile) {
        // 网络恢复（wifi 1 或 4G 4）且页面未加载完时重新加载
        if ((netMobile == 1 || netMobile == 4) && !isLoadOk) {
            // Because the check above depends on isLoadOk, the favorite query is repeated only
            // when the page also needs reloading.
            checkNet();
            if (application.isLogin) {
                isFav();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static callback is cleared before the WebView is destroyed, so the receiver cannot
        // reach this Activity after it is gone.
        evevt = null;
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
