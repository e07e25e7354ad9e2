/*
 * Shows a screen titled 积分管理 built from the activity_bank layout, whose back button finishes the
 * activity. onCreate only sets up the title bar and stores the application object in a field.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;

/**
 * 积分管理
 */
public class Bank2Activity extends AbBaseActivity {
	/**
	 * Assigned at the end of onCreate; nothing else here reads it.
	 */
	private MyApplication application;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		/*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView txtTitle = (TextView)findViewById(R.id.title_text);
        txtTitle.setText("积分管理");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束--------*/
		application = (MyApplication) getApplication();
	}
}
