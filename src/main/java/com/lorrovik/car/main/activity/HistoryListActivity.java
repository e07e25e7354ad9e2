/*
 * Shows the screen titled "我的历史" with a back button that closes it. onCreate inflates the layout
 * and stores the application object and the AbHttpUtil instance for this context in fields; no
 * request is made in this class.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;

public class HistoryListActivity extends AbBaseActivity {

    private ImageView imageBack;
    private MyApplication application;
    private AbHttpUtil httpUtil;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        imageBack = (ImageView) findViewById(R.id.back_btn);
        final TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("我的历史");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        application = (MyApplication) getApplication();
        httpUtil = AbHttpUtil.getInstance(this);

    }
}
