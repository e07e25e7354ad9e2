/*
 * Shows the signed-in user's message page in a WebView and reloads it when connectivity returns.
 * The static evevt field points NetBroadcastReceiver at the live instance. isLoadOk, written by
 * the WebViewClient callbacks, decides whether a network change triggers a reload, so a page that
 * already loaded is not fetched again.
 */
package com.lorrovik.car.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;

/**
 * 我的消息：WebView 显示 MESSAGE_MANAGER_URL 的消息列表（需登录，带 token）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class MessageActivity extends AbBaseActivity implements NetBroadcastReceiver.NetEvevt {

    /** NetBroadcastReceiver 读取的网络变化回调，onCreate 设置，onDestroy 清除 */
    public static NetBroadcastReceiver.NetEvevt evevt;

    private WebView webView;
    /**
     * Built once in onCreate from the message URL plus the application's token, and reused
     * unchanged for every reload.
     */
    private String url;
    /** 页面是否已加载完 */
    private boolean isLoadOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        evevt = this;
        MyApplication application = (MyApplication) getApplication();

        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setText("我的消息");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束--------*/

        url = Constant.urlFillFEC(Constant.MESSAGE_MANAGER_URL) + "?token=" + application.token;
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // These two callbacks are the only writers of isLoadOk, which onNetChange reads to decide
        // whether to reload.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                isLoadOk = true;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isLoadOk = false;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onNetChange(int netMobile) {
        // 网络恢复（wifi 1 或 4G 4）且页面未加载完时重新加载
        if ((netMobile == 1 || netMobile == 4) && !isLoadOk) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared first so the receiver cannot call into a destroyed
        // Activity. The WebView is then stopped and destroyed to release it.
        evevt = null;
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
