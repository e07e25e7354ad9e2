/*
 * Lets the user pick a city from a letter-indexed list whose header shows the located city and a
 * four-column grid of hot cities, and returns CITY_ID and CITY_NAME to the caller. The ALL extra,
 * which defaults to true, chooses between the full and the index city lists, each with its own URL
 * and cache file. Cached JSON fills the screen first, and then loadCityList always fetches, caches
 * and refills it. Typing filters AllCityList by substring, while clearing the box triggers a fresh
 * network load.
 */
package com.lorrovik.car.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.view.letterlist.AbLetterFilterListView;
import com.andbase.library.view.sample.AbSampleGridView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.adapter.CityGridAdapter;
import com.lorrovik.car.main.adapter.CityListAdapter;
import com.lorrovik.car.main.model.City;
import com.lorrovik.car.main.model.CityListResult;
import com.lorrovik.car.main.model.LocationProvider;
import com.lorrovik.car.util.FileUtils;
import com.lorrovik.car.util.PinYinMannageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListActivity extends AbBaseActivity {

    private MyApplication application;
    
    /**
     * This is the list backing the adapter. Loads change its contents in place instead of
     * assigning a new list, so the adapter keeps seeing the current data.
     */
    private List<City> list = null;
    /**
     * Holds the full sorted city list, kept as the source for filterData, which only reads from
     * it.
     */
    private List<City> AllCityList= null;
    
    /**
     * This is the list backing the hot-city grid adapter, and it is refilled in place in the same
     * way.
     */
    private List<City> listHot = null;
    
    private ListView mListView = null;
    private EditText mSearchEditText = null;
    
    private CityListAdapter mCityListAdapter;
    
    private AbSampleGridView hotCityGirdView = null;
    private CityGridAdapter cityGridAdapter = null;
    private List<City> hotCitylist = new ArrayList<City>();

    private AbHttpUtil httpUtil;
    
    private FileUtils fileUtils;
    
    /**
     * Set from the ALL extra in onCreate and reused when the search box is emptied, so the reload
     * asks for the same kind of list.
     */
    private boolean isAll = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		fileUtils = FileUtils.getInstance(this);
        
		ImageView imageBack = (ImageView)findViewById(R.id.back_btn);
        imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 hideKeyBoard(v);
				 CityListActivity.this.finish();
			}
		});
		
        TextView textView = (TextView)findViewById(R.id.title_text);
        textView.setText("城市选择");
        

        application = (MyApplication)getApplication();
        httpUtil = AbHttpUtil.getInstance(this);
        
        AbLetterFilterListView letterView = (AbLetterFilterListView)findViewById(R.id.letter_list_view);
        
		View headerView = LayoutInflater.from(this).inflate(R.layout.city_header, null);
		mListView = letterView.getListView();
		// The header takes row 0 of the list view, which shifts every city row down by one.
		mListView.addHeaderView(headerView);
        
		mSearchEditText = (EditText) findViewById(R.id.letter_text);

		
        this.list = new ArrayList<City>();
        this.listHot = new ArrayList<City>();
        this.AllCityList = new ArrayList<City>();
        
        mCityListAdapter = new CityListAdapter(this, list);
        
        mListView.setAdapter(mCityListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 第0项是列表头
                if (position != 0) {
                    if (mCityListAdapter != null) {
                        // Adapter indices exclude the header. For example, tapping list position 3
                        // reads adapter item 2.
                        City city = (City)mCityListAdapter.getItem(position-1);
                   	
                        Intent intent = CityListActivity.this.getIntent();
                        
                        // The numeric city id is sent as a string, in the same form as the
                        // current-city button below.
                        intent.putExtra("CITY_ID",  String.valueOf(city.getCityid()));
                        
                        intent.putExtra("CITY_NAME", city.getCityname());
                        setResult(RESULT_OK, intent);
                        
                        hideKeyBoard(view);
                        CityListActivity.this.finish();
                    }
                }
            }
        });
        
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	// The text is read from the box and trimmed rather than taken from s, so input
            	// made only of spaces counts as empty.
            	String filterStr = mSearchEditText.getText().toString().trim();
            	int len = filterStr.length();
            	if(len >0){
            		filterData(filterStr);
            	}else{
                	// An empty box reloads from the network instead of restoring AllCityList, and
                	// the new response replaces both lists.
                	loadCityList(isAll);
            	}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        final LinearLayout city_text_loading =  (LinearLayout)headerView.findViewById(R.id.city_text_loading);
        final LinearLayout city_text_error =  (LinearLayout)headerView.findViewById(R.id.city_text_error);
        final LinearLayout city_text_ok =  (LinearLayout)headerView.findViewById(R.id.city_text_ok);
        final TextView city_text =  (TextView)headerView.findViewById(R.id.city_text);
        // If the application already holds a located city, the header shows it at once. Otherwise
        // it shows the loading row and starts a location request.
        if(application.city != null){
        	city_text_loading.setVisibility(View.GONE);
        	city_text_error.setVisibility(View.GONE);
        	city_text_ok.setVisibility(View.VISIBLE);
        	
        	city_text.setText(application.city.getCityname());
        	
        }else{
        	city_text_loading.setVisibility(View.VISIBLE);
        	city_text_error.setVisibility(View.GONE);
        	city_text_ok.setVisibility(View.GONE);
        	
        	application.initLocation(new LocationProvider.MyCityListener() {
				@Override
				public void onReceiveCity(City city) {
					// A null city leaves the loading row visible, because the error row is never
					// switched on here.
					if(city != null){
						 city_text.setText(city.getCityname());

						 city_text_loading.setVisibility(View.GONE);
					     city_text_error.setVisibility(View.GONE);
					     city_text_ok.setVisibility(View.VISIBLE);
					}
				}
        	});
        }

        city_text_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回当前定位城市
                City city = application.city;
                
                Intent intent = CityListActivity.this.getIntent();
                intent.putExtra("CITY_ID",  String.valueOf(city.getCityid()));
                intent.putExtra("CITY_NAME", city.getCityname());
                setResult(RESULT_OK, intent);
                
                hideKeyBoard(v);
                CityListActivity.this.finish();
			}
		});
        
        //热门城市列表
        hotCityGirdView = (AbSampleGridView)headerView.findViewById(R.id.hot_city_list);
        hotCityGirdView.setPadding(10, 10);
        // Together with the padding above, this sets the hot-city grid to four columns.
        hotCityGirdView.setColumn(4);
        cityGridAdapter = new CityGridAdapter(this, listHot);
        hotCityGirdView.setAdapter(cityGridAdapter);
        
        
        //设置内容
        isAll = getIntent().getBooleanExtra("ALL", true);
        if(isAll){
        	// Each mode reads its own cache file. An empty or missing cache skips the local fill
        	// and leaves the list empty until the network reply arrives.
        	if(!TextUtils.isEmpty(fileUtils.getCacheData("JSON_ALL_CITYINFO.json"))){
            	loadLocalCityList(fileUtils.getCacheData("JSON_ALL_CITYINFO.json"));
        	}
        }else{
        	if(!TextUtils.isEmpty(fileUtils.getCacheData("JSON_INDEX_CITYINFO.json"))){
            	loadLocalCityList(fileUtils.getCacheData("JSON_INDEX_CITYINFO.json"));
        	}
        }
        
        // Runs even after a cache hit, so cached data is always followed by a network refresh.
        loadCityList(isAll);
	}
    
    /**
     * Parses cached JSON and applies it the same way as a network success. The hot-city grid is
     * replaced only when the JSON contains a hot list, so a missing one keeps the previous grid.
     */
    public void loadLocalCityList(String json) {
    	CityListResult result =  AbJsonUtil.fromJson(json, CityListResult.class);
    	List<City> cityNewList = filledData(result.getCityList());
		//根据a-z进行排序源数据
		list.clear();
		list.addAll(cityNewList);
		AllCityList.clear();
		AllCityList.addAll(cityNewList);
		mCityListAdapter.notifyDataSetChanged();
		
		if(result.getHotcityList() != null){
			listHot.clear();
			listHot.addAll(result.getHotcityList());
			cityGridAdapter.notifyDataSetChanged();
		}	
    }
    
    /**
     * The parameter shadows the field of the same name. It picks the index or the full-list URL,
     * and on success the response is cached under the matching file name before both lists are
     * refilled.
     */
    public void loadCityList(boolean isAll) {
    	
    	String url;
    	if(!isAll){
    		url = Constant.urlFillFEC(Constant.INDEX_CITY_LIST_URL);
    	}else{
    		url = Constant.urlFillFEC(Constant.ALL_CITY_LIST_URL);
    	}
        
        
        AbRequestParams params = new AbRequestParams();
         
        httpUtil.getWithCache(url,params,new AbStringHttpResponseListener() {
             // 开始执行前
             public void onStart() {
            	 
             }
              
             // 失败
             public void onFailure(int statusCode, String content,Throwable error) {
                 
             }
              
             // 完成后调用，失败，成功
             public void onFinish() {
                  
             }
              
             // 成功
             public void onSuccess(int statusCode, String content) {
                 
            	 //获取成功的消息
            	 AbResult result = new AbResult(content);
        		 if(result.getResultCode() >0){
        			 // The cache file name is chosen by the same flag that chose the URL, so each
        			 // mode only ever reads back its own data.
        			 if(!isAll){
            			 //缓存城市数据
                		 fileUtils.cacheData(content,"JSON_INDEX_CITYINFO.json");
            		 }else if(isAll){
            			 //缓存城市数据
                		 fileUtils.cacheData(content,"JSON_ALL_CITYINFO.json");
            		 }
        			 
        			 
        			 CityListResult cityListResult =  AbJsonUtil.fromJson(content, CityListResult.class);
        			 
        			 
        			 List<City> cityNewList = filledData(cityListResult.getCityList());
        			 //根据a-z进行排序源数据
        			 list.clear();
        			 list.addAll(cityNewList);
        			 AllCityList.clear();
        			 AllCityList.addAll(cityNewList);
        			 mCityListAdapter.notifyDataSetChanged();
        			 
        			 if(cityListResult.getHotcityList() != null){
            			 listHot.clear();
            			 listHot.addAll(cityListResult.getHotcityList());
            			 cityGridAdapter.notifyDataSetChanged();
        			 }
        		 }
                
             }
              
         });

     }
	
	

	/**
     * 为ListView填充数据
     * @param array
     * @return
     */
    private List<City> filledData(List<City> array){
    	// The City objects are changed in place: each initial is normalised before the new list is
    	// sorted with City's own ordering.
    	List<City> newList = new ArrayList<City>();
        for(int i=0;i<array.size();i++){
        	City city = array.get(i);
        	String sortString = city.getInitial();
        	// Only a single uppercase letter is kept. "B" stays "B", while "b" or "Ch" becomes
        	// "#", so all of these are grouped under "#".
        	if (sortString.matches("[A-Z]")) {
        		city.setInitial(sortString.toUpperCase());
            } else {
            	city.setInitial("#");
            }
        	newList.add(city);
        }
        // 根据a-z进行排序
        Collections.sort(newList);
        return newList;

    }
    
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
    	// An empty filter produces an empty result list. The text watcher only calls this method
    	// with non-empty text.
    	List<City> filterDateList = new ArrayList<City>();
        if(!TextUtils.isEmpty(filterStr)){
        	for(City sortModel : AllCityList){
                String name = sortModel.getCityname();
                // A city matches if the typed text occurs in its name or in PinYinMannageUtil's
                // spelled form of the name. Both checks are case-sensitive substring tests.
                if(name.indexOf(filterStr) != -1 || PinYinMannageUtil.converterToSpell(name).contains(filterStr)){
                    filterDateList.add(sortModel);
                }
        	}
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList);
        // The filtered list is handed to the adapter. Both list and AllCityList stay unchanged, so
        // clearing the search reloads the full list.
        mCityListAdapter.updateListView(filterDateList);
    }
    
    public void hideKeyBoard(View view){
    	 // Hides the keyboard using the window token of the given view. Callers pass the view that
    	 // was tapped.
    	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    
}
