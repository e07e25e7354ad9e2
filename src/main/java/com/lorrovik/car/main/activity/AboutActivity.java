/*
 * Shows a static about screen whose back arrow closes it; the version line and the
 * customer-service line are each filled once in onCreate, from the package manager and from
 * Constant.TEL.
 */
package com.lorrovik.car.main.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;

/**
 * 关于我们：应用名称、版本号和客服电话，不联网。
 */
public class AboutActivity extends AbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, because those look views
        // up in it.
        setContentView(R.layout.activity_about);
        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setText("关于我们");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束--------*/

        String versionName = "";
        // If the package info can't be read, versionName keeps its initial value and the screen
        // still opens, showing only the prefix on the version line.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("版本：V" + versionName);
        ((TextView) findViewById(R.id.about_tel)).setText("客服电话：" + Constant.TEL);
    }
}
