/*
 * Lets the user pick a car brand and one of its series from a two-level, letter-indexed list, and
 * returns the pick to the calling screen as an activity result. On creation, cached brand JSON is
 * parsed and shown at once, and a fresh copy is fetched only to overwrite the cache file; with no
 * cache, the list is fetched, cached and then parsed. resolveJson rebuilds groups and childrens in
 * step, so index i of groups always matches index i of childrens, which the select listener relies
 * on. An "all types" entry, shown only when the caller passes showOther=1, returns "-1" for every
 * field.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.view.letterlist.AbLetterFilterTwoListView;
import com.andbase.library.view.listener.AbOnItemSelectListener;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.model.BrandListResult;
import com.lorrovik.car.main.model.CarBrand;
import com.lorrovik.car.main.model.CarSeries;
import com.lorrovik.car.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarTypeListActivity extends AbBaseActivity {


	
	private Toolbar toolbar;
	
    private MyApplication application;
    private AbHttpUtil httpUtil; 
    
    private AbLetterFilterTwoListView mListView=null; 
    FileUtils fileUtils = null;
    
  
   
    /**
     * One item per brand: the id is the brand id as a string, the text is the brand name, and the
     * third value is the brand's initial. It must stay the same length and order as childrens.
     */
    private List<AbSampleItem> groups;  
    
    /**
     * Position i holds the series of the brand at groups position i. A brand with no series gets
     * an empty list rather than null, so get(position1) never returns null after a successful
     * parse.
     */
    private List<ArrayList<AbSampleItem>> childrens;
   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_list);
		
	     toolbar = (Toolbar) findViewById(R.id.toolbar);
	     setSupportActionBar(toolbar);

	     toolbar.setTitle("");
	     toolbar.setNavigationIcon(null);

		 ImageView imageBack = (ImageView)findViewById(R.id.back_btn);
		 
		 imageBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		 
        TextView textView = (TextView)findViewById(R.id.title_text);
        textView.setText("品牌车系选择");
		 
        application = (MyApplication)getApplication();
        httpUtil = AbHttpUtil.getInstance(this);
        
        fileUtils = FileUtils.getInstance(this);
        
        mListView = (AbLetterFilterTwoListView)findViewById(R.id.list_view);
        
        
        
        groups=new ArrayList<>();
        childrens=new ArrayList<>();
      
        mListView.setItem1ResId(android.R.color.white, R.color.blueTranslucentList);
        mListView.setItem2ResId(android.R.color.white, R.color.blueTranslucentList);
        
        
        mListView.setOnItemSelectListener(new AbOnItemSelectListener() {
		@Override
		public void onSelect(int position1, int position2) {
			 // A selection whose series index is -1 is ignored, so the screen returns only once a
			 // concrete series has been chosen.
			 if(position2!=-1){
				  //将选中的品牌和车系返回给调用方
		    	  Intent intent = CarTypeListActivity.this.getIntent();  
		    	  // The launching intent is reused as the result data, and all four extras are
		    	  // strings. For example, brand id 12 arrives as GROUP_ID "12", because the item
		    	  // ids come from String.valueOf.
		    	  intent.putExtra("GROUP_ID",groups.get(position1).getId());
		    	  intent.putExtra("GROUP_NAME",groups.get(position1).getText());
		    	  intent.putExtra("CHILD_ID",childrens.get(position1).get(position2).getId());
		    	  intent.putExtra("CHILD_NAME",childrens.get(position1).get(position2).getText());
		    	  
		    	  setResult(RESULT_OK, intent);  
			      finish();
		      }
			}
		});
        
        
        // If the extra is missing, this defaults to -1. Only the value 1 makes the "all types"
        // entry visible; any other value hides it.
        int showOther = getIntent().getIntExtra("showOther", -1);
        TextView allTypeText = (TextView)findViewById(R.id.all_type);
        allTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//"-1"表示不限品牌车系
		    	  Intent intent = CarTypeListActivity.this.getIntent();  
		    	  // The same "-1" goes into the ids and the names, so callers can test any one of
		    	  // the four extras to detect "no restriction".
		    	  intent.putExtra("GROUP_ID","-1");
		    	  intent.putExtra("GROUP_NAME","-1");
		    	  intent.putExtra("CHILD_ID","-1");
		    	  intent.putExtra("CHILD_NAME","-1");
		    	  
		    	  setResult(RESULT_OK, intent);  
			      finish();
			}
		});
        if(showOther==1){
        	allTypeText.setVisibility(View.VISIBLE);
        }else{
        	allTypeText.setVisibility(View.GONE);
        }
        
        
        // A null or empty cache string takes the network path; anything else is treated as usable
        // brand JSON.
        String cacheJson = fileUtils.getCacheData("JSON_BRAND.json");
        if(TextUtils.isEmpty(cacheJson)){
        	
        	loadBrandList();
        }else{
			resolveJson(cacheJson);
			// The cached data stays on screen. The refreshed response only replaces the cache
			// file, so new brands appear the next time this screen opens.
			CacheBrarndList();
        }

      
	}


	/**
	 * Sends the same request as loadBrandList, but on success it only writes the response to
	 * JSON_BRAND.json and leaves the list unchanged. Failures fall into empty callbacks, so an
	 * error leaves both the cache and the screen as they were.
	 */
	public void CacheBrarndList() {
         
        AbRequestParams params = new AbRequestParams();
         
        httpUtil.getWithCache(Constant.urlFillFEC(Constant.BRAND_URL),params,new AbStringHttpResponseListener() {
             // 开始执行前
             public void onStart() {
            	 
             }
              
             // 失败
             public void onFailure(int statusCode, String content,             Throwable error) {
                 
             }
              
             // 完成后调用，失败，成功
             public void onFinish() {
                  
             }
              
             // 成功
             public void onSuccess(int statusCode, String content) {
                 
            	 //获取成功的消息
            	 AbResult result = new AbResult(content);
        		 // A result code greater than zero is treated as success here and in resolveJson.
        		 // Any other code leaves the old cache file in place.
        		 if(result.getResultCode() >0){
        			 //缓存品牌数据
        			 fileUtils.cacheData(content,"JSON_BRAND.json");
        		
        		 }
                
             }
              
         });

               
         
     }


    /**
     * Used when there is no cache. A response is written to the cache before it is parsed, so the
     * next launch takes the cached path. On failure nothing is shown and the list stays empty.
     */
    public void loadBrandList() {
        String url = Constant.BRAND_URL;

        AbRequestParams params = new AbRequestParams();
         
        httpUtil.getWithCache(Constant.urlFillFEC(url),params,new AbStringHttpResponseListener() {
             // 开始执行前
             public void onStart() {
            	 
             }
              
             // 失败
             public void onFailure(int statusCode, String content,             Throwable error) {
                 
             }
              
             // 完成后调用，失败，成功
             public void onFinish() {
                  
             }
              
             // 成功
             public void onSuccess(int statusCode, String content) {
                 
            	 //获取成功的消息
            	 AbResult result = new AbResult(content);
        		 if(result.getResultCode() >0){
        			 //缓存品牌数据
        			 fileUtils.cacheData(content,"JSON_BRAND.json");
        			 resolveJson(content);
        		 }
                
             }
              
         });

               
         
     }
    
    /**
     * Checks the result code again, because this method is also called with cached text. It clears
     * both lists before rebuilding them, so a repeated call replaces the entries instead of
     * appending duplicates.
     */
    public void resolveJson(String json){
    	 AbResult result = new AbResult(json);
		 if(result.getResultCode() >0){
			
			 groups.clear();
			 childrens.clear();		

			 
			 // If deserialising yields null, the lists stay cleared and only the refresh below
			 // runs.
			 BrandListResult brandListResult =  AbJsonUtil.fromJson(json, BrandListResult.class);
			 if(brandListResult!=null){
				 List<CarBrand> brandList = brandListResult.getBrandList();
				 Map<Integer,List<CarSeries>> seriesMap = brandListResult.getSeriesMap();
				 
				 for(CarBrand brand : brandList){
					 // The brand's numeric id becomes the string id of the item. For example, 7
					 // becomes "7", and the result extras return it unchanged.
					 AbSampleItem letterItem = new AbSampleItem(String.valueOf(brand.getId()), brand.getBrandName(),brand.getInitail());
					 groups.add(letterItem);
					 
					 ArrayList<AbSampleItem> child1 = new ArrayList<AbSampleItem>();
					 // Series are looked up by the brand's numeric id, the key type of the map. A brand
					 // with no entry keeps an empty list.
					 List<CarSeries> carSeries =seriesMap.get(brand.getId());
					 if(carSeries!=null){
						 for(CarSeries series : carSeries ){
							 AbSampleItem item = new AbSampleItem(String.valueOf(series.getId()), series.getSeriesName());
							 child1.add(item);
						 }
					 }
					 childrens.add(child1);
				 }
				 mListView.addGroups(groups);
				 mListView.addChildrens(childrens);
			 }
			 // This runs whether or not parsing produced a result, and it comes before the default
			 // selection is set.
			 mListView.notifyDataSetChanged();
			 //设置默认选中下标 
			 mListView.setDefaultSelect(0, 0);
		 }
    }
 
    
   
    
   
   
  
    
   
    
   
	
}
