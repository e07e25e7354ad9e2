/*
 * Shows a paged news list in a pull-to-refresh ListView inside NewsListActivity and opens a tapped
 * item's detail page in WebActivity. onCreateView takes the activity's HTTP helper, registers this
 * fragment in the static listener field, wires the views in initData and then calls CheckNet,
 * which either shows the no-network panel or requests page 1. A header pull reloads page 1 and a
 * footer pull asks for currentPage plus one. loadNewsList's callback replaces or extends newsList,
 * which the adapter shares. onNetChange reloads page 1 when the connection returns while the list
 * is still empty.
 */
package com.lorrovik.car.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.refresh.AbPullToRefreshView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.NewsListActivity;
import com.lorrovik.car.main.activity.WebActivity;
import com.lorrovik.car.main.adapter.NewsListAdapter;
import com.lorrovik.car.main.model.News;
import com.lorrovik.car.main.model.NewsResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends AbBaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,NetBroadcastReceiver.NetEvevt {

    NewsListActivity activity = null;
    MyApplication application;
    View view = null;
    private AbPullToRefreshView pullToRefreshView = null;
    private AbHttpUtil httpUtil;
    private List<News> newsList;
    private ListView newsListView;
    private NewsListAdapter newsListAdapter;
    private RelativeLayout rl_not_net;
    private ToastUtil toastUtil;
    /**
     * onNetChange reloads only while this is false; the code here sets it to false when offline
     * and after each request finishes.
     */
    private boolean IsLoadOk=false;

    /**
     * Number of the last page that loaded successfully; footer loads request the page after it.
     */
    private int currentPage = 1;
    public static NetBroadcastReceiver.NetEvevt evevt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the host to be NewsListActivity, since the HTTP helper is read from
        // that activity.
        activity = (NewsListActivity) getActivity();
        application = (MyApplication) activity.getApplication();
        view = inflater.inflate(R.layout.fragment_fav_car_list, container,
                false);
        httpUtil = activity.httpUtil;
        // The static field points at the most recently created view of this fragment until that
        // view is destroyed, and is replaced on each onCreateView.
        evevt=this;
        toastUtil=ToastUtil.getInstance(activity);
        // 连接失败
        rl_not_net=(RelativeLayout)view.findViewById(R.id.rl_not_net);
        // The retry button reruns the network check, which reloads page 1 when a connection is
        // found.
        view.findViewById(R.id.ib_refrensh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNet();
            }
        });

        // initData must run before CheckNet, because CheckNet uses newsListView, which initData
        // assigns.
        initData();
        CheckNet();
        return view;
    }

    /**
     * When offline, this hides the list and shows the no-network panel. Otherwise it reverses that
     * and reloads page 1, replacing whatever is listed.
     */
    public void CheckNet(){
        if(!NetStateUtil.isOpenNetwork(activity)){
            rl_not_net.setVisibility(View.VISIBLE);
            newsListView.setVisibility(View.GONE);
            toastUtil.showToast("当前网络不可用");
            IsLoadOk=false;
        }else{
            rl_not_net.setVisibility(View.GONE);
            newsListView.setVisibility(View.VISIBLE);
            loadNewsList(1);
        }
    }

    /**
     * Registers this fragment as both the header and footer listener. It also gives the adapter
     * the same newsList instance, so later changes to that list show after notifyDataSetChanged.
     */
    public void initData() {
        pullToRefreshView = (AbPullToRefreshView) view
                .findViewById(R.id.pull_list_view);
        newsListView = (ListView) view.findViewById(R.id.car_list_view);

        pullToRefreshView.getDefaultHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        pullToRefreshView.getDefaultHeaderView().setArrowImage(R.drawable.ic_pull_refresh_down);
        // 设置下拉刷新监听器
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);
        newsList=new ArrayList<News>();
        newsListAdapter = new NewsListAdapter(activity, newsList);
        newsListView.setAdapter(newsListAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position indexes newsList directly because the adapter is built on that same
                // list.
                News news = newsList.get(position);
                Intent intent = new Intent(activity, WebActivity.class);
                if (!NetStateUtil.isOpenNetwork(activity)) {
                    toastUtil.showToast("当前网络不可用");
                } else {
                    // The id is appended as a query parameter; for example, news id 42 gives the
                    // filled detail URL followed by "?id=42". The intent is started only when
                    // online.
                    intent.putExtra("URL", Constant.urlFillFEC(Constant.NEWS_DETAIL_URL)+"?id="+news.getId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
       // currentPage advances only on a successful response, so if a footer load fails, the next
       // pull asks for the same page again.
       loadNewsList(currentPage+1);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
      // A header pull always requests page 1, which replaces the list on success.
      loadNewsList(1);
    }
    /**
     * @param pageNum  第一页传1，第二页传2
     */
    public void loadNewsList(final int pageNum) {
        // Each request sends the page number and the application's token.
        AbRequestParams params = new AbRequestParams();
        params.put("pageNum", pageNum);
        params.put("token", application.token);
        httpUtil.getWithCache(Constant.urlFillFEC(Constant.NEWS_LIST_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Above 1 stops the footer indicator, and 1 stops the header indicator. Page-1
                // loads started by CheckNet or onNetChange finish the header as well.
                if (pageNum >1) {
                    pullToRefreshView.onFooterLoadFinish();
                }
                if (pageNum ==1) {
                    pullToRefreshView.onHeaderRefreshFinish();
                }
                IsLoadOk=false;
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Shows the raw response text. The list and currentPage stay unchanged.
                AbToastUtil.showToast(activity, "失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Only a positive result code is handled. A zero or negative code, or JSON that
                // parses to null, leaves the list and currentPage unchanged.
                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    Log.e("chen", "结果：" + content);
                    NewsResult newsResult = AbJsonUtil.fromJson(content, NewsResult.class);
                    if (newsResult != null) {
                        // Pages above 1 are appended and page 1 replaces the list and resets
                        // currentPage. If page 3 succeeds, currentPage becomes 3 and the next
                        // footer load requests page 4, even when page 3 was empty.
                        if (pageNum > 1) {
                            currentPage = pageNum;
                            newsList.addAll(newsResult.getNewsList());
                            newsListAdapter.notifyDataSetChanged();
                            if (newsResult.getNewsList().size() > 0) {
                                if (pageNum >1) {
                                    // After a non-empty page is appended, this scrolls the list by
                                    // 120 pixels over 10 ms so the new rows start to show.
                                    newsListView.smoothScrollBy(120, 10);
                                }
                            } else {
                                // An empty later page is the end of the list.
                                AbToastUtil.showToast(activity, "暂时没有更多数据");
                            }
                        } else {
                            // A successful page 1 starts paging over, so the next footer load
                            // requests page 2.
                            currentPage = 1;
                            newsList.clear();
                            newsList.addAll(newsResult.getNewsList());
                            newsListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNetChange(int netMobile) {
        // Only codes 1 and 4 can trigger a reload. Even then it needs an empty list and a false
        // IsLoadOk, so a list that is already filled is not replaced when the network changes.
        if(netMobile==1 ||netMobile==4){
            if(!IsLoadOk && newsList!=null && newsList.size()<=0){
                Log.e("chen", "当前网络为wifi或者4G");
                rl_not_net.setVisibility(View.GONE);
                newsListView.setVisibility(View.VISIBLE);
                loadNewsList(1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the static listener set in onCreateView, unless a newer view has set its own.
        if (evevt == this)
            evevt = null;
        super.onDestroyView();
    }
}
