/*
 * Shows any page given as a full URL in a WebView and keeps in-page navigation inside the same
 * view. Both the title-bar arrow and the hardware back key go through back, which walks the
 * WebView history before closing the screen. The static evevt hook and isLoadOk together decide
 * whether onNetChange reloads the starting URL.
 */
package com.lorrovik.car.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;

/**
 * 通用网页（行业信息详情等）：WebView 打开 extra "URL"（完整地址），标题为网页的 <title>。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends AbBaseActivity implements NetBroadcastReceiver.NetEvevt {

    /** NetBroadcastReceiver 读取的网络变化回调，onCreate 设置，onDestroy 清除 */
    public static NetBroadcastReceiver.NetEvevt evevt;

    private WebView webView;
    private String url;
    /** 页面是否已加载完 */
    private boolean isLoadOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        evevt = this;
        // The URL is used exactly as given, with no host or token added. The same starting value
        // is reloaded on network recovery, not the page the user has navigated to.
        url = getIntent().getStringExtra("URL");

        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        final TextView titleText = (TextView) findViewById(R.id.title_text);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        /*--------标题栏结束--------*/

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页内链接在本 WebView 中打开，后退可回到上一页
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
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar starts empty and is filled only when the page reports its <title>.
                titleText.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * 网页可后退时后退，否则关闭本页。
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here stops the default handling from closing the Activity while
        // the page still has history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        // Cleared first so the receiver cannot call loadUrl on a destroyed WebView.
        evevt = null;
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
