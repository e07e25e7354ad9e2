/*
 * A used-car quality request form: the user picks a brand and series, a city and a first
 * registration date, types a phone number, and submits them with the login token to the server.
 * The brand and city pickers are separate activities whose answers come back through
 * onActivityResult, matched by request codes 0 and 1. The commit button checks the fields in a
 * fixed order and only then calls commitData. A successful reply shows a dialog whose button posts
 * CLEAR_DATA to mHandler, which resets the form; a reply code of -2 sends the user to the login
 * screen.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.util.AbViewUtil;
import com.andbase.library.view.wheel.AbWheelUtil;
import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarTypeListActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class QualityFragment extends AbBaseFragment {

	/**
	 * Message code sent by the success dialog's button and handled by mHandler to reset the form.
	 */
	private static final int CLEAR_DATA = 100;
	 
	MyApplication application;

	//品牌车系
	private String carBrandId;
	/**
	 * After a brand pick this holds the joined "brand-series" text, and that joined value is what
	 * commitData sends as "brand".
	 */
	private String carBrandName;
	private String carSeriesName;
	/**
	 * Only this id is checked to decide whether a brand and series were chosen; the reset sets it
	 * back to null.
	 */
	private String carSeriesId;
 
	private TextView carTypeText;

	//城市
  	private TextView cityText;
	/**
	 * Starts from the application's city or the default id, is replaced by the city picker, and is
	 * sent as "city_id".
	 */
	private String cityId;

   	//联系手机号
	private EditText phoneText;
	/**
	 * Taken from the phone field, trimmed, each time the commit button is pressed.
	 */
	private String phone;

	//首次上牌时间
	private TextView first_rand_text;
	/**
	 * Null until a date is confirmed in the wheel dialog; commit refuses to send while it is
	 * empty.
	 */
	private String brandTime;
	 
	/**
	 * Shared from MainActivity, so requests use the activity's client.
	 */
	private AbHttpUtil httpUtil;     
	
	MainActivity activity = null;
 
	/** 主布局 */
	View view = null;
	
	 private ImageView iv_one;
	 private ImageView iv_two;
	 private ImageView iv_three;
	 private ImageView iv_four; 
 
	 /**
	  * Used by the back button to hide the keyboard before leaving.
	  */
	 InputMethodManager imm;
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be MainActivity, which supplies httpUtil and selectPager.
		activity = (MainActivity) getActivity();
		imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.fragment_quality, container, false);
		application = (MyApplication) activity.getApplication();
		httpUtil = activity.httpUtil;
		
		 iv_one = (ImageView) view.findViewById(R.id.iv_one);
		 iv_two = (ImageView) view.findViewById(R.id.iv_two);
		 iv_three = (ImageView) view.findViewById(R.id.iv_three);
		 iv_four = (ImageView) view.findViewById(R.id.iv_four);
	        
	        WindowManager wm = this.activity.getWindowManager();
	  
	        wm.getDefaultDisplay().getWidth();
	        
	        // Each of the four pictures is resized to 400 by 400 pixels before being placed in its
	        // ImageView.
	        Picasso.with(activity)
	        .load(R.drawable.check_assess1)
	        .resize(400,400)
	        .into(iv_one);
		       
	        Picasso.with(activity)
	        .load(R.drawable.check_bg_moudle_one)
	        .resize(400,400)
	        .into(iv_two);
		       
	        Picasso.with(activity)
	        .load(R.drawable.check_assess3)
	        .resize(400,400)
	        .into(iv_three);
		       
	        Picasso.with(activity)
	        .load(R.drawable.check_assess4)
	        .resize(400,400)
	        .into(iv_four);
		 		 
		ImageView back_btn = (ImageView) view.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The keyboard is hidden only when the input method reports itself active.
				boolean isOpen=imm.isActive();
						if(isOpen)
						{
								imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

						}
				back();
			}
		});	

		LinearLayout first_rand_row = (LinearLayout)view.findViewById(R.id.first_rand_row);
		LinearLayout car_type_row = (LinearLayout)view.findViewById(R.id.car_type_row); 
		car_type_row.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(activity,CarTypeListActivity.class);
				// Request code 0 is read back in onActivityResult as a brand and series choice.
				startActivityForResult(intent,0);
			}		
		});
		LinearLayout city_row = (LinearLayout)view.findViewById(R.id.city_row); 
	    cityText = (TextView)view.findViewById(R.id.city_text);
		city_row.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(activity,CityListActivity.class);
				// Request code 1 is read back in onActivityResult as a city choice.
				startActivityForResult(intent,1);
			}		
		});
		// Same rule as refreshData: use the application's city if set, otherwise show Nanjing with
		// the default id.
		if(application.city!=null){
			cityText.setText(application.city.getCityname());
			cityId = String.valueOf(application.city.getCityid());
		}else{
			cityText.setText("南京");
			cityId = Constant.DEFAULTCITYID;
		}
	    
        first_rand_text = (TextView)view.findViewById(R.id.first_rand_text);
        carTypeText = (TextView)view.findViewById(R.id.car_type_text);
          
	    Calendar calendar=Calendar.getInstance(); 
		// Read once when the view is built; the date wheel spans fifty years before and after it,
		// 101 years in all.
		final int year = calendar.get(Calendar.YEAR);  
		first_rand_text.setText("");
		
		first_rand_row.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View mDateView = View.inflate(activity,R.layout.choose_three, null);
				final AbWheelView mWheelViewY = (AbWheelView) mDateView.findViewById(R.id.wheelView1);
				final AbWheelView mWheelViewM = (AbWheelView) mDateView.findViewById(R.id.wheelView2);
				final AbWheelView mWheelViewD = (AbWheelView) mDateView.findViewById(R.id.wheelView3);
				final Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
				final Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

				AbWheelUtil.initWheelPickerYMD(mWheelViewY, mWheelViewM, mWheelViewD,0, 0, 0,year - 50, year + 50);
				 
				AbDialogUtil.showDialog(mDateView,Gravity.BOTTOM);
				okBtn.setOnClickListener(new View.OnClickListener(){
	                  public void onClick(View v){
	                	 
	                	  // The dialog is closed first; the wheel views are still held by the
	                	  // final locals, so their selections can be read afterwards.
	                	  AbDialogUtil.removeDialog(activity);
	                	  int indexYear = mWheelViewY.getCurrentItem();
	                	  String year = mWheelViewY.getAdapter().getItem(indexYear);
	                	  
	                	  int indexMonth = mWheelViewM.getCurrentItem();
	                	  String month = mWheelViewM.getAdapter().getItem(indexMonth);
	                	  
	                	  int indexDay = mWheelViewD.getCurrentItem();
	                	  String day = mWheelViewD.getAdapter().getItem(indexDay);
	                	  // The label and brandTime get the same formatted year-month-day string.
	                	  first_rand_text.setText(AbStrUtil.dateTimeFormat(year+"-"+month+"-"+day));
	                	  
	                	  brandTime = AbStrUtil.dateTimeFormat(year+"-"+month+"-"+day);
	                	 
	                  }
	              });
				cancelBtn.setOnClickListener(new View.OnClickListener(){
	                  public void onClick(View v){
	                	  AbDialogUtil.removeDialog(activity);
	                  }
	              });
			}		
		});
  
	    
	    final ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollView);
	    
	    phoneText =  (EditText)view.findViewById(R.id.phone_text); 
	    // The listener runs on every layout pass of the window, not only when the phone field
	    // changes. When the visible frame's bottom is above the root view's height, for example a
	    // root of 1920 and a bottom of 1200 giving 720, the keyboard is assumed to be open and the
	    // form scrolls to y = 200.
	    phoneText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	    	
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
				int heightDifference = screenHeight - r.bottom;
				if(heightDifference > 0){
					//显示软件盘，输入框往上调整。
                    scrollView.smoothScrollTo(0, 200);	
				}
				
			}
	    	
	    });
 	    
	    
		
	    Button btnCommit =(Button) view.findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
			    // Closes any dialog still shown through AbDialogUtil, such as the date picker.
			    AbDialogUtil.removeDialog(activity);
			  
			    phone = phoneText.getText().toString().trim();
					
	            // Checks run in order: series, phone present, phone format, date. The first
	            // failure shows a toast and nothing is sent. City is not checked because cityId
	            // always has a value.
	            if (AbStrUtil.isEmpty(carSeriesId)) { 
	            	AbToastUtil.showToast(activity,"请选择品牌车系！");
	            }else if (AbStrUtil.isEmpty(phone)) { 
	            	AbToastUtil.showToast(activity,"请输入手机号码！");
	            	phoneText.requestFocus();
				}else if(!AbStrUtil.isMobileNo(phone)){
					AbToastUtil.showToast(activity,"手机号码格式错误！");
					phoneText.requestFocus();
				}else if (AbStrUtil.isEmpty(brandTime)) { 
					AbToastUtil.showToast(activity,"请选择首次上牌时间！");
				}else{
					commitData();
										
				}
				  
			}
			
		});
		
		return view;
	}
 
	public void back(){ 
	    // Leaves this form by switching MainActivity to its first page.
	    activity.selectPager(0); 
	}

	@Override
	public void onResume() {
		super.onResume();
	}
  

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so a cancelled picker leaves the earlier choice in place.
		switch (resultCode) {
	    case Activity.RESULT_OK:
	    	if(requestCode==0){
	    		  carBrandId = intent.getStringExtra("GROUP_ID");
	    	      carBrandName = intent.getStringExtra("GROUP_NAME");
	    	      carSeriesId = intent.getStringExtra("CHILD_ID"); 
	    	      carSeriesName = intent.getStringExtra("CHILD_NAME"); 
	    	      // For example, names "X" and "Y" give "X-Y", which is both shown and sent as the
	    	      // brand.
	    	      carBrandName = carBrandName+"-"+carSeriesName;
		    	  carTypeText.setText(carBrandName);
	    	}else if(requestCode==1){
		    	 cityId = intent.getStringExtra("CITY_ID");
		  
		    	 String cityName = intent.getStringExtra("CITY_NAME");
		    	 
		    	 cityText.setText(cityName);
	    	}
  	      
	 	   break;
	    default:
		   break;
		}
	} 
	 
	/**
	 * 提交数据
	 */ 
   public void commitData(){
		// Values come from the fields set by the pickers, the date wheel and the commit check,
		// plus the token held by the application.
		AbRequestParams params = new AbRequestParams(); 
		params.put("brand", carBrandName); 
		params.put("city_id", cityId); 
		params.put("on_time", brandTime);
		params.put("tel",phone); 
		params.put("token",application.token);
		 
		httpUtil.post(Constant.urlFillFEC(Constant.CAR_QUALITY_URL),params, new AbStringHttpResponseListener() { 
			  
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
 
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {  	
				AbToastUtil.showToast(activity, "失败："+content);
			}
			 
			@Override
			public void onSuccess(int statusCode, String content) { 
			 
			  AbResult result = new AbResult(content);
			  // A positive code means success, -2 means the user must log in, and any other code
			  // shows the server's message.
			  if(result.getResultCode()>0){
				    
					 //填充对话框的布局
					 View view = View.inflate(activity, R.layout.view_alert_dialog, null);
					 // A new dialog is built and shown only when no dialog is currently showing.
					 if(dialog==null || !dialog.isShowing()){
						 dialog = new AlertDialog.Builder(activity).create();
						 dialog.setView(view);
						 dialog.show();
					 }
					 
					 AbViewUtil.setText(view, R.id.dialog_title,"提示");
		
					 AbViewUtil.setText(view, R.id.dialog_message, result.getResultMessage());
		
					 Button button = (Button) AbViewUtil.findViewById(view, R.id.dialog_button);
					 View layout_1 = AbViewUtil.findViewById(view, R.id.btn_layout_1);
					 View layout_2 = AbViewUtil.findViewById(view, R.id.btn_layout_2);
					 layout_1.setVisibility(View.VISIBLE);
					 layout_2.setVisibility(View.GONE);
					 button.setText("确定");
					 button.setOnClickListener(new View.OnClickListener() {            
							public void onClick(View v) {
								  
								 // The dialog is cancelled and cleared so the next success builds
								 // a new one.
								 if (dialog != null && dialog.isShowing()) {
								      dialog.cancel();
							          dialog = null;
							      } 
								// The form reset is done through mHandler rather than inside this
								// listener.
								Message msg = mHandler.obtainMessage();
								msg.what = CLEAR_DATA;
								mHandler.sendMessage(msg);
								
							 }
					 });
			 	} else if(result.getResultCode() == -2){
			 		Intent intent = new Intent();
					// CLEAR_TOP removes the activities above an existing LoginActivity instead of
					// stacking a new copy on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);	
					AbToastUtil.showToast(activity, "请先登录!");			
		 		}else{
					AbToastUtil.showToast(activity, "提示："+result.getResultMessage());			
				}
			}
			 
		});    
	}
	
   /**
    * Handles CLEAR_DATA by resetting the form, its text and values, after a successful submission.
    */
   Handler mHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		     // CLEAR_DATA returns each field to its starting text and empties the values the
		     // commit check reads, so the next submit needs a new brand, date and phone.
		     switch (msg.what) {
		         case CLEAR_DATA:
		            		
		        	 carTypeText.setText("请选择品牌车系");
		        	 carSeriesId = null;
		    		  
		        	 cityText.setText("南京");
		        	 // Resets to the default city, not to the application's city as onCreateView
		        	 // and refreshData do.
		        	 cityId = Constant.DEFAULTCITYID;
		        	  
		        	 first_rand_text.setText("");
		        	 brandTime = null;
		    		   
		        	 phoneText.setText(""); 
	 
		        	 break;
		          
		         default:
		            break;
		      }
		  }
	};  
  private boolean isShowDialog = false;
	/**
	 * Shared by onSuccess, which shows it, and the dialog button, which cancels it and sets it
	 * back to null.
	 */
	AlertDialog dialog = null;
	/**
	 * Reloads the city from the application, replacing any city chosen in the picker; it falls
	 * back to Nanjing and the default id when the application has none.
	 */
	public void refreshData(){
 
	     if(application.city!=null){
		     cityText.setText(application.city.getCityname());
		     cityId=String.valueOf(application.city.getCityid());
	     }else{
	    	 cityText.setText("南京");
	    	 cityId = Constant.DEFAULTCITYID;
	     }
	
	}

	 
}
