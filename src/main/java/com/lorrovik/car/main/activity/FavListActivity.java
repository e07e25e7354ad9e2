/*
 * Shows the user's favourites in a two-tab pager, with cars in the first tab and shops in the
 * second. Each tab is backed by its own fragment, and the back button closes the screen.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.view.tabpager.AbTabPagerView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.fragment.FavCarListFragment;
import com.lorrovik.car.main.fragment.FavShopListFragment;

import java.util.ArrayList;
import java.util.List;

public class FavListActivity extends AbBaseActivity {
	
    private MyApplication application;
    private AbHttpUtil httpUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_list);
		
		ImageView imageBack = (ImageView)findViewById(R.id.back_btn);
        TextView textView = (TextView)findViewById(R.id.title_text);
        textView.setText("我的收藏");
	    imageBack.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            finish();
	        }
	    });
	    
	    application = (MyApplication)getApplication();
        httpUtil = AbHttpUtil.getInstance(this);
        
        AbTabPagerView tabPagerView = (AbTabPagerView)findViewById(R.id.tabPagerView);
        // The limit of 5 is higher than the two pages, so neither fragment is torn down when the
        // user switches tabs.
        tabPagerView.getViewPager().setOffscreenPageLimit(5);

        FavCarListFragment page1 = new FavCarListFragment();
        
        FavShopListFragment page2 = new FavShopListFragment();
  
        List<Fragment> mFragments = new ArrayList<Fragment>();
        mFragments.add(page1);
        mFragments.add(page2);
  
        
        // Labels pair with mFragments by index: "车辆" goes with the car fragment and "商户" with the
        // shop fragment. Both must keep the same length and order.
        String[] tabTexts =  {"车辆", "商户"};
        tabPagerView.setTabTextSize(18);
        tabPagerView.setTabBackgroundResource(R.drawable.bg_tab_bar);
        tabPagerView.setTabs(tabTexts, mFragments);

	}
	
}
