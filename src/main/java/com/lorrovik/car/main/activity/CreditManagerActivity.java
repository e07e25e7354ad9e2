/*
 * Shows a titled, static screen whose back button closes it. It loads no data, and the application
 * object it fetches is not used any further here.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;

public class CreditManagerActivity extends AbBaseActivity {

    private MyApplication application;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank2);
		
        ImageView imageBack = (ImageView)findViewById(R.id.back_btn);
        TextView textView = (TextView)findViewById(R.id.title_text);
        
        textView.setText("积分管理");
        imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        application = (MyApplication)getApplication();

	}

    
}
