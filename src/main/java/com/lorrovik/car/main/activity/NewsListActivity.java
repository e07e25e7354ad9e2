/*
 * Shows industry news in a tab pager that holds one NewsListFragment, with a back button that
 * finishes the activity. The pager's tab strip is hidden, because it would have only one tab.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.view.tabpager.AbTabPagerView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.fragment.NewsListFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends AbBaseActivity {
    private MyApplication application;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        ImageView imageBack = (ImageView) this.findViewById(R.id.back_btn);
        TextView title = (TextView) this.findViewById(R.id.title_text);
        title.setText("行业信息");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsListActivity.this.finish();
            }
        });

        application = (MyApplication)getApplication();
        AbTabPagerView tabPagerView = (AbTabPagerView)findViewById(R.id.tabPagerView);
        // There is only one page, so a limit of 1 keeps no extra pages in memory.
        tabPagerView.getViewPager().setOffscreenPageLimit(1);
        NewsListFragment page1 = new NewsListFragment();


        List<Fragment> fragmentList = new ArrayList<Fragment>();
        //填充页卡
        fragmentList.add(page1);

        // setTabs pairs these titles with fragmentList by index, so the two must be the same
        // length and in the same order.
        String[] tabTexts = {"全部"};


        //设置字体大小
        tabPagerView.setTabTextSize(18);
        tabPagerView.setTabBackgroundResource(R.drawable.bg_tab_bar);
        //载入
        tabPagerView.setTabs(tabTexts, fragmentList);
        // Hidden after setTabs has built the tabs, because a strip with only the "全部" (all) tab
        // offers no choice.
        tabPagerView.getTabLayout().setVisibility(View.GONE);
    }
}
