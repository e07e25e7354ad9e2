/*
 * Decides the launch path. When the application says this is not the first start, it forwards
 * straight to MainActivity and finishes. Otherwise it shows three swipeable intro pages with page
 * indicators. The start button on the last page opens MainActivity, finishes this screen and
 * clears the first-start flag, both on the field and through ChangeIsFist.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.view.sample.AbPlayView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;

public class WelcomeActivity extends AbBaseActivity {
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		application = (MyApplication) getApplication();
		// The early return skips the pager setup for an activity that is already finishing.
		if (!application.isFirstStart) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		AbPlayView playView = (AbPlayView)this.findViewById(R.id.play_view);
		playView.setNavPageResources(R.drawable.ic_nav_select, R.drawable.ic_nav_no_select);

		View playView1 = View.inflate(WelcomeActivity.this, R.layout.welcome_view_item1, null);
		View playView2 = View.inflate(WelcomeActivity.this, R.layout.welcome_view_item2, null);
		View playView3 = View.inflate(WelcomeActivity.this, R.layout.welcome_view_item3, null);

		playView.setNavHorizontalGravity(Gravity.CENTER);

		playView.addView(playView1);
		playView.addView(playView2);
		playView.addView(playView3);
		Button startBtn = (Button)playView3.findViewById(R.id.start_btn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//进入首页
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this,MainActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.finish();
				application.isFirstStart= false;
				application.ChangeIsFist(false);
			}
		});
		
	}
}
