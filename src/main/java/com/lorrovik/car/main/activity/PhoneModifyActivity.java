/*
 * Shows the phone-number change layout under a custom title bar whose back image closes the
 * screen. Apart from that back handler, no view listeners or requests are set up here.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;

public class PhoneModifyActivity extends AbBaseActivity {

    private Toolbar toolbar;
    private TextView textView;

    // MyApplication全局对象
    private MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_modify);
        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 清空 Toolbar 的 title，标题由 title_text 显示
        toolbar.setTitle("");
        // Removes the default navigation icon, leaving back_btn as the only back control.
        toolbar.setNavigationIcon(null);
        //设置返回
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        textView = (TextView) findViewById(R.id.title_text);
        textView.setText("修改手机号");

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Cached for later use. Nothing else is read from it here.
        application = (MyApplication) getApplication();

    }
}
